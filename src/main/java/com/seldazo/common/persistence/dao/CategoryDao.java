package com.seldazo.common.persistence.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.CategoryBean;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class CategoryDao {

    private static Logger log = Logger.getLogger(CategoryDao.class);

    /** the stored document category with this id, or null */
    public static CategoryBean findCategory(int id, Session session) {
        return SessionManager.findFirst(" from CategoryBean as category where category.id = ? ", session, id);
    }

    /**
     * Stores a category: with update true the stored row is updated, otherwise the category is
     * inserted or replaces the stored one with the same id.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveCategory(CategoryBean category, boolean update, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("CategoryDao.saveCategory() - saving category id = [" + category.getId() + "]");
        }
        SessionManager.store(category, update, session, transaction);
    }
}
