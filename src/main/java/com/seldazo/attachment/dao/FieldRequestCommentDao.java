package com.seldazo.attachment.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FieldRequestCommentDao {

	private static Logger logger = Logger.getLogger(FieldRequestCommentDao.class);
	
	
	/**
	 * Saves a locally created comment as out of sync and returns the id it ends up with. A new
	 * comment (id 0) gets a negative id one below the smallest negative id already stored. With a
	 * caller session, trans is not used and the caller commits.
	 */
	public static int saveOutOfSyncComment(FieldRequestCommentBean comment, Session session, Transaction trans) {

		if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.saveOutOfSynctFieldRequestComment() - invoked."); }
		
		// Make sure created date is set.
		if (comment.getDate_created() == null) {
			// Set the current time.
			long currentTimeMillis = System.currentTimeMillis();
			// The created date must be set here because getCommentsForRequest copies it without a
			// null check.
			comment.setDate_created(new Date(currentTimeMillis));
		}
		
		// Set the isSync flag.
		comment.setInsync(0);
		
		// Open a session and start a transaction if we don't already have one.
		boolean closeTransaction = false;
		// Without a caller session, this method owns its session and transaction and commits and
		// closes them before returning.
		if (session == null) {
			session = SessionManager.getSession();
			trans = session.beginTransaction();
			closeTransaction = true;
		}
		
		
		// Set the ID.
		if (comment.getId() == 0) {
			// Get the out-of-sync comments, smallest id first.
			List list = session.createQuery(" from FieldRequestCommentBean as FieldRequestCommentBean where FieldRequestCommentBean.id < 0 order by FieldRequestCommentBean.id ").list();
			
			// Set the beginning ID value.
			int beginningID = -1;
			
			// See if any out-of-sync id's exist.
			if (list.size() == 0) {
				// Use the default.
				comment.setId(beginningID);
				if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.saveOutOfSynctFieldRequestComment() ---> setting id = [" + beginningID + "]"); }
			}
			else {
				// Get the current id.
				FieldRequestCommentBean temp = (FieldRequestCommentBean) list.get(0);
				// Example: stored ids -1, -2 and -5 give smallest -5, so the new id is -6. If the
				// smallest is Integer.MIN_VALUE, subtracting one overflows to Integer.MAX_VALUE,
				// which the check below resets to -1.
				int nextID = temp.getId();

				if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.saveOutOfSynctFieldRequestComment() ---> smallest current id = [" + nextID + "]"); }
				
				// Move one down.
				nextID -= 1;
				
				// Check for wrap around.
				if (nextID >= 0) { nextID = beginningID; }
				if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.saveOutOfSynctFieldRequestComment() ---> setting id = [" + nextID + "]"); }
				comment.setId(nextID);
			}
		}
		
		// Save bean.
		session.saveOrUpdate(comment);
		if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.saveOutOfSynctFieldRequestComment() - saved field request bean with id = [" + comment.getId() + "]"); }
		
		// Commit and close the transaction.
		if (closeTransaction) {
			trans.commit();
			SessionManager.closeSession();
		}
		
		
		// Return the id.
		return comment.getId();
	}
	
	
	/**
	 * Replaces a local out-of-sync comment with its server copy. The local row is deleted only
	 * when the ids differ; otherwise syncBean updates the same row. The result is marked in sync.
	 */
	public static void swapAndSaveInSyncComment(FieldRequestCommentBean atBean, FieldRequestCommentBean syncBean, Session session) {

		if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.swapAndSaveInSyncBean() - invoked."); }
		
		// See if we need to open the session.
		boolean close = false;
		Transaction trans = null;
		if (session == null) {
			close = true;
			session = SessionManager.getSession();
			trans = session.beginTransaction();
		}

		// See if we need to change the id..
		if (atBean.getId() != syncBean.getId()) {
			if (logger.isInfoEnabled()) { logger.info("FieldRequestDAO.swapAndSaveInSyncBean() - deleting bean with id  = [" + atBean.getId() + "]"); }
			session.delete(atBean);
		}
		
		// Flag the sync bean.
		syncBean.setInsync(1);

		// Save the sync'ed bean.
		if (logger.isInfoEnabled()) { logger.info("FieldRequestDAO.swapAndSaveInSyncBean() - saving bean with id  = [" + syncBean.getId() + "]"); }
		// Attachments are repointed from atBean's id to syncBean's id after this save, in the same
		// session and transaction.
		session.saveOrUpdate(syncBean);
		
		// Move the attachments over to the new comment id.
		AttachmentDao.swapCommentIDs(atBean.getId(), syncBean.getId(), session);

		// Close session if necessary.
		if (close) {
			trans.commit();
			SessionManager.closeSession();
		}
	}
	
	
	/**
	 * Saves each comment with the caller's session, which must not be null. No transaction is
	 * begun or committed here, and an empty list saves nothing.
	 */
	public static void saveCommentList(List<FieldRequestCommentBean> commentList, Session session) {
		
		FieldRequestCommentBean comment;
		Iterator iter = commentList.iterator();
		while (iter.hasNext()) {
			comment = (FieldRequestCommentBean) iter.next();
			if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.saveCommentList() - saving comment = [" + comment.getComment() + "] with ID = [" + comment.getId() + "]"); }
			session.saveOrUpdate(comment);
		}
	}
	
	
	/**
	 * Moves every comment of oldRequestID to newRequestID. The new request id is written when the
	 * transaction commits; with a caller session, the caller commits.
	 */
	public static void swapRequestIDs(int oldRequestID, int newRequestID, Session session) {

		if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.swapRequestIDs() - invoked."); }
		
		// Handle session.
		boolean closeSession = false; 
		Transaction trans = null;
		if (session == null) {
			session = SessionManager.getSession();
			trans = session.beginTransaction();
			closeSession = true;
		}

		// Get the data view.
		List list = session.createQuery(" from FieldRequestCommentBean as FieldRequestCommentBean where FieldRequestCommentBean.fieldRequestID = ? order by FieldRequestCommentBean.commentOrder ").setInteger(0, oldRequestID).list();
		
		// Move the comments to the new request.
		if (list.size() > 0) {

			// Run through the list and set the new request id.
			FieldRequestCommentBean comment;
			for (int i = 0; i < list.size(); i++) {
				comment = (FieldRequestCommentBean) list.get(i);
				comment.setFieldRequestID(newRequestID);
				session.save(comment);
			}
			
		}
		
		// Close session if necessary.
		if (closeSession) {
			trans.commit();
			SessionManager.closeSession();
		}
	}
	
	
	/**
	 * Counts the request's comments with a negative id, which marks them as not yet synchronized.
	 * Always opens and closes its own session.
	 */
	public static int countOutOfSyncComments(int requestID) {
		Session session = SessionManager.getSession();
		
		ArrayList<FieldRequestCommentBean> commentList = getCommentsForRequest(requestID, session);
		
		FieldRequestCommentBean comment;
		Iterator<FieldRequestCommentBean> iter = commentList.iterator();
		int commentCount = 0;
		while (iter.hasNext()) {
			comment = iter.next();
			if (comment.getId() < 0) {
				commentCount++;
			}
		}
		
		SessionManager.closeSession();
		
		return commentCount;
	}
	
	
	/**
	 * Returns copies of the request's comments, ordered by commentOrder, each with its attachments
	 * loaded through the same session. Changes to the copies do not reach the session until saved.
	 * No transaction is begun, and a session opened here is closed before returning.
	 */
	public static ArrayList<FieldRequestCommentBean> getCommentsForRequest(int requestID, Session session) {

		if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.getCommentsForRequest() - invoked."); }
		
		// Handle session.
		boolean closeit = false;
		if (session == null) {
			session = SessionManager.getSession();
			closeit = true;
		}

		// Initialize the data array.
		ArrayList<FieldRequestCommentBean> ret = new ArrayList<FieldRequestCommentBean>();

		// Get the data view.
		List list = session.createQuery(" from FieldRequestCommentBean as FieldRequestCommentBean where FieldRequestCommentBean.fieldRequestID = ? order by FieldRequestCommentBean.commentOrder ").setInteger(0, requestID).list();
		
		// Copy the data into the data array.
		if (list.size() > 0) {

			// Run through the list and copy the bean data needed.
			FieldRequestCommentBean temp;
			FieldRequestCommentBean newBean;
			for (int i = 0; i < list.size(); i++) {
				// Every stored comment needs a created date, since it is copied below without a
				// null check.
				temp = (FieldRequestCommentBean) list.get(i);
				newBean = new FieldRequestCommentBean();
				newBean.setComment(temp.getComment());
				newBean.setCommentOrder(temp.getCommentOrder());
				newBean.setFieldRequestID(temp.getFieldRequestID());
				newBean.setId(temp.getId());
				newBean.setInsync(temp.getInsync());
				newBean.setUserID(temp.getUserID());
				
				// Copy the created date into a new Date object.
				newBean.setDate_created(new Date(temp.getDate_created().getTime()));
				newBean.setSnapshotList(AttachmentDao.retrieveAttachmentsForComment(newBean.getId(), session));
				ret.add(newBean);
			}
		}
		
		// Close the session if we used our own.
		if (closeit) {
			SessionManager.closeSession();
		}
		
		return ret;
	}
	
	
	/**
	 * Reassigns every comment of oldUserId to newUserId by scanning all comments. Both session and
	 * oldUserId must be non-null, and the caller commits.
	 */
	public static void updateUserId(Integer oldUserId, int newUserId, Session session) {
		if (logger.isInfoEnabled()) { logger.info("FieldRequestCommentDAO.updateUserId ----> invoked."); }
		
		// Get the data view.
		List list = session.createQuery(" from FieldRequestCommentBean as FieldRequestCommentBean").list();
		
		// Run through the list.
		if (list.size() > 0) {
			FieldRequestCommentBean temp;
			for (int i = 0; i < list.size(); i++) {
				temp = (FieldRequestCommentBean) list.get(i);
				if (temp.getUserID() == oldUserId.intValue()) {
					temp.setUserID(newUserId);
					session.merge(temp);
				}
			}
		}
	}
}
