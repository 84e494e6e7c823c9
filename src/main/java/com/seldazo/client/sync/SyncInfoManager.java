package com.seldazo.client.sync;

import java.util.Date;

import org.hibernate.Session;

import com.seldazo.client.sync.persist.SyncTableDao;

/**
 * Records when a table of a project was last brought up to date with the server.
 */
public class SyncInfoManager {

    private SyncInfoManager() {
    }

    public static void setSyncInfo(int tableKey, int projectId, Session session, Date date) {
        SyncTableDao.saveSyncInfo(tableKey, projectId, session, date);
    }
}
