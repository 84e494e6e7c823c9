/*
 * Stores and reads attachment records through Hibernate, each holding a sheet, project and comment
 * link, a file path and two timestamps, and moves or checks the files those paths point to. Every
 * method is static, and many take a Session that may be null: when it is null the method opens one
 * through SessionManager, commits if it writes, and closes it; otherwise the caller owns the
 * session and any transaction. Records not yet synced carry negative ids handed out by getNextId,
 * which countUnsaved and the savedOnly filter rely on. The retrieve methods hand back new beans
 * copied field by field rather than the loaded entities, while the swap, save and path-conversion
 * methods rewrite file locations through FileStore.
 */
package com.seldazo.attachment.dao;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.AttachmentBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Stateless holder of static data-access methods; no instance is needed.
 */
public class AttachmentDao {

	private static Logger logger = Logger.getLogger(AttachmentDao.class);
	

	/**
	 * Stamps the bean with the sheet id and the current time as last-modified (and as created when
	 * unset), gives it a fresh negative id from getNextId when its id is 0, then saves or updates
	 * it and returns the id. When a session is passed in, the tx argument is not used here and
	 * committing is left to the caller.
	 */
	public static int saveSnapshot(int sheetId, AttachmentBean bookmarkBean, Session session, Transaction tx) {
		
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.insertSnapshot() - inserting a snapshot for sheetID = [" + sheetId + "]");
		}
		// Records whether the session was opened here, which decides who commits and closes it.
		boolean manageTransaction = false;
		
		if (session == null) {
			session = SessionManager.openSession();
			tx = session.beginTransaction();
			manageTransaction = true;
		}
		
		// One timestamp is read so created and last-modified match exactly on a new bean.
		long currentTime = System.currentTimeMillis();
		
		if (bookmarkBean.getDate_created() == null) {
			bookmarkBean.setDate_created(new Date(currentTime));
		}
		
		bookmarkBean.setDate_last_modified(new Date(currentTime));
		bookmarkBean.setSheet_id(sheetId);
		
		// Id 0 means none has been assigned yet; passing the same session keeps the lookup inside
		// the caller's session.
		if (bookmarkBean.getId() == 0) {
			int id = AttachmentDao.getNextId(session);
			bookmarkBean.setId(id);
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.insertSnapshot() - saving bean with id  = [" + bookmarkBean.getId() + "]");
		}
		
		session.saveOrUpdate(bookmarkBean);
		
		//if we created the session it is ours to close and commit
		if (manageTransaction) {
			tx.commit();
			SessionManager.closeSession();
		}
		
