package com.seldazo.common.db.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.LocalSystemBean;

import java.util.List;

import org.hibernate.Session;

/** The record of the local installation (build number of the database). */
public class LocalSystemDao {

    /** the stored local system record (the first one), or null */
    @SuppressWarnings("unchecked")
    public static LocalSystemBean getLocalSystem() {
        Session session = SessionManager.getSession();
        List<LocalSystemBean> list = session.createQuery(" from LocalSystemBean as localsystem order by localsystem.id ").list();
        SessionManager.closeSession();
        return list.size() > 0 ? list.get(0) : null;
    }
}
