package com.seldazo.client.sync.persist;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.SyncTableBean;

import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The sync table: one row per (table key, project) holding the date up to which that kind of
 * object was last synchronised (7000 drawings, 9000 markups, 10000 notes, ...).
 */
public class SyncTableDao {

    private static Logger log = Logger.getLogger(SyncTableDao.class);

    /** the sync row of this table key and project, or null */
    public static SyncTableBean getSyncInfo(int tableKey, int projId, Session session) {
        return SessionManager.findFirst(" from SyncTableBean as sync where sync.tableKey = ? and sync.proj_id = ? ", session, tableKey, projId);
    }

    /**
     * Stores the date of the last sync for this table key and project, creating the row if needed.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveSyncInfo(int tableKey, int projId, Session session, Date date) {
        if (log.isInfoEnabled()) {
            log.info("SyncTableDao.saveSyncInfo() - tablekey = [" + tableKey + "], project = [" + projId + "], date = [" + date + "]");
        }
        boolean localSession = false;
        Transaction transaction = null;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
            transaction = session.beginTransaction();
        }
        SyncTableBean bean = getSyncInfo(tableKey, projId, session);
        if (bean == null) {
            Number maxId = (Number) session.createQuery(" select max(sync.id) from SyncTableBean as sync ").uniqueResult();
            bean = new SyncTableBean();
            bean.setId(maxId == null ? 1 : maxId.intValue() + 1);
            bean.setTableKey(tableKey);
            bean.setProj_id(projId);
        }
        bean.setDate_of_last_sync(date);
        session.saveOrUpdate(bean);
        session.flush();
        if (localSession) {
            transaction.commit();
            SessionManager.closeSession();
        }
    }
}
