package com.seldazo.client.grid;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.seldazo.common.beans.persist.CategoryBean;
import com.seldazo.common.beans.persist.DocumentBean;
import com.seldazo.common.beans.persist.DocumentRevisionBean;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.DocumentDao;

/**
 * Reads the project documents from the local database, with their revisions or by category.
 */
public class DocumentFacade {

    private static Logger log = Logger.getLogger(DocumentFacade.class);

    private DocumentFacade() {
    }

    /** The document with its revisions (oldest first), or null. */
    public static DocumentBean getDocument(int documentId) {
        try {
            Session session = SessionManager.openSession();
            DocumentBean document = DocumentDao.findDocument(documentId, session);
            if (document != null) {
                document.setRevisions(getRevisions(session, documentId));
            }
            return document;
        } finally {
            SessionManager.closeSession();
        }
    }

    /** The project's document categories by name, each with its documents. */
    public static ArrayList<CategoryBean> getCategories(int projectId) {
        try {
            Session session = SessionManager.openSession();
            List<CategoryBean> list = SessionManager.list("from CategoryBean as category where category.proj_id = ? order by category.name",
                    session, projectId);
            for (CategoryBean category : list) {
                category.setDocuments(SessionManager.list("from DocumentBean as document where document.categoryId = ? order by document.name",
                        session, category.getId()));
                for (DocumentBean document : category.getDocuments()) {
                    document.setRevisions(getRevisions(session, document.getId()));
                }
            }
            if (log.isInfoEnabled()) {
                log.info("DocumentFacade.getCategories(" + projectId + ") - " + list.size() + " categories");
            }
            return new ArrayList<CategoryBean>(list);
        } finally {
            SessionManager.closeSession();
        }
    }

    /** The document's revisions (neither bean maps the other, so they are looked up by document id), oldest first. */
    private static List<DocumentRevisionBean> getRevisions(Session session, int documentId) {
        return SessionManager.list("from DocumentRevisionBean as rev where rev.documentId = ? order by rev.id", session, documentId);
    }
}
