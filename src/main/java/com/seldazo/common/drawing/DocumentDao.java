package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.DocumentBean;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DocumentDao {

    private static Logger log = Logger.getLogger(DocumentDao.class);

    /** the stored document with this id, or null */
    public static DocumentBean findDocument(int id, Session session) {
        return SessionManager.findFirst(" from DocumentBean as document where document.id = ? ", session, id);
    }

    /**
     * Stores a document: with update true the stored row is updated, otherwise the document is
     * inserted or replaces the stored one with the same id.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveDocument(DocumentBean document, boolean update, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("DocumentDao.saveDocument() - saving document id = [" + document.getId() + "]");
        }
        SessionManager.store(document, update, session, transaction);
    }

    /** the number of documents of the project */
    public static int countDocuments(int projId) {
        Number count = SessionManager.findFirst(" select count(*) from DocumentBean as document where document.proj_id = ? ", null, projId);
        return count == null ? 0 : count.intValue();
    }
}
