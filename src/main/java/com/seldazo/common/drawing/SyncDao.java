package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.Session;

/** Project-wide figures of the sync table (see SyncTableDao). */
public class SyncDao {

    /**
     * The newest sync date recorded for the project, as "yyyy-MM-dd HH:mm:ss" (sent with the usage
     * report); an empty text when the project was never synchronised.
     */
    public static String getUpdateKey(int projId) {
        Session session = SessionManager.getSession();
        Date latest = (Date) session.createQuery(" select max(sync.date_of_last_sync) from SyncTableBean as sync where sync.proj_id = ? ")
                .setInteger(0, projId)
                .uniqueResult();
        SessionManager.closeSession();
        return latest == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(latest);
    }

    /** the number of kinds of objects (sync-table rows) the project has been synchronised for */
    public static int getTotalSyncCount(int projId) {
        Session session = SessionManager.getSession();
        Number count = (Number) session.createQuery(" select count(*) from SyncTableBean as sync where sync.proj_id = ? ")
                .setInteger(0, projId)
                .uniqueResult();
        SessionManager.closeSession();
        return count == null ? 0 : count.intValue();
    }
}
