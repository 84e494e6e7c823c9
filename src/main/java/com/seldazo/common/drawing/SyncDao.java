package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Project-wide figures of the sync table (see SyncTableDao). */
public class SyncDao {

    /**
     * The newest sync date recorded for the project, as "yyyy-MM-dd HH:mm:ss" (sent with the usage
     * report); an empty text when the project was never synchronised.
     */
    public static String getUpdateKey(int projId) {
        Date latest = SessionManager.findFirst(" select max(sync.date_of_last_sync) from SyncTableBean as sync where sync.proj_id = ? ", null, projId);
        return latest == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(latest);
    }

    /** the number of kinds of objects (sync-table rows) the project has been synchronised for */
    public static int getTotalSyncCount(int projId) {
        Number count = SessionManager.findFirst(" select count(*) from SyncTableBean as sync where sync.proj_id = ? ", null, projId);
        return count == null ? 0 : count.intValue();
    }
}
