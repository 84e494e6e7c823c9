package com.seldazo.communicator.attachment.dao;

import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.attachment.dao.FieldRequestContactDao;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FieldRequestBean;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/** Field requests (FRFI type 1, SR type 2) of the local database. */
public class FieldRequestDao {

    private static Logger log = Logger.getLogger(FieldRequestDao.class);

    /** the project's field requests of one type, newest first; null when there are none */
    public static FieldRequestBean[] getFieldRequests(int projId, int type) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestDao.getFieldRequests() - invoked for project = [" + projId + "], type = [" + type + "]");
        }
        List<FieldRequestBean> list = SessionManager.list(" from FieldRequestBean as request where request.proj_id = ? and request.type = ? order by request.date_created desc ",
                null, projId, type);
        return list.size() > 0 ? list.toArray(new FieldRequestBean[list.size()]) : null;
    }

    /** the project's field requests with this insync flag (0: local changes to send); null when there are none */
    public static FieldRequestBean[] getFieldRequests(int projId, int inSync, Session session) {
        List<FieldRequestBean> list = SessionManager.list(" from FieldRequestBean as request where request.proj_id = ? and request.insync = ? order by request.id ",
                session, projId, inSync);
        return list.size() > 0 ? list.toArray(new FieldRequestBean[list.size()]) : null;
    }

    /** the number of the project's FRFIs (field requests of type 1) */
    public static int countFRFIs(int projId) {
        Number count = SessionManager.findFirst(" select count(*) from FieldRequestBean as request where request.proj_id = ? and request.type = ? ", null, projId, 1);
        return count == null ? 0 : count.intValue();
    }

    /** stores the local read flag of a request (1 unread, 0 read) */
    public static void updateLocalRead(FieldRequestBean request, int readLocally) {
        Session session = SessionManager.getSession();
        Transaction transaction = session.beginTransaction();
        try {
            request.setReadLocally(readLocally);
            session.merge(request);
            transaction.commit();
        } catch (HibernateException he) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FieldRequestDao.updateLocalRead() - exception occurred:", he);
            }
            transaction.rollback();
        }
        SessionManager.closeSession();
    }

    /**
     * Inserts a field request or replaces the stored one with the same id, with this insync flag (a copy from
     * the server of a request with unsent comments stays out of sync);
     * a new request (id 0) gets the next free negative id.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveFieldRequest(FieldRequestBean request, Session session, Transaction transaction, int inSync) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestDao.saveFieldRequest() - saving request id = [" + request.getId() + "]");
        }
        boolean localSession = false;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
            transaction = session.beginTransaction();
        }
        if (request.getId() == 0) {
            Number minId = (Number) session.createQuery(" select min(request.id) from FieldRequestBean as request where request.id < 0 ").uniqueResult();
            request.setId(minId == null ? -1 : minId.intValue() - 1);
        }
        // a request from the server stays unsent while a reply to it waits here to be sent
        Number unsent = SessionManager.findFirst(" select count(*) from FieldRequestCommentBean as comment where comment.fieldRequestID = ? and comment.id < 0 ",
                session, request.getId());
        request.setInsync(inSync == 1 && unsent.intValue() > 0 ? 0 : inSync);
        session.merge(request);
        if (inSync == 1) {
            // a request from the server brings its thread and its recipients
            FieldRequestCommentDao.saveCommentList(request.getCommentList(), session);
            FieldRequestContactDao.saveContactList(request.getContactList(), session);
        }
        session.flush();
        if (localSession) {
            transaction.commit();
            SessionManager.closeSession();
        }
    }

    /** the newest modification date of the project's field requests from the server, or null */
    public static Date getLastModifiedDate(int projId, Session session) {
        Date latest = SessionManager.findFirst(" select max(request.date_last_modified) from FieldRequestBean as request where request.proj_id = ? and request.insync = 1 ",
                session, projId);
        return latest == null ? null : new Date(latest.getTime());
    }

    /**
     * Replaces a local request by the copy the server accepted: the local row is deleted, its
     * comments and contacts move to the server id, and the server copy is stored as in sync.
     */
    public static void swapAndSaveInSyncBean(FieldRequestBean local, FieldRequestBean accepted, Session session) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestDao.swapAndSaveInSyncBean() - [" + local.getId() + "] becomes [" + accepted.getId() + "]");
        }
        boolean localSession = false;
        Transaction transaction = null;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
            transaction = session.beginTransaction();
        }
        if (local.getId() != accepted.getId()) {
            Object stored = session.get(FieldRequestBean.class, local.getId());
            if (stored != null) {
                session.delete(stored);
            }
            FieldRequestCommentDao.swapRequestIDs(local.getId(), accepted.getId(), session);
            FieldRequestContactDao.swapContactRequestIds(local.getId(), accepted.getId(), session);
        }
        accepted.setInsync(1);
        session.merge(accepted);
        session.flush();
        if (localSession) {
            transaction.commit();
            SessionManager.closeSession();
        }
    }
}