		return bookmarkBean.getId();
	}

	/**
	 * Returns the next free negative id for a not yet saved attachment:
	 * one below the smallest negative id in use, or -1 if there is none.
	 */
	public static int getNextId(Session session) {
		if (logger.isInfoEnabled())
			logger.info("AttachmentDAO.getNextIDForAttachmentTable - invoked.");

		boolean manageTransaction = false;
		int id = 0;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
		}

		// Ascending order puts the most negative id first, so only element 0 is needed.
		List result = session.createQuery(" from AttachmentBean as bookmarkBean where bookmarkBean.id < 0 order by bookmarkBean.id ").list();

		if (result.size() == 0) {
			id = -1;
		} else {
			int smallestId = ((AttachmentBean) result.get(0)).getId();

			if (logger.isInfoEnabled()) {
				logger.info("AttachmenttDAO.insertSnapshot() - smallest current id = [" + smallestId + "]");
			}

			// For example, with ids -1, -3 and -7 stored, smallestId is -7 and the result is -8;
			// gaps are not reused.
			id = smallestId - 1;

			// The query only returns ids below zero, so this can only trigger when smallestId is
			// Integer.MIN_VALUE and subtracting one wraps to Integer.MAX_VALUE; the id then falls
			// back to -1.
			if (id >= 0) {
				id = -1;
			}

			if (logger.isInfoEnabled()) {
				logger.info("AttachmenttDAO.insertSnapshot() - setting id = [" + id + "]");
			}
		}

		// Only reads happen here, so a self-opened session is closed without any transaction.
		if (manageTransaction) {
			SessionManager.closeSession();
		}

		return id;
	}

	/**
	 * Deletes every row the id query returns; an unknown id deletes nothing and raises no error.
	 * Commits only when it opened the session itself.
	 */
	public static void deleteAttachment(int attachmentId, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.deleteAttachment() - invoked, deleting attachment with id = [" + attachmentId + "]");
		}

		boolean manageTransaction = false;
		Transaction tx = null;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
			tx = session.beginTransaction();
		}

		List list = session.createQuery(" from AttachmentBean as attachment where attachment.id = ?").setInteger(0, attachmentId).list();

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				session.delete((AttachmentBean) list.get(i));
			}
		}

		if (manageTransaction) {
			tx.commit();
			SessionManager.closeSession();
		}
	}

	/*
	 * - retrieves all the snapshots for the specified sheet ID (snapshot only, not snapshot bytes).
	 */
	public static ArrayList<AttachmentBean> retrieveSnapshotsForSheet(int sheetID, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.retrieveSnapshotsForSheet() id:" + sheetID);
		}

		boolean manageTransaction = false;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
		}
		
		ArrayList<AttachmentBean> snapshots = new ArrayList<AttachmentBean>();

		// Each row is copied into a fresh bean with new Date objects, so the caller gets objects
		// not tied to the session; the insync flag is not among the copied fields.
		List list = session.createQuery(" from AttachmentBean as snapshot where snapshot.sheet_id = ?").setInteger(0, sheetID).list();

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				AttachmentBean bookmarkBean = (AttachmentBean) list.get(i);
				AttachmentBean copyOfSnapshot = new AttachmentBean();

				copyOfSnapshot.setId(bookmarkBean.getId());
				copyOfSnapshot.setSheet_id(bookmarkBean.getSheet_id());
				copyOfSnapshot.setProj_id(bookmarkBean.getProj_id());
				copyOfSnapshot.setOriginType(bookmarkBean.getOriginType());
				copyOfSnapshot.setCommentID(bookmarkBean.getCommentID());
				copyOfSnapshot.setSnapshot_path(bookmarkBean.getSnapshot_path());
				copyOfSnapshot.setSnapshot_title(bookmarkBean.getSnapshot_title());
				// Stored rows must have both dates set, since getTime() is called on each of them.
				copyOfSnapshot.setDate_created(new Date(bookmarkBean.getDate_created().getTime()));
				copyOfSnapshot.setDate_last_modified(new Date(bookmarkBean.getDate_last_modified().getTime()));

				snapshots.add(copyOfSnapshot);
			}
		} else {
			// An empty result is only logged; the caller still gets an empty list, not null.
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("AttachmenttDAO.retrieveSnapshotsForSheet() - did not find any as built layers for sheet id = [" + sheetID + "]");
			}
		}

		if (manageTransaction) {
			SessionManager.closeSession();
		}

		return snapshots;
	}

	/*
	 * - retrieves all the attachments for the specified comment ID (snapshot only, not snapshot bytes).
	 */
	public static Set<AttachmentBean> retrieveAttachmentsForComment(int commentID, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.retrieveAttachmentsForComment() - invoked.");
		}

		boolean manageTransaction = false;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
		}

		// Results go into a HashSet, so copies that AttachmentBean's equals and hashCode treat as
		// equal collapse into one.
		Set<AttachmentBean> attachmentSet = new HashSet<AttachmentBean>();

		List list = session.createQuery(" from AttachmentBean as snapshot where snapshot.commentID = ?").setInteger(0, commentID).list();

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				AttachmentBean bookmarkBean = (AttachmentBean) list.get(i);
				AttachmentBean copyOfSnapshot = new AttachmentBean();

				copyOfSnapshot.setId(bookmarkBean.getId());
				copyOfSnapshot.setSheet_id(bookmarkBean.getSheet_id());
				copyOfSnapshot.setProj_id(bookmarkBean.getProj_id());
				copyOfSnapshot.setOriginType(bookmarkBean.getOriginType());
				copyOfSnapshot.setCommentID(bookmarkBean.getCommentID());
				copyOfSnapshot.setSnapshot_path(bookmarkBean.getSnapshot_path());
				copyOfSnapshot.setSnapshot_title(bookmarkBean.getSnapshot_title());
				copyOfSnapshot.setDate_created(new Date(bookmarkBean.getDate_created().getTime()));
				copyOfSnapshot.setDate_last_modified(new Date(bookmarkBean.getDate_last_modified().getTime()));

				attachmentSet.add(copyOfSnapshot);
			}
		} else {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("AttachmenttDAO.retrieveAttachmentsForComment() - did not find any attachments for sheet id = [" + commentID + "]");
			}
		}

		if (manageTransaction) {
			SessionManager.closeSession();
		}

		return attachmentSet;
	}

	/**
	 * Counts the project's rows with negative ids, that is, records created locally and not yet
	 * saved. It opens a session and passes it in, so the called method treats it as caller-owned
	 * and this method closes it afterwards. Rows flagged insync are dropped by that query, so they
	 * are never counted.
	 */
	public static int countUnsaved(int projectId){
		Set<AttachmentBean> attchments = retrieveProjectAttachments(projectId, SessionManager.openSession());
		int i = 0;
		for (AttachmentBean attch : attchments) {
			if(attch.getId() < 0)
				i++;
		}
		
		SessionManager.closeSession();
		return i;
	}

	/**
	 * Same as retrieveAttachmentsForProject with savedOnly false, so negative-id rows are
	 * included.
	 */
	public static Set<AttachmentBean> retrieveProjectAttachments(int projectId, Session session) {
		return retrieveAttachmentsForProject(projectId, session, Boolean.FALSE);
	}
	
	/**
	 * Returns copies of the project's rows that are not flagged insync, limited to positive ids
	 * when savedOnly is true.
	 */
	public static Set<AttachmentBean> retrieveAttachmentsForProject(int projectId, Session session, boolean savedOnly) {

		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.retrieveAttachmentsForProject() - invoked.");
		}

		boolean manageTransaction = false;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
		}

		Set<AttachmentBean> attachments = new HashSet<AttachmentBean>();

		String hql = " from AttachmentBean as snapshot where snapshot.proj_id = ?";
		// The extra clause only narrows the query; the single placeholder is still parameter 0.
		if (savedOnly){
			hql += " and snapshot.id > 0";
		}
		
		List list = session.createQuery(hql).setInteger(0, projectId).list();

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				AttachmentBean curSnapshot = (AttachmentBean) list.get(i);
				
				//if attachment is already in sync move on to next one					                                         			
    			if(curSnapshot.isInsync() == 1)
    				continue;	
    			
    			// Reached only for rows whose insync is not 1, so a project whose attachments are
    			// all in sync yields an empty set.
    			AttachmentBean copyOfSnapshot = new AttachmentBean();
    			copyOfSnapshot.setId(curSnapshot.getId());
    			copyOfSnapshot.setSheet_id(curSnapshot.getSheet_id());
    			copyOfSnapshot.setProj_id(curSnapshot.getProj_id());
    			copyOfSnapshot.setCommentID(curSnapshot.getCommentID());
    			copyOfSnapshot.setOriginType(curSnapshot.getOriginType());
    			copyOfSnapshot.setSnapshot_path(curSnapshot.getSnapshot_path());
    			copyOfSnapshot.setSnapshot_title(curSnapshot.getSnapshot_title());
    			copyOfSnapshot.setDate_created(new Date(curSnapshot.getDate_created().getTime()));
    			copyOfSnapshot.setDate_last_modified(new Date(curSnapshot.getDate_last_modified().getTime()));

    			attachments.add(copyOfSnapshot);
			}
		}

		if (manageTransaction) {
			SessionManager.closeSession();
		}

		return attachments;
	}	

	/**
	 * Moves every attachment linked to originalID over to newID, saving each loaded bean in the
	 * same session. With no matching rows nothing changes and only a warning is logged. Commits
	 * only a session it opened itself.
	 */
	public static void swapCommentIDs(int originalID, int newID, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.swapCommentIDs() - invoked.");
		}

		boolean manageTransaction = false;
		Transaction tx = null;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
			tx = session.beginTransaction();
		}

		Set<AttachmentBean> attachmentSet = new HashSet<AttachmentBean>();

		List list = session.createQuery(" from AttachmentBean as snapshot where snapshot.commentID = ?").setInteger(0, originalID).list();

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				AttachmentBean bookmarkBean = (AttachmentBean) list.get(i);
				bookmarkBean.setCommentID(newID);
				session.save(bookmarkBean);
			}
		} else {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("AttachmenttDAO.retrieveAttachmentsForComment() - did not find any attachments for sheet id = [" + originalID + "]");
			}
		}

		if (manageTransaction) {
			tx.commit();
			SessionManager.closeSession();
		}
	}	
	
	
	/**
	 * Returns a copy of the first row with the given id, or null when none exists, so callers must
	 * check for null.
	 */
	public static AttachmentBean retrieveSnapshot(int attachmentId, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.retrieveSnapshot() - invoked.");
		}

		boolean manageTransaction = false;

		if (session == null) {
			manageTransaction = true;
			session = SessionManager.openSession();
		}
		
		AttachmentBean copyOfSnapshot = null;
		List list = session.createQuery(" from AttachmentBean as snapshot where snapshot.id = ?").setInteger(0, attachmentId).list();

		if (list.size() > 0) {

			AttachmentBean bookmarkBean = (AttachmentBean) list.get(0);
			copyOfSnapshot = new AttachmentBean();

			copyOfSnapshot.setId(bookmarkBean.getId());
			copyOfSnapshot.setSheet_id(bookmarkBean.getSheet_id());
			copyOfSnapshot.setProj_id(bookmarkBean.getProj_id());
			copyOfSnapshot.setCommentID(bookmarkBean.getCommentID());
			copyOfSnapshot.setOriginType(bookmarkBean.getOriginType());
			copyOfSnapshot.setSnapshot_path(bookmarkBean.getSnapshot_path());
			copyOfSnapshot.setSnapshot_title(bookmarkBean.getSnapshot_title());
			copyOfSnapshot.setDate_created(new Date(bookmarkBean.getDate_created().getTime()));
			copyOfSnapshot.setDate_last_modified(new Date(bookmarkBean.getDate_last_modified().getTime()));

		} else {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("AttachmenttDAO.retrieveSnapshotsForSheet() - did not find any as built layers for sheet id = [" + attachmentId + "]");
			}
		}

		if (manageTransaction) {
			SessionManager.closeSession();
		}

		return copyOfSnapshot;
	}
	
	/**
	 * Wraps the bean in a one-element list so single and bulk updates share one code path.
	 */
	public static void updateAttachment(AttachmentBean bean) {
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.updateAttachmentBean() - invoked.");
		}

		ArrayList<AttachmentBean> beans = new ArrayList<AttachmentBean>(1);
		beans.add(bean);
		
		updateAttachments(beans);
	}

	/**
	 * Always opens its own session and saves the whole list inside one transaction, so all beans
	 * are committed together.
	 */
	public static void updateAttachments(ArrayList<AttachmentBean> beans) {
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.updateAttachmentBean() - invoked.");
		}

		Session session = SessionManager.openSession();
		Transaction tx = session.beginTransaction();
		
		// The time is read once, so every bean in the batch gets the same last-modified value; a
		// created date is only filled in where missing.
		long currentTime = System.currentTimeMillis();
		for (AttachmentBean attachmentBean : beans) {
			if (attachmentBean.getDate_created()== null) {
				attachmentBean.setDate_created(new Date(currentTime));
			}
			
			attachmentBean.setDate_last_modified(new Date(currentTime));

			
			if (logger.isInfoEnabled()) {
				logger.info("\n\n\nAsBuiltLayerDAO.updateLayerBeans() - saving bean with id  = [" + attachmentBean.getId() + "]");
			}
			
			session.saveOrUpdate(attachmentBean);
		}
		
		tx.commit();
		SessionManager.closeSession();
	}
	
	/**
	 * Passes a null session, so the overload below opens and closes its own.
	 */
	public static ArrayList<AttachmentBean> retrieveSnapshotsForProject(int projectID) {
		return retrieveSnapshotsForProject(projectID, null);
	}
	
	/**
	 * Unlike retrieveAttachmentsForProject, this returns every row for the project, in-sync and
	 * negative-id ones included, as copies in query order.
	 */
	public static ArrayList<AttachmentBean> retrieveSnapshotsForProject(int projectID, Session session) {
		boolean manageSess = false;
		
		if (session == null) {
			manageSess = true;
			session = SessionManager.openSession();
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.retrieveSnapshotsForProject() - invoked.");
		}

		ArrayList<AttachmentBean> snapshots = new ArrayList<AttachmentBean>();

		List list = session.createQuery(" from AttachmentBean as snaphot where snaphot.proj_id = ?").setInteger(0, projectID).list();

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				
				AttachmentBean bookmarkBean = (AttachmentBean) list.get(i);
				AttachmentBean copyOfSnapshot = new AttachmentBean();

				copyOfSnapshot.setId(bookmarkBean.getId());
				copyOfSnapshot.setSheet_id(bookmarkBean.getSheet_id());
				copyOfSnapshot.setProj_id(bookmarkBean.getProj_id());
				copyOfSnapshot.setCommentID(bookmarkBean.getCommentID());
				copyOfSnapshot.setOriginType(bookmarkBean.getOriginType());
				copyOfSnapshot.setSnapshot_path(bookmarkBean.getSnapshot_path());
				copyOfSnapshot.setSnapshot_title(bookmarkBean.getSnapshot_title());
				copyOfSnapshot.setDate_created(new Date(bookmarkBean.getDate_created().getTime()));
				copyOfSnapshot.setDate_last_modified(new Date(bookmarkBean.getDate_last_modified().getTime()));

				snapshots.add(copyOfSnapshot);
			}
		} else {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("AttachmenttDAO.retrieveSnapshotsForProject() - did not find any as snapshots for project id = [" + projectID + "]");
			}
		}
		
		if (manageSess){
			SessionManager.closeSession();
		}
		
		return snapshots;
	}
	
	/**
	 * Passes a null session, so the overload below opens and closes its own.
	 */
	public static boolean isProjectFullyDownloaded(int projectID){
		return isProjectFullyDownloaded(projectID, null);
	}
	
	/**
	 * Checks that each attachment path of the project exists on disk. Rows with a null path are
	 * skipped, and a project with no rows counts as fully downloaded.
	 */
	public static boolean isProjectFullyDownloaded(int projectID, Session session) {
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.isProjectFullyDownloaded() -------> invoked.");
		}

		boolean manageTransaction = false;

		if (session == null) {
			session = SessionManager.openSession();
			manageTransaction = true;
		}

		ArrayList<AttachmentBean> snapshots = new ArrayList<AttachmentBean>();

		List list = session.createQuery(" from AttachmentBean as snaphot where snaphot.proj_id = ?")
				.setInteger(0, projectID).list();

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				AttachmentBean curBean = (AttachmentBean) list.get(i);
				
				if(curBean.getSnapshot_path() != null){
					try{
						File snapshotFile = new File(curBean.getSnapshot_path());
						// The first missing file ends the scan with false, and a self-opened
						// session has to be closed before each early return, as done here.
						if(!snapshotFile.exists()){
							if (logger.isInfoEnabled()) {
								logger.info("AttachmentDAO.isProjectFullyDownloaded() ----------> cant't find attachment = ["+curBean.getSnapshot_path()+"]");
							}
							if (manageTransaction) {
								SessionManager.closeSession();
							}

							return false;
						}
						
					}catch(Exception e){
						// Any failure while checking a file is treated as not downloaded.
						if (manageTransaction) {
							SessionManager.closeSession();
						}
						
						return false;						
					}
				}
			}
		}

		if (manageTransaction) {
			SessionManager.closeSession();
		}

		return true;
	}
	
	/**
	 * Replaces a locally created attachment with its synced counterpart: it deletes the unsaved
	 * row when the ids differ, flags the synced bean insync, moves the file to the path FileStore
	 * builds from the current project and the synced id, and saves the synced bean.
	 */
	public static void swapAndSaveInSyncBean(AttachmentBean unsavedAttachment, AttachmentBean inSyncAttachment, Session session) {
		if (logger.isInfoEnabled()) {
			logger.info("FieldRequestCommentDAO.swapAndSaveInSyncBean() - invoked.");
		}

		boolean manageTransaction = false;
		Transaction tx = null;

		if (session == null) {
			session = SessionManager.openSession();
			tx = session.beginTransaction();
			manageTransaction = true;
		}
		
		// The path is read before the delete, since the file still sits at the unsaved bean's
		// location.
		String unsavedPath = unsavedAttachment.getSnapshot_path();
		// When both beans share an id they are the same row, so it is updated rather than deleted.
		if (unsavedAttachment.getId() != inSyncAttachment.getId()) {
			if (logger.isInfoEnabled()) {
				logger.info("FieldRequestDAO.swapAndSaveInSyncBean() - deleting bean with id  = [" + unsavedAttachment.getId() + "]");
			}
			
			session.delete(unsavedAttachment);	
		}


		long currentTime = System.currentTimeMillis();

		if (inSyncAttachment.getDate_created() == null) {
			inSyncAttachment.setDate_created(new Date(currentTime));
		}

		inSyncAttachment.setInsync(1);

		// The target is built from the currently open project's id, not from either bean's proj_id
		// field.
		String newFilePath = FileStore.filePath(ProjectFacade.getCurrentProjectId(), 500,
				inSyncAttachment.getId());
		
		//move file to the new path
		File oldFile = new File(unsavedPath);
		File newFile = new File(newFilePath);
		try {
			FileStore.moveFile(oldFile, newFile);
		} catch (IOException e) {
			logger.info("FT_SnapshotDAO.swapAndSaveInSyncBean - exception occurred trying to rename the local file: ", e);
			// If the move fails the file stays where it was, so the stored path keeps pointing at
			// the old location.
			newFilePath = unsavedPath;
		}
		
		inSyncAttachment.setSnapshot_path(newFilePath);
		session.saveOrUpdate(inSyncAttachment);

		// If I manage the transaction then commit it
		if (manageTransaction) {
			tx.commit();
			SessionManager.closeSession();
		}
	}
	
	/**
	 * Prepares a bean to be stored as synced: it fills a missing created date, points the path at
	 * the location FileStore builds from the bean's own project and id, sets insync to 1 and then
	 * saves it. Unlike saveSnapshot it leaves date_last_modified as given.
	 */
	public static void saveAttachmentList(AttachmentBean att, Session session, Transaction tx) {
	
		long currentTime = System.currentTimeMillis();
		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.saveAttachmentList() - id of bean to save... = [" + att.getId() + "]");
		}
		
		if (att.getDate_created() == null) {
			att.setDate_created(new Date(currentTime));
		}

		att.setSnapshot_path(FileStore.filePath(att.getProj_id(),
				500, att.getId()));
		att.setInsync(1);
		
		saveAttachment(att,session,tx);

	}
	
	/**
	 * Saves or updates one bean; with a null session it opens one, then commits and closes it,
	 * otherwise the caller's session is used and nothing is committed here.
	 */
	public static void saveAttachment(AttachmentBean att, Session session, Transaction transaction) {
		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.saveAttachment() - invoked.");
		}
		boolean manageSess = false;
		
		if(session == null){
			manageSess = true;
			session = SessionManager.openSession();
			transaction = session.beginTransaction();
		}
			
		session.saveOrUpdate(att);

		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.saveAttachmentList() - saving Attachment with id = [" + att.getId() + "]");
		}
		
		if(manageSess){
			transaction.commit();
			SessionManager.closeSession();			
		}
	}
	
	/**
	 * Returns the newest last-modified date among the project's attachments, or null when it has
	 * none. Sorting descending in the query puts that newest row first.
	 */
	public static Date getLastModifiedDate(int projid, Session s){
		boolean manageSess = false;
		
		if(s == null){
			s = SessionManager.openSession();
			manageSess = true;
		}	
		
		Date result = null;
		
		
		StringBuilder query = new StringBuilder();
		query.append(" from AttachmentBean as attachement where attachement.proj_id = ?");
		query.append(" order by attachement.date_last_modified DESC ");

		List list = s.createQuery(query.toString()).setInteger(0, projid).list();
		if (list.size() > 0) {
			AttachmentBean att = (AttachmentBean) list.get(0);
			// A new Date is returned so the caller cannot change the value held by the loaded
			// entity.
			result = new Date(att.getDate_last_modified().getTime());
		}
		
		if(manageSess)
			SessionManager.closeSession();
		
		return result;
	}
	
	/**
	 * Rewrites one fixed text fragment in every stored path to a replacement, across all projects,
	 * in a single transaction. It returns true after committing, or false after rolling back on a
	 * HibernateException; other exceptions are not caught here.
	 */
	public static boolean convertAllPathFields(){
		if (logger.isInfoEnabled()) {
			logger.info("AttachmentDAO.convertAllPathFields() - invoked.");
		}
		
		Session s = SessionManager.openSession();
		Transaction t = s.beginTransaction();
		
		try{
			List list = s.createQuery(" from AttachmentBean as attachement").list();
			
			if(list.size() > 0){
				for (int i=0; i<list.size(); i++) {
					AttachmentBean curAtt = (AttachmentBean)list.get(i);
					// Rows without a path are left unchanged.
					if (curAtt.getSnapshot_path() == null)
						continue;
					
					String newPath = curAtt.getSnapshot_path().replace("FAST-CAT", "SELDAZO");
					curAtt.setSnapshot_path(newPath);
					s.update(curAtt);
				}
			}
			
			t.commit();
			if (logger.isInfoEnabled()) {
				logger.info("AttachmentDAO.convertAllPathFields() - commit successful");
			}			
			
			SessionManager.closeSession();
			
		}catch(HibernateException e){
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("AttachmentDAO.convertAllPathFields() - exception occurred:", e);
			}
						
			t.rollback();
			SessionManager.closeSession();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Moves each of the project's files to the path FileStore builds from project and id, updating
	 * the stored path in the caller's session. The session must not be null and is not committed
	 * here, so the caller decides whether updates made before a false return are kept.
	 */
	public static boolean convertProjectPaths(int projId, Session s) {
		if (logger.isInfoEnabled()) {
			logger.info("AttachmenttDAO.convertProjectPaths() ----------> invoked.");
		}

		ArrayList<AttachmentBean> snapshots = new ArrayList<AttachmentBean>();

		List list = s.createQuery(" from AttachmentBean as snaphot where snaphot.proj_id = ?").setInteger(0, projId)
				.list();

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {				
				AttachmentBean curBean = (AttachmentBean) list.get(i);
				
				try{
					String newPath = FileStore.filePath(projId, 500,	curBean.getId());
					File oldFile = new File(curBean.getSnapshot_path());
					File newFile = new File(newPath);
					
					// Files already missing locally are skipped, and their stored path is kept.
					if(!oldFile.exists())
						continue;
					
					if (logger.isInfoEnabled()) {
						logger.info("DocumentRevisionDAO.convertProjectPaths ----------> ["+curBean.getSnapshot_path()+"] to [" + newPath + "]");
					}
					
					// The path is only updated after a successful move; a false result stops the
					// whole loop at this row.
					if(FileStore.moveFile(oldFile,newFile)){				
						curBean.setSnapshot_path(newPath);
						s.update(curBean);
						
					}else{
						return false;
					}

				}catch(Exception e){
					// A null stored path makes new File throw NullPointerException, which ends up
					// here and also ends the conversion with false.
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Moves attachments from oldSheetId to newSheetId in the caller's session without committing.
	 * All rows are loaded and filtered in memory, so the cost grows with the whole table, not just
	 * one sheet.
	 */
	public static void changeSheetId(int oldSheetId, int newSheetId, Session s){
		List list = s.createQuery(" from AttachmentBean as attach ").list();
		
		if(list.size() > 0){
			for(int i = 0; i<list.size(); i++){
				AttachmentBean curAtt = (AttachmentBean)list.get(i);
				
				if(curAtt.getSheet_id() == oldSheetId){
					curAtt.setSheet_id(newSheetId);
					// The bean was loaded by this same session, so merge writes onto that
					// instance; the change reaches the database when the caller flushes or
					// commits.
					s.merge(curAtt);
				}
			}
		}		
		
	}
}
