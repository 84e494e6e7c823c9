package com.seldazo.fieldrequest.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.attachment.dao.FieldRequestContactDao;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FieldRequestContactBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.util.FileStore;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;

/**
 * The recipients of a field request, and the local save of a request written in the wizard.
 */
public class ContactSetUtil {

    private static final Logger logger = Logger.getLogger(ContactSetUtil.class);

    /**
     * @return the project contacts the request is addressed to.
     */
    public static HashSet<ProjectContactBean> toSet(Set<FieldRequestContactBean> contactRows) {
        HashSet<Integer> ids = new HashSet<Integer>();
        for (FieldRequestContactBean row : contactRows) {
            ids.add(Integer.valueOf(row.getContact_id()));
        }
        HashSet<ProjectContactBean> contacts = new HashSet<ProjectContactBean>();
        for (ProjectContactBean contact : ContactListLoader.loadContacts(ProjectFacade.getProjectId())) {
            if (ids.contains(Integer.valueOf(contact.getId()))) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Saves the request in the local database as unsent (negative ids, out of sync), so that the next
     * send/receive uploads it: the request, its new comment (or, when editing a draft, its last comment)
     * with that comment's attachments, and its recipients.
     */
    public static void saveRequest(FieldRequestBean request, HashSet<ProjectContactBean> contacts, boolean editing) {
        Session session = SessionManager.getSession();
        Transaction tx = session.beginTransaction();
        try {
            Date now = new Date();
            if (request.getDate_created() == null) {
                request.setDate_created(now);
            }
            request.setDate_last_modified(now);
            FieldRequestDao.saveFieldRequest(request, session, tx, 0);
            if (request.getNumber() == null) {
                // an unsent request goes by its local id until the server numbers it
                request.setNumber(String.valueOf(request.getId()));
                FieldRequestDao.saveFieldRequest(request, session, tx, 0);
            }

            List<FieldRequestCommentBean> comments = request.getCommentList();
            for (int i = 0; i < comments.size(); i++) {
                FieldRequestCommentBean comment = comments.get(i);
                boolean draft = editing && i == comments.size() - 1;
                if (comment.getId() != 0 && !draft) {
                    continue;
                }
                comment.setFieldRequestID(request.getId());
                int commentId = FieldRequestCommentDao.saveOutOfSyncComment(comment, session, tx);
                saveAttachments(commentId, comment.getSnapshotList(), session, tx);
            }

            saveRecipients(request.getId(), contacts, session, tx);
            tx.commit();
        } catch (RuntimeException e) {
            logger.error("ContactSetUtil.saveRequest - the request could not be saved", e);
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            SessionManager.closeSession();
        }
    }

    /** The comment keeps exactly the chosen attachments: new ones are added, dropped ones deleted. */
    private static void saveAttachments(int commentId, Set<AttachmentBean> chosen, Session session, Transaction tx) {
        HashSet<Integer> keep = new HashSet<Integer>();
        if (chosen != null) {
            for (AttachmentBean attachment : chosen) {
                if (attachment.getId() != 0) {
                    keep.add(Integer.valueOf(attachment.getId()));
                    continue;
                }
                attachment.setCommentID(commentId);
                attachment.setInsync(0);
                int id = AttachmentDao.saveSnapshot(attachment.getSheet_id(), attachment, session, tx);
                // the attachment sends a copy of its own: the upload moves the file into the attachment store
                File copy = new File(FileStore.filePath(attachment.getProj_id(), 500, id));
                FileStore.copyFile(new File(attachment.getSnapshot_path()), copy);
                attachment.setSnapshot_path(copy.getPath());
                keep.add(Integer.valueOf(id));
            }
        }
        for (AttachmentBean old : AttachmentDao.retrieveAttachmentsForComment(commentId, session)) {
            if (!keep.contains(Integer.valueOf(old.getId()))) {
                AttachmentDao.deleteAttachment(old.getId(), session);
            }
        }
    }

    /** Links the chosen contacts; unsent links to contacts no longer chosen are removed. */
    private static void saveRecipients(int requestId, HashSet<ProjectContactBean> contacts, Session session,
            Transaction tx) {
        HashSet<Integer> chosen = new HashSet<Integer>();
        for (ProjectContactBean contact : contacts) {
            chosen.add(Integer.valueOf(contact.getId()));
        }
        HashSet<Integer> linked = new HashSet<Integer>();
        for (FieldRequestContactBean row : new ArrayList<FieldRequestContactBean>(
                FieldRequestContactDao.getAllContactsForRequest(requestId, session))) {
            if (chosen.contains(Integer.valueOf(row.getContact_id()))) {
                linked.add(Integer.valueOf(row.getContact_id()));
            } else if (row.getId() < 0) {
                session.delete(row);
            }
        }
        for (Integer contactId : chosen) {
            if (!linked.contains(contactId)) {
                FieldRequestContactBean row = new FieldRequestContactBean();
                row.setRequest_id(requestId);
                row.setContact_id(contactId.intValue());
                FieldRequestContactDao.saveOutOfSyncContact(row, session, tx);
            }
        }
    }
}
