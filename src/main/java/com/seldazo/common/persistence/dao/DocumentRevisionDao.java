package com.seldazo.common.persistence.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.DocumentRevisionBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DocumentRevisionDao {

    private static Logger log = Logger.getLogger(DocumentRevisionDao.class);

    /** the stored document revision with this id, or null */
    public static DocumentRevisionBean findRevision(int id, Session session) {
        return SessionManager.findFirst(" from DocumentRevisionBean as revision where revision.id = ? ", session, id);
    }

    /** the document revisions of a project, by id; an empty list when there are none */
    @SuppressWarnings("unchecked")
    public static ArrayList<DocumentRevisionBean> getDocumentRevisions(int projId, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("DocumentRevisionDao.getDocumentRevisions() - invoked for project = [" + projId + "]");
        }
        return new ArrayList<DocumentRevisionBean>(SessionManager.<DocumentRevisionBean>list(
                " from DocumentRevisionBean as revision where revision.proj_id = ? order by revision.id ", session, projId));
    }

    /**
     * Inserts a document revision or replaces the stored one with the same id.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveDocumentRevision(DocumentRevisionBean revision, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("DocumentRevisionDao.saveDocumentRevision() - saving revision id = [" + revision.getId() + "]");
        }
        SessionManager.store(revision, false, session, transaction);
    }

    /** saves the document revisions sent by the server */
    public static void saveDocumentRevisions(ArrayList<DocumentRevisionBean> revisions, Session session) {
        if (revisions == null) {
            return;
        }
        boolean localSession = false;
        Transaction transaction = null;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
            transaction = session.beginTransaction();
        }
        for (DocumentRevisionBean revision : revisions) {
            saveDocumentRevision(revision, session, null);
        }
        if (localSession) {
            transaction.commit();
            SessionManager.closeSession();
        }
    }
}
