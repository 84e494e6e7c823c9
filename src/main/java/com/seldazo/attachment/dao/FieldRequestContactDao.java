package com.seldazo.attachment.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FieldRequestContactBean;
import com.seldazo.common.beans.persist.ProjectUserBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FieldRequestContactDao {

	private static Logger logger = Logger.getLogger(FieldRequestContactDao.class);
	
	
	/**
	 * Deletes every contact of request frId through the caller's session, which must not be null.
	 * The deletes take effect when the caller commits.
	 */
	public static void clearCurrentContacts(int frId, Session session) {
		if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.clearCurrentContacts() - invoked."); }

		// Get the data view.
		List list = session.createQuery(" from FieldRequestContactBean as joinbean where joinbean.request_id = ? order by joinbean.id").setInteger(0, frId).list();
		
		// Delete each contact of the request.
		if (list.size() > 0) {
			FieldRequestContactBean bean;
			for (int i = 0; i < list.size(); i++) {
				bean = (FieldRequestContactBean) list.get(i);
				if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.clearCurrentContacts() - deleting contact."); }
				session.delete(bean);
			}
		}
	}
	
	
	/**
	 * Saves a contact as out of sync. A new contact (id 0) gets an id one below the smallest
	 * contact id, or -1 when that result would not be negative. With a caller session, trans is
	 * not used and the caller commits.
	 */
	public static void saveOutOfSyncContact(FieldRequestContactBean join,
		Session session, Transaction trans) {

		if (logger.isInfoEnabled()) { logger.info("\nFieldRequestContactDAO.saveOutOfSyncJoin() - invoked."); }
		
		// Start session if necessary.
		boolean commit = false;
		if (session == null) {
			commit = true;
			session = SessionManager.getSession();
			trans = session.beginTransaction();
		}

		// Flag the bean.
		join.setInsync(0);
		
		// Set the id.
		if (join.getId() == 0) {
			// Get all contacts, smallest id first.
			List list = session.createQuery(" from FieldRequestContactBean as joinbean order by joinbean.id").list();

			// Set the beginning ID value.
			int beginningID = -1;

			// See if any contacts exist.
			if (list.size() == 0) {
				// Use the default.
				join.setId(beginningID);
				if (logger.isInfoEnabled()) { logger.info("PFieldRequestContactDAO.saveOutOfSyncJoin() - setting to [" + beginningID + "]"); }
			} 
			else {
				// Get the current id.
				FieldRequestContactBean bean = (FieldRequestContactBean) list.get(0);
				// Unlike comments, all contacts are scanned here, not only negative ids. Example:
				// smallest -3 gives -4, while smallest 4 gives 3, which is reset to -1.
				// Integer.MIN_VALUE overflows to Integer.MAX_VALUE and is also reset to -1.
				int nextID = bean.getId();

				// Move one down.
				nextID -= 1;
				
				// Check for wrap around.
				if (nextID >= 0) {
					nextID = beginningID;
				}
				if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.saveOutOfSyncJoin() - setting id = [" + nextID + "]"); }
				join.setId(nextID);
			}
		}

		// Save the bean.
		session.saveOrUpdate(join);

		// Close session if necessary.
		if (commit) {
			trans.commit();
			SessionManager.closeSession();
		}
	}
	
	
	/**
	 * Moves every contact of request oldID to newID. No save call is needed: the beans are
	 * persistent in this session, so Hibernate writes the changed request_id at flush or commit.
	 */
	public static void swapContactRequestIds(int oldID, int newID, Session session) {
		if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.swapRequestIDs() - invoked."); }
		
		// Handle session.
		boolean close = false;
		Transaction trans = null;
		if (session == null) {
			close = true;
			session = SessionManager.getSession();
			trans = session.beginTransaction();
		}

		// Get the data view.
		List list = session.createQuery(" from FieldRequestContactBean as joinbean where joinbean.request_id = ? order by joinbean.id").setInteger(0, oldID).list();
		
		// Move the contacts to the new request.
		if (list.size() > 0) {

			// Run through the list and set the new request id.
			FieldRequestContactBean bean;
			for (int i = 0; i < list.size(); i++) {
				bean = (FieldRequestContactBean) list.get(i);
				bean.setRequest_id(newID);
			}
			
		}
		
		// Close session if necessary.
		if (close) {
			trans.commit();
			SessionManager.closeSession();
		}
	}
	
	
	/**
	 * Returns the session's own contact beans for the request, not copies. The HashSet does not
	 * keep the id order of the query.
	 */
	public static Set<FieldRequestContactBean> getAllContactsForRequest(int reqID, Session session) {
		if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.getAllContactsForFieldRequest() - invoked."); }
		
		// Handle session.
		boolean close = false;
		if (session == null) {
			close = true;
			session = SessionManager.getSession();
		}

		// Initialize data array.
		Set<FieldRequestContactBean> ret = new HashSet<FieldRequestContactBean>();
		
		// Get the data view.
		List list = session.createQuery(" from FieldRequestContactBean as joinbean where joinbean.request_id = ? order by joinbean.id").setInteger(0, reqID).list();
		
		// Copy the data into the data array.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ret.add( (FieldRequestContactBean) list.get(i) );
			}
		}
		
		// Close session if necessary.
		if (close) {
			SessionManager.closeSession();
		}
		
		// Done.
		return ret;
	}
	
	
	/**
	 * Counts the request's contacts with a negative id, which marks them as not yet synchronized.
	 * Always opens and closes its own session.
	 */
	public static int countOutOfSyncContacts(int requestID) {
		Session session = SessionManager.getSession();
		
		Set<FieldRequestContactBean> contactSet = getAllContactsForRequestSync(requestID, session);
		
		FieldRequestContactBean contact;
		Iterator<FieldRequestContactBean> iter = contactSet.iterator();
		int contactCount = 0;
		while (iter.hasNext()) {
			contact = iter.next();
			if (contact.getId() < 0) {
				contactCount++;
			}
		}
		
		SessionManager.closeSession();
		
		return contactCount;
	}
	
	
	/**
	 * Like getAllContactsForRequest, but returns new beans holding only id, request_id, contact_id
	 * and insync, so changes to them are not tracked by the session.
	 */
	public static Set<FieldRequestContactBean> getAllContactsForRequestSync(int requestID, Session session) {
		if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.getAllContactsForFieldRequestSync() - invoked."); }
		
		// Handle session.
		boolean close = false;
		if (session == null) {
			close = true;
			session = SessionManager.getSession();
		}

		// Initialize data array.
		Set<FieldRequestContactBean> ret = new HashSet<FieldRequestContactBean>();
		
		// Get the data view.
		List list = session.createQuery(" from FieldRequestContactBean as joinbean where joinbean.request_id = ? order by joinbean.id").setInteger(0, requestID).list();
		
		// Copy the data into the data array.
		if (list.size() > 0) {
			
			// Run through the list and copy the bean data needed.
			FieldRequestContactBean temp;
			FieldRequestContactBean contact;
			for (int i = 0; i < list.size(); i++) {
				temp = (FieldRequestContactBean) list.get(i);
				contact = new FieldRequestContactBean();
				contact.setId(temp.getId());
				contact.setRequest_id(temp.getRequest_id());
				contact.setContact_id(temp.getContact_id());
				contact.setInsync(temp.getInsync());
				ret.add(contact);
			}
		}
		
		// Close session if necessary.
		if (close) {
			SessionManager.closeSession();
		}
		
		// Done.
		return ret;
	}
	
	
	/**
	 * Replaces a local out-of-sync contact with its server copy. The local row is deleted only
	 * when the ids differ; otherwise syncBean updates the same row. Unlike comments, nothing else
	 * is moved to the new id.
	 */
	public static void swapAndSaveInSyncContact(FieldRequestContactBean atBean, FieldRequestContactBean syncBean, Session session) {
		if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.swapAndSaveInSyncBean() - invoked."); }
		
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
			session.delete(atBean);
		}
		
		// Flag the sync bean.
		syncBean.setInsync(1);

		// Save the sync'ed bean.
		session.saveOrUpdate(syncBean);

		// Close session if necessary.
		if (close) {
			trans.commit();
			SessionManager.closeSession();
		}
	}
	
	
	/**
	 * Saves users received from the server as in sync, all in one transaction opened here. One
	 * timestamp serves the whole batch: an existing created date is kept, and the last modified
	 * date is always overwritten.
	 */
	public static void saveDownloadedUsers(ArrayList<ProjectUserBean> users) {
		if (logger.isInfoEnabled()) { logger.info("ProjectUserDAO.saveDownloadedUsers() - invoked."); }
		
		// Get the session.
		Session session = SessionManager.getSession();
		
		// Start a transaction.
		Transaction trans = session.beginTransaction();
		
		// Get the current date.
		long currentTimeMillis = System.currentTimeMillis();

		// Save the users.
		Iterator<ProjectUserBean> iter = users.iterator();
		ProjectUserBean bean;
		while (iter.hasNext()) {
			bean = iter.next();
			
			// Set the created date if necessary.			
			if (bean.getDate_created() == null) {
				bean.setDate_created(new Date(currentTimeMillis));
			}
			
			// Set the last modified date to now.
			bean.setDate_last_modified(new Date(currentTimeMillis));
			
			// Set the inSync flag.
			bean.setInsync(1);

			// Save the bean.
			if (logger.isInfoEnabled()) { logger.info("\n\n\nProjectContactDAO.swapAndSaveInSyncBean() - saving bean with id  = [" + bean.getId() + "]"); }
			session.saveOrUpdate(bean);
		}

		// Commit the transaction and close the hibernate session.
		trans.commit();
		SessionManager.closeSession();
	}
	
	
	/**
	 * Saves each contact with the caller's session, which must not be null. No transaction is
	 * begun or committed here.
	 */
	public static void saveContactList(Set<FieldRequestContactBean> contactSet, Session session) {
		
		FieldRequestContactBean contact;
		Iterator<FieldRequestContactBean> iter = contactSet.iterator();
		while (iter.hasNext()) {
			contact = iter.next();
			if (logger.isInfoEnabled()) { logger.info("FieldRequestContactDAO.saveContactList() - saving contact = [" + contact.toString() + "] with ID = [" + contact.getId() + "]"); }
			session.saveOrUpdate(contact);
		}
	}
}
