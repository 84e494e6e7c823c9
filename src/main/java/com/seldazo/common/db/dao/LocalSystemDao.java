package com.seldazo.common.db.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.LocalSystemBean;

/** The record of the local installation (build number of the database). */
public class LocalSystemDao {

    /** the stored local system record (the first one), or null */
    public static LocalSystemBean getLocalSystem() {
        return SessionManager.findFirst(" from LocalSystemBean as localsystem order by localsystem.id ", null);
    }
}
