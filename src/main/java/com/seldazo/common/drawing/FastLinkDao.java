/*
 * Reads, writes and deletes fast-link beans and their revision beans through Hibernate sessions,
 * by sheet, project, id, creator or link target. Most methods take an optional Session: when it is
 * null they open one through SessionManager and close it themselves, otherwise the caller owns the
 * session and any transaction. Reads pass through copyFastLinkList, which returns either detached
 * deep copies filtered by the current user's view rights or the session's own query results. Links
 * and revisions created locally get negative ids that count down from the lowest negative id
 * already stored. The inSync field records sync state using the SYNC_ constants, and
 * swapAndSaveInSyncBean replaces an out-of-date link with an in-sync one.
 */
package com.seldazo.common.drawing;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.session.UserSession;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FastLinkDao {

	/**
	 * Values stored in a bean's inSync field. SYNC_NONE is set on links made by
	 * createOutOfSyncFastLink and is what getOutOfSyncFastLinksForProject searches for. SYNC_LOCAL
	 * is set by swapAndSaveInSyncBean on the bean that replaces an out-of-date one.
	 */
	public final static int SYNC_NONE = 0;
	public final static int SYNC_LOCAL = 1;
	public final static int SYNC_REMOTE = 2;
	
	private static Logger logger = Logger.getLogger(FastLinkDao.class);
	
			
	/**
	 * Stamps the bean and its current revision with a creation time, the sheet, the current
	 * project, and the creator and author from UserSession, and marks it SYNC_NONE. It then gives
	 * the bean the next negative id and writes it in its own transaction. Returns that id, or 0
	 * after a rollback when the write fails. getCurrentRevision must not return null.
	 */
	public static long createOutOfSyncFastLink (int idSheet, FtFastLinkBean fastLinkBean) {
		if (logger.isEnabledFor(Level.WARN)) {
			logger.warn("FT_FastLinkDAO.createNewOutOfSyncFastLink() - inserting a FastLink for drawingID = [" + idSheet + "]");
		}
		
		Session session = SessionManager.openSession();
		Transaction tx;

		// A single timestamp is taken so the revision's creation date is one fixed instant.
		long dateCreated = System.currentTimeMillis();

		fastLinkBean.getCurrentRevision().setDateCreated(new Date(dateCreated));
		fastLinkBean.setIdSheet(idSheet);
		fastLinkBean.setIdProj(ProjectFacade.getProjectId());
		
		// mark it as out of sync
		fastLinkBean.setInSync(SYNC_NONE);
		
		fastLinkBean.setIdCreator(UserSession.getUserId());
		// update the rev bean
		fastLinkBean.getCurrentRevision().setIdAuthor(UserSession.getUserId());
		
		// get the next fastlink id and set it on the bean
		long fastLinkBeanId = getNextFastLinkId(session);
		// The id is looked up in the same session before the transaction starts. It is also copied
		// to the current revision's link id, so the revision points at its parent.
		fastLinkBean.setId(fastLinkBeanId);
		// do the same for the revbean
		fastLinkBean.getCurrentRevision().setIdFastLink(fastLinkBeanId);
		
		tx = session.beginTransaction();
		
		// write the bean to the local db
		if (!FastLinkDao.writeBeanToDB(fastLinkBean, session)) {
			tx.rollback();
			SessionManager.closeSession();
			return 0;
		}
		
		tx.commit();
		SessionManager.closeSession();

		// return the bean id
		return fastLinkBean.getId();

	}
	
    /**
     * Returns the links on one sheet whose visible flag equals 0, as detached copies that the
     * current user may view. Null and non-null sessions are handled as described for the file.
     */
    public static ArrayList<FtFastLinkBean> getFastLinksForSheet(int idSheet, Session session) {

		ArrayList<FtFastLinkBean> fastLinkList;
	
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getFastLinksForSheet() - for sheetID = [" + idSheet + "]");
		}
	
		// localSession records whether this method opened the session, so that a caller's session
		// is left open.
		boolean localSession = (session == null);
		Long longDrawId = new Long(idSheet);
	
		if (localSession) {
			session = SessionManager.openSession();
		}
		
	    Query sqlQuery = session.createQuery(" from FtFastLinkBean as fastlink "
	        + "where fastlink.idSheet = ?  "
	        + "and fastlink.visible = ? ");
	    sqlQuery.setLong(0, longDrawId); 
	    sqlQuery.setByte(1, (byte) 0); 
	    
	    // The copy and filter flags are both true, so changes made to the returned beans are not
	    // tracked by the session.
	    fastLinkList = copyFastLinkList(session, sqlQuery, true, true);
		
		if(localSession) {
			SessionManager.closeSession();
		}
		
	    return fastLinkList;
	}



    /**
     * The full filtered list is built just to read its size. The count is therefore what the
     * current user may view, not the number of rows stored.
     */
    public static int getFastLinkCountForProject (int idProject) {
		
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getFastLinkCountForProject() - invoked.");	
		}
	    
		return getFastLinksForProject(idProject).size();
	}

	
	/**
	 * Unsorted, filtered, and run in a session opened and closed here.
	 */
	public static ArrayList<FtFastLinkBean> getFastLinksForProject (int projectId) {
		return getProjectFastLinksFiltered(projectId, false, null);
	}
	
	
	/**
	 * Sorting uses the natural ordering that FtFastLinkBean defines through Collections.sort.
	 */
	public static ArrayList<FtFastLinkBean> getProjectFastLinks (int projectId, boolean sort) {
		return getProjectFastLinksFiltered(projectId, sort, null);
	}
	
	
    /**
     * The caller's session is used and left open.
     */
    public static ArrayList<FtFastLinkBean> getProjectFastLinksWithSession (int projectId, Session session) {
		return getProjectFastLinksFiltered(projectId, false, session);
	}
	
	
	/**
	 * Whatever the name suggests, user filtering is always on here. The three wrappers above and
	 * getLastModifiedDateForProject all reach queryProjectFastLinks through this method with
	 * userFilter true.
	 */
	public static ArrayList<FtFastLinkBean> getProjectFastLinksFiltered (int projectId, boolean sort, Session session) {
		
		return queryProjectFastLinks(projectId, sort, true, session);
	    
	}
	
	
	/**
	 * @param projectId
	 * @param sort
	 * @param userFilter when set, the beans are copied and filtered by the user's view rights
	 * @param session
	 * @return
	 */
	public static ArrayList<FtFastLinkBean> queryProjectFastLinks (int projectId, boolean sort, 
			boolean userFilter, Session session) {

		// userFilter is passed as the copy argument. When it is false, copyFastLinkList returns
		// the session's persistent beans unfiltered, so edits to them can be written back with
		// that session, which is how updateIdForFastlinkTarget uses this method.
		ArrayList<FtFastLinkBean> fastLinkList;

		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getFastLinksForProject() - invoked.");
		}
	
		boolean localSession = (session == null);
		Long longProjectId = new Long(projectId);
	
		if (localSession) {
			session = SessionManager.openSession();
		}
		
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" from FtFastLinkBean as fastlink ");
		queryBuilder.append("where fastlink.idProj = ? ");
		queryBuilder.append("and fastlink.visible=0 ");
		
	    Query sqlQuery = session.createQuery(queryBuilder.toString());
	    sqlQuery.setLong(0, longProjectId); 
	    
	    fastLinkList = copyFastLinkList(session, sqlQuery, userFilter, true);
		
	    // Sorting runs after copying and filtering, so only the beans the user may view are
	    // ordered.
	    if(sort) {
	    	Collections.sort(fastLinkList);
		}
		
		if (localSession) {
			SessionManager.closeSession();
		}
		
	    return fastLinkList;
	}
			
	/**
	 * Runs in its own session, and counts only links the current user may view.
	 */
	public static int countOutOfSyncFastLinks (int projectId) {
		return getOutOfSyncFastLinksForProject(projectId, null).size();
	}
	
	/**
	 * Selects links in the project whose inSync equals SYNC_NONE, returned as filtered copies.
	 * Unlike the project queries above, there is no visible condition, so hidden links are
	 * included too.
	 */
	public static ArrayList<FtFastLinkBean> getOutOfSyncFastLinksForProject (int idProject, Session session) {
		
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getOutOfSyncFastLinksForProject() - invoked.");
		}
	
		boolean closing = false;
		
		if (session == null) {
			closing = true;
			session = SessionManager.openSession();
		}
		
		ArrayList<FtFastLinkBean> fastLinks;
		
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("from FtFastLinkBean as fastlink where ");
		queryBuilder.append("fastlink.idProj = ? and fastlink.inSync = ?");
		
	    Query sqlQuery =  session.createQuery(queryBuilder.toString());
	    sqlQuery.setInteger(0, idProject);
	    sqlQuery.setInteger(1, (int) SYNC_NONE);
	    
	    fastLinks = copyFastLinkList(session, sqlQuery, true, true);

		if (closing) {
			SessionManager.closeSession();
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getOutOfSyncFastLinksForProject() - returning with list containing [" + fastLinks.size() + "] fastlinks out of sync.");
		}
	    
	    return fastLinks;
	
	}
	
	/**
	 * Used to write the fastlink to disk locally.
	 * 
	 * @param bean
	 */
	public static void saveOrUpdateLocalBean (FtFastLinkBean bean, Session session, Transaction tx, int inSync) {
		// A write happens only when the newest revision has id 0 and is either the only revision
		// or differs from the one before it. For example, with three revisions where the newest
		// (id 0) moves origin_x from 10 to 12, it is saved with revOrder 3 and the next negative
		// revision id. If nothing changed, nothing is merged and inSync is left as it was.
		if (logger.isInfoEnabled()) {
			logger.info("Ft_FastLinkDAO.saveOrUpdateLocalBean() - invoked.");		
		}

		// Only when this method opened the session does it commit. A caller-supplied transaction
		// is left for the caller to commit.
		boolean handlingInternally = false;
		
		// if no session is passed in, then we need to create one, and commit it internally
		if (session == null) {
			handlingInternally = true;
			session = SessionManager.openSession();
			tx = session.beginTransaction();
		}

		boolean createNewRev = false;

		// A null or empty revision list, or a newest revision that already has an id, means no
		// write.
		if (bean.getRevList() != null && bean.getRevList().size() > 0) {
			// only a newest revision that was never persisted (id = 0) is saved

			if (((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getId() == 0) {

				// With a single unsaved revision there is nothing to compare against, so it is
				// always saved.
				if (bean.getRevList().size() == 1) {
					// this is a brand new bean, never saved before
					createNewRev = true;
				}
				else {
					// if the new rev is different from the last rev then save a
					// new rev

					int newOVX = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getOrigin_view_x();
					int newOVY = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getOrigin_view_y();
					int newOX = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getOrigin_x();
					int newOY = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getOrigin_y();
					float newOMag = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getOrigin_magnification();
					int newLX = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getLinkTo_x();
					int newLY = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getLinkTo_y();
					int newLType = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getLinkTo_type();
					float newLMag = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getLinkTo_magnification();
					long newLID = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getLinkTo_id();

					// The revision before the newest is the baseline for comparison. It exists
					// because this branch only runs with at least two revisions.
					int oldOVX = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getOrigin_view_x();
					int oldOVY = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getOrigin_view_y();
					int oldOX = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getOrigin_x();
					int oldOY = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getOrigin_y();
					float oldOMag = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getOrigin_magnification();
					int oldLX = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getLinkTo_x();
					int oldLY = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getLinkTo_y();
					int oldLType = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getLinkTo_type();
					float oldLMag = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getLinkTo_magnification();
					long oldLID = ((FtFastLinkRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getLinkTo_id();

					// Any one of the ten position, magnification, type or target-id fields
					// differing sets the flag. Floats are compared exactly, so 1.0f against
					// 1.0000001f counts as a change. Title, visibility and view restriction are
					// not compared, so a change only to those is not merged here when earlier
					// revisions exist.
					if (newOVX != oldOVX) {
						createNewRev = true;
					}

					if (newOVY != oldOVY) {
						createNewRev = true;
					}

					if (newOX != oldOX) {
						createNewRev = true;
					}

					if (newOY != oldOY) {
						createNewRev = true;
					}

					if (newOMag != oldOMag) {
						createNewRev = true;
					}

					if (newLX != oldLX) {
						createNewRev = true;
					}

					if (newLY != oldLY) {
						createNewRev = true;
					}

					if (newLType != oldLType) {
						createNewRev = true;
					}

					if (newLMag != oldLMag) {
						createNewRev = true;
					}

					if (newLID != oldLID) {
						createNewRev = true;
					}
				}
			}
		}

		// revOrder is the one-based position in the list, so the fourth revision gets 4. The
		// revision id comes from getNextRevisionId on the same session. If the lowest stored
		// revision id is -4, this revision gets -5.
		if (createNewRev) {

			// save
			((FtFastLinkRevBean) bean.getRevList().get((bean.getRevList().size() - 1))).setDateCreated(new Date(System.currentTimeMillis()));
			((FtFastLinkRevBean) bean.getRevList().get((bean.getRevList().size() - 1))).setIdAuthor(UserSession.getUserId());

			logger.info("FT_FastLinkDAO.saveOrUpdateLocalBean() - [" + bean.getId() + "]");
			
			// for completeness set the id for the rev bean
			((FtFastLinkRevBean) bean.getRevList().get((bean.getRevList().size() - 1))).setIdFastLink(bean.getId());
			// set the order
			((FtFastLinkRevBean) bean.getRevList().get((bean.getRevList().size() - 1))).setRevOrder(bean.getRevList().size());

			// need to set the id, on the rev bean
			long nextRevisionID = FastLinkDao.getNextRevisionId(session);
			((FtFastLinkRevBean) bean.getRevList().get((bean.getRevList().size() - 1))).setId(nextRevisionID);
			 
			// inSync is updated only on the path that saves a new revision.
			bean.setInSync(inSync);
			
			// merge copies the bean's state onto the session's persistent instance, loading or
			// inserting it as needed. The bean passed in stays detached.
			session.merge(bean);
					
		}

		if (handlingInternally) {
			tx.commit();
			SessionManager.closeSession();
			
		}
	}

	/**
	 * Used to write the primary fastlink to disk locally.
	 * 
	 * @param bean
	 */
	public static void updatePrimaryLocalBean (FtFastLinkBean bean, Session session, Transaction tx, int inSync) {
		
		// Unlike saveOrUpdateLocalBean, this method merges unconditionally and assigns no ids. Any
		// revision still carrying id 0 reaches merge as it is.
		if (logger.isInfoEnabled()) {
			logger.info("Ft_FastLinkDAO.updatePrimaryLocalBean - invoked.");		
		}

		boolean handlingInternally = false;
		
		// if no session is passed in, then we need to create one, and commit it internally
		if (session == null) {
			handlingInternally = true;
			session = SessionManager.openSession();
			tx = session.beginTransaction();
		}

		bean.setInSync(inSync);

		// save
		session.merge(bean);

		if (handlingInternally) {
			tx.commit();
			SessionManager.closeSession();
		}
	}

	/**
	 * Looks the link up by id with no project or visible condition. It returns a filtered copy, or
	 * null when no row matches or the current user may not view it.
	 */
	public static FtFastLinkBean getLocalFastLinkBean (int fastLinkID, Session session) {
		
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getLocalFastLinkBean() - invoked.");		
		}
		
		FtFastLinkBean bean = null;

		boolean closing = false;
		
		if (session == null) {
			closing = true;
			session = SessionManager.openSession();
		}
		
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" from FtFastLinkBean as fastlink where fastlink.id = ?");
		Query raw = session.createQuery(queryBuilder.toString());
		raw.setLong(0, new Long(fastLinkID));
		
		ArrayList<FtFastLinkBean> fastlinks = copyFastLinkList(session, raw, true, true);
		
		if (closing) {
			SessionManager.closeSession(); // close local session
		}

		// The id is the key, so at most one element is expected, and the first one is taken.
		bean = fastlinks.isEmpty() ? null : fastlinks.get(0);

		return bean;

	}


	/**
	 * Loads every link with a negative id in ascending order. The first is the lowest, and the
	 * method returns one less. For stored ids -1 and -3 the result is -4. With none stored it is
	 * -1. Gaps are not reused: with -1 and -5 stored, the result is -6.
	 */
	private static long getNextFastLinkId (Session session) {
		
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getNextIDForFTFastLinkTable() - invoked.");
		}
		
		// negative id
		long nextID = -1;
		
		Query raw = session.createQuery(" from FtFastLinkBean as fastLinkBean where fastLinkBean.id < 0 order by fastLinkBean.id ");
		List list = raw.list();

		if (list.size() == 0) {

			// this will allow generation of ids like -1, -2, -3...
			nextID = -1;

		}
		else {

			// then we have at least one result, so take the lowest, and
			// decrement

			FtFastLinkBean bean = (FtFastLinkBean) list.get(0);

			long id = bean.getId();

			// Only ids below 0 are loaded, so the result stays negative except when the lowest id
			// is Long.MIN_VALUE. There the subtraction wraps to Long.MAX_VALUE, and the guard
			// below falls back to -1.
			id = id - 1;

			// all of this is to ensure we keep the id less than zero (negative)
			if (id < 0) {
				nextID = id;
			}
			else {
				nextID = -1;
			}

		}

		logger.info("FT_FastLinkDAO.getNextIDForFTFastLinkTable() - returning [" + nextID + "]");
		
		return nextID;
	}

	
	/**
	 * Applies the same lowest-minus-one scheme as getNextFastLinkId, on the revision table. It is
	 * called by saveOrUpdateLocalBean and writeBeanToDB with the caller's session.
	 */
	public static long getNextRevisionId (Session session) {
		
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.getNextIDForFtRevisionTable() - invoked.");
		}

		// negative id
		long nextID = -1;
		
		Query raw = session.createQuery(" from FtFastLinkRevBean as revbean where revbean.id < 0 order by revbean.id ");

		List list = raw.list();

		if (list.size() == 0) {

			nextID = -1;
		}
		else {

			// then we have at least one result, so take the lowest, and
			// decrement

			FtFastLinkRevBean bean = (FtFastLinkRevBean) list.get(0);

			long id = bean.getId();

			id = id - 1;

			if (id < 0) {
				nextID = id;
			}
			else {
				nextID = -1;
			}

		}

		logger.info("FT_FastLinkDAO.getNextIDForFtRevisionTable() - returning [" + nextID + "]");
		
		return nextID;
	}

	
	/**
	 * When copy is true, each result becomes a new bean with its ids, title, visibility and view
	 * restriction copied, plus a new list of new revision beans. inSync is not among the copied
	 * fields, so copies carry whatever the FtFastLinkBean constructor sets. When copy is false,
	 * the query's own list is returned as is, cast to ArrayList, and filter is ignored because it
	 * is only read in the copy branch.
	 */
	public static ArrayList<FtFastLinkBean> copyFastLinkList (Session session, Query q, boolean copy, boolean filter) {

		// for reading
		ArrayList<FtFastLinkBean> retVal = new ArrayList<FtFastLinkBean>();
		
		List list = q.list();

		if (copy) {
	
			// make a deep copy and return hibernate bean copies
			if (list.size() > 0) {
	
				for (int i = 0; i < list.size(); i++) {
	
					FtFastLinkBean ftfastLinkBean; // source
	
					FtFastLinkBean ftfastLinkBeanCopy = new FtFastLinkBean(); // copy
	
					ftfastLinkBean = (FtFastLinkBean) list.get(i);
	
					ftfastLinkBeanCopy.setId(ftfastLinkBean.getId());
					ftfastLinkBeanCopy.setIdSheet(ftfastLinkBean.getIdSheet());
					ftfastLinkBeanCopy.setIdProj(ftfastLinkBean.getIdProj());
					ftfastLinkBeanCopy.setIdCreator(ftfastLinkBean.getIdCreator());
					ftfastLinkBeanCopy.setTitle(ftfastLinkBean.getTitle());
					ftfastLinkBeanCopy.setVisible(ftfastLinkBean.getVisible());
					ftfastLinkBeanCopy.setViewRestricted(ftfastLinkBean.getViewRestricted());
					
					// deep copy
					List oldRevList = ftfastLinkBean.getRevList();
					List newRevList = new ArrayList();
	
					// The revision list of each source bean must not be null.
					for (int j = 0; j < oldRevList.size(); j++) {
	
						FtFastLinkRevBean oldRevBean = (FtFastLinkRevBean) oldRevList.get(j);
						FtFastLinkRevBean revBeanCopy = new FtFastLinkRevBean();
	
						revBeanCopy.setId(oldRevBean.getId());
						revBeanCopy.setIdFastLink(oldRevBean.getIdFastLink());
						revBeanCopy.setIdAuthor(oldRevBean.getIdAuthor());
						revBeanCopy.setRevOrder(oldRevBean.getRevOrder());
						// A new Date is built so the copy does not share the persistent bean's
						// date object. A revision with a null creation date would fail here.
						revBeanCopy.setDateCreated(new Date(oldRevBean.getDateCreated().getTime()));
	
						revBeanCopy.setOrigin_view_x(oldRevBean.getOrigin_view_x());
						revBeanCopy.setOrigin_view_y(oldRevBean.getOrigin_view_y());
						revBeanCopy.setOrigin_x(oldRevBean.getOrigin_x());
						revBeanCopy.setOrigin_y(oldRevBean.getOrigin_y());
						revBeanCopy.setOrigin_magnification(oldRevBean.getOrigin_magnification());
						revBeanCopy.setLinkTo_id(oldRevBean.getLinkTo_id());
						revBeanCopy.setLinkTo_magnification(oldRevBean.getLinkTo_magnification());
						revBeanCopy.setLinkTo_type(oldRevBean.getLinkTo_type());
						revBeanCopy.setLinkTo_x(oldRevBean.getLinkTo_x());
						revBeanCopy.setLinkTo_y(oldRevBean.getLinkTo_y());
	
						newRevList.add(revBeanCopy);
					}
	
					ftfastLinkBeanCopy.setRevList(newRevList);
	
					// if filtering, copy only the viewable beans
					if (filter) {
	
						// The creator id is narrowed to int before the view-rights check. Beans
						// that fail the check are left out, so the result can be shorter than the
						// query result.
						if (UserSession.checkAccess(UserSession.AccessRight.view, 
								ftfastLinkBeanCopy.getViewRestricted(), 
								new Long(ftfastLinkBeanCopy.getIdCreator()).intValue())) {
							
							retVal.add(ftfastLinkBeanCopy);
						}
					}
					else {
						retVal.add(ftfastLinkBeanCopy);
					}
				}
			}

	    } else { // don't copy, just return what we have from the q
			
	    	retVal = (ArrayList<FtFastLinkBean>) list;
			    	
	    }
		    
	    return retVal;
	}
	
	

	/**
	 * Merges only the bean itself, with no id assignment and no flush, in the caller's session.
	 * Any exception is logged and turned into a false return.
	 */
	public static boolean writeNewBeanToDB (FtFastLinkBean bean, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.writeNewBeanToDB() - invoked.");
		}
		
		boolean success = true;

		try {
			session.merge(bean);
		}
		catch (HibernateException he) {
			success = false;
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("FT_FastLinkDAO.writeBeanToDB() - HibernateException caught, logging and returning false.", he);
			}
		}
		catch (Exception e) {
			success = false;
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("FT_FastLinkDAO.writeBeanToDB() - general exception caught, logging and returning false.", e);
			}
		}
		
		return success;
	
	}	
	
	/**
	 * Order matters here. Each revision with id 0 gets the next negative revision id and is merged
	 * and flushed one at a time. Then the bean gets the next negative link id if its id is 0, and
	 * is merged and flushed. With a null session, one is opened here and closed at the end.
	 */
	public static boolean writeBeanToDB (FtFastLinkBean bean, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.writeBeanToDB() - invoked.");
		}
		
		boolean success = true;

		boolean closing = false;
		
		if (session == null) {
			closing = true;
			session = SessionManager.openSession();
		}

		try {

			// need to update the revList as well
			List revList = bean.getRevList();

			// The revision list must not be null. Revisions that already have an id keep it and
			// are merged again.
			for (int i = 0; i < revList.size(); i++) {

				if (((FtFastLinkRevBean) revList.get(i)).getId() == 0) {
					long nextRevId = FastLinkDao.getNextRevisionId(session);
					((FtFastLinkRevBean) revList.get(i)).setId(nextRevId);
				}
	        
				session.merge(revList.get(i));

				logger.info("FT_FastLinkDAO.writeBeanToDB() - wrote rev bean with id of[" + ((FtFastLinkRevBean) revList.get(i)).getId() + "]");
				
				// Flushing after each revision writes its id before the next getNextRevisionId
				// query runs. That lets the next call see it and return a lower id. For example,
				// two new revisions get -7 and then -8, not -7 twice.
				session.flush();

			}

			// A bean with a non-zero id, positive or negative, keeps it.
			if (bean.getId() == 0) {
				bean.setId(FastLinkDao.getNextFastLinkId(session));
			}
			
			// so far so good
			session.merge(bean);
			
			logger.info("FT_FastLinkDAO.writeBeanToDB() - wrote rev bean with id of[" + bean.getId() + "]");
			
			session.flush();
				
		}
		catch (HibernateException he) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("FT_FastLinkDAO.writeBeanToDB() - HibernateException caught, logging and returning false.", he);
			}
			return false;
		}
		catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("FT_FastLinkDAO.writeBeanToDB() - general exception caught, logging and returning false.", e);
			}
			return false;
		}
		
		if (closing) {
			SessionManager.closeSession(); // close local session
		}

		return success;
	}

	
	/**
	 * Reattaches the bean to the caller's session with update. It then clears each revision's link
	 * id and schedules the revision's delete, and finally the bean's. Nothing is flushed or
	 * committed here. Errors are caught and reported as false.
	 */
	public static boolean deleteBeanFromDB (FtFastLinkBean bean, Session session) {

		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.deleteBeanFromDB() - invoked with id of incoming bean = [" + bean.getId() + "]");
		}

		boolean success = true;
		
	    try {
	    		
	    	logger.info("FT_FastLinkDAO.deleteBeanFromDB() - invoked with id of incoming bean = [" + bean.getRevList().size() + "]");
	    	
	        // we need to delete all the revbeans before the bean itself
	        session.update(bean);
	
	        for (int j = 0; j < bean.getRevList().size(); j++) {
	
	            // tell the bean that they NO longer have an id
	            ((FtFastLinkRevBean)bean.getRevList().get(j)).setIdFastLink(0L);
	            // delete the rev bean
	            session.delete((FtFastLinkRevBean)bean.getRevList().get(j));
	            
	        }
	
	        // now delete the bean itself
	        session.delete(bean);
	    }
	    catch (HibernateException he) {
	    	success = false;
	    	he.printStackTrace();
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("FT_FastLinkDAO.deleteBeanFromDB() - HibernateException caught, logging and returning false.");
			}
	    }
	    catch (Exception e) {
	    	success = false;
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("FT_FastLinkDAO.deleteBeanFromDB() - general exception caught, logging and returning false.", e);
			}
	    }

		return success;

	}


    /**
     * Walks every revision of the project's visible, viewable links and keeps the latest creation
     * date. It returns null when there are no revisions. For revisions dated T1, T3 and T2 with T1
     * < T2 < T3, the result is T3. When dates are equal, the first one found is kept.
     */
    public static Date getLastModifiedDateForProject (int projectId, Session session) {
    	
    	logger.info("FT_FastLinkDAO.getLastModifiedDateForProject() - invoked with project id: " + projectId);
    	
    	ArrayList<FtFastLinkBean> fastlinks = getProjectFastLinksFiltered(projectId, true, session);
    	Date latest = null;
   	
    	for (FtFastLinkBean fastlink : fastlinks) {
    		
    		// The revision list is cast to ArrayList, so it must be one at runtime.
    		for (FtFastLinkRevBean revision : (ArrayList<FtFastLinkRevBean>) fastlink.getRevList()) {
    			
    			if (latest == null) {
    				latest = revision.getDateCreated();
    			} else {
    				
    				Date check = revision.getDateCreated();
    				
    				// Comparing through two calendars gives the same ordering as comparing the
    				// Date values directly.
    				Calendar thisDate = new GregorianCalendar();
    				thisDate.setTime(check);
    				
    				Calendar latestDate = new GregorianCalendar();
    				latestDate.setTime(latest);
    				
    				if (latestDate.before(thisDate)) {
    					latest = revision.getDateCreated();
    				}
    			}
    		}
    	}
    	
    	return latest;
	}
	

	/**
	 * @param outOfDateBean (bean that is out of sync)
	 * @param inSync (bean that is in sync)
	 */
	public static void swapAndSaveInSyncBean (FtFastLinkBean outOfDateBean, FtFastLinkBean inSync) {

		// Runs in two separate transactions. If the delete fails, it is rolled back and the
		// in-sync bean is never written. If the write fails after the delete has committed, the
		// old link and its revisions are already gone and nothing replaces them. The in-sync bean
		// is marked SYNC_LOCAL before it is written.
		if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.swapAndSaveInSyncBean() - invoked.");	
		}
		
		// get a session and tx
		Session session = SessionManager.openSession();
		
		Transaction tx = session.beginTransaction();
		
		// deletes both the bean AND its revisions
		if (!FastLinkDao.deleteBeanFromDB(outOfDateBean, session)) {
			tx.rollback();
			SessionManager.closeSession(); // close local session
			return;
		}
		
		tx.commit();
		SessionManager.closeSession(); // close local session
		
		// now add the new one
		// need another session for this
		session = SessionManager.openSession();
		
		tx = session.beginTransaction();

		// update local bean with proper IN sync marker
		inSync.setInSync(SYNC_LOCAL);
		
		// persist the new bean
		if (!FastLinkDao.writeBeanToDB(inSync, session)) {
			tx.rollback();
			SessionManager.closeSession(); // close local session
			return;
		}

		
		tx.commit();
		SessionManager.closeSession(); // close local session

	}
	
	
	/**
	 * The session must not be null, because it is used for update. userFilter is false, so the
	 * beans are the session's live, unfiltered visible links. Every revision is checked, not only
	 * the newest. Example: with linkTypes [5, 10], oldId 7 and newId 42, a revision targeting 7
	 * with type 10 is changed to 42. Nothing is committed here.
	 */
	public static void updateIdForFastlinkTarget (long projectId, ArrayList<Integer> linkTypes, long oldId, long newId, Session session) {

		logger.info("FT_FastLinkDAO.updateIdForFastlinkTarget() - fstopper - swapping [" + oldId + "] for [" + newId + "] ");
		
		ArrayList<FtFastLinkBean> fastlinks =  FastLinkDao.queryProjectFastLinks((int) projectId, false, false, session);
		
		for (FtFastLinkBean fastlink : fastlinks) {

			for (int i = 0; i < fastlink.getRevList().size(); i++) {
				
				// The int type is autoboxed to Integer for contains, so it matches by value
				// against the list entries.
				if (((FtFastLinkRevBean) fastlink.getRevList().get(i)).getLinkTo_id() == oldId  
					 && linkTypes.contains(((FtFastLinkRevBean) fastlink.getRevList().get(i)).getLinkTo_type())) {					
					
					if (logger.isInfoEnabled()) {
						logger.info("FT_FastLinkDAO.updateIdForFastlinkTarget ---> found a match!!");
					}
					
					((FtFastLinkRevBean) fastlink.getRevList().get(i)).setLinkTo_id(newId);
					// update is called once for each matching revision, so a link with several
					// matches is updated several times in the same session.
					session.update(fastlink);
				}
				
			}
		}
		
	}


    //delete all fastlinks associated to hQuery
	public static void deleteFastLinksFromQuery (Session session, Query hQuery) {
		
		List fastlinks = hQuery.list();
				
		for (int i = 0; i < fastlinks.size(); i++) {
			FtFastLinkBean bean = (FtFastLinkBean) fastlinks.get(i);
			deleteBeanFromDB(bean, session);	
		}			
	}

	//purge all persisted fastlinks of a project
    public static boolean purgeProjectFastLinks (int pid, Session session) {
		
    	// Only links with positive ids are deleted, so locally created links with negative ids
    	// remain. For ids -2, 7 and 9 in the project, 7 and 9 are deleted. true is returned once
    	// the loop ends, because the per-bean results are not seen here. Only a HibernateException
    	// gives false.
    	boolean purged = false;
    	
		try {
			
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(" from FtFastLinkBean as fastlink ");
			queryBuilder.append("where fastlink.idProj = ? ");
			queryBuilder.append("and fastlink.id > 0 ");

			Query sqlQuery = session.createQuery(queryBuilder.toString());
		    sqlQuery.setLong(0, new Long(pid)); 
		    	    
		    FastLinkDao.deleteFastLinksFromQuery(session, sqlQuery);
		    
		    purged = true;
			
		} catch (HibernateException he) {
			if (logger.isInfoEnabled()) {
				logger.info("CategoryDAO.purgeCategories() - exception:", he);
			}
		}
		
		return purged;
		
	}
    
    
    //move fast links and their revisions to a different owner
    public static void updateUserId (Integer oldUser, int newUser, Session session) {
		
    	// oldUser must not be null, because it is unboxed. The link and revision queries run
    	// independently, so revisions that oldUser authored on links created by others are
    	// reassigned too. All changes stay in the caller's session uncommitted.
    	if (logger.isInfoEnabled()) {
			logger.info("FT_FastLinkDAO.updateUserId ----> invoked.");	
		}
    	
		Query createQuery = session.createQuery(" from FtFastLinkBean as fastlink where fastlink.idCreator = ?");
	    createQuery.setLong(0, new Long(oldUser.intValue()));
	    
	    List beans = createQuery.list();
	    logger.info("FT_FastLinkDAO.updateUserId -------> found [" +  ((beans == null) ? "0" : beans.size()) + "] link  beans to update");

	    for (Iterator<?> iter = beans.iterator(); iter.hasNext();) {
	            
	    	FtFastLinkBean bean = (FtFastLinkBean)iter.next();
	    	bean.setIdCreator(newUser);
	    	session.merge(bean);
	    
	    	logger.info("FT_FastLinkDAO.updateUserId ----------> merge...");
	    }
	    
	    Query updateQuery = session.createQuery(" from FtFastLinkRevBean as fastlink where fastlink.idAuthor = ?");
	    updateQuery.setLong(0, new Long(oldUser.intValue()));
		
	    List revbeans = updateQuery.list();
		logger.info("FT_FastLinkDAO.updateUserId -------> found [" +  ((revbeans == null) ? "0" : revbeans.size()) + "] link rev beans to update");


	    for (Iterator<?> iter = revbeans.iterator(); iter.hasNext();) {
            
	    	FtFastLinkRevBean bean = (FtFastLinkRevBean)iter.next();
	    	bean.setIdAuthor(newUser);
	    	session.merge(bean);
	    	
	    	logger.info("FT_FastLinkDAO.updateUserId ----------> merge...");
	    }
	}   

    
    //point any fastlinks at the old sheet id to the new sheet id
    public static void updateSheetLinkTargets (int oldSheetId, int newSheetId, Session session) {

		// The query has no condition, so every link in the database is loaded without copying or
		// filtering. These are the session's live beans.
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" from FtFastLinkBean as fastlink ");

	    Query sqlQuery = session.createQuery(queryBuilder.toString());
	    
	    //system wide query, don't filter results
	    ArrayList<FtFastLinkBean> fastlinks = copyFastLinkList(session, sqlQuery, false, false);

	    for (FtFastLinkBean fastlink : fastlinks) {
	    	
	    	boolean found = false;
	    	
	    	// The link's own sheet id and its revision target ids are checked separately. Either
	    	// one matching marks the link for merge.
	    	if (fastlink.getIdSheet() == oldSheetId) {
	    		fastlink.setIdSheet(newSheetId);
	    		found = true;
	    	}
	    	
	    	for (int i = 0; i < fastlink.getRevList().size(); i++) {
	    		
	    		// Only the listed type values have their target id rewritten. For example, with
	    		// oldSheetId 3 and newSheetId 8, a revision targeting 3 with type 5 becomes 8,
	    		// while one with type 75 keeps 3.
	    		int type = ((FtFastLinkRevBean) fastlink.getRevList().get(i)).getLinkTo_type();
	    		
	    		// link target types whose target id is replaced
	    		if (((FtFastLinkRevBean) fastlink.getRevList().get(i)).getLinkTo_id() == oldSheetId
	    			&& (type == 0 
	    			|| type == 5
	    			|| type == 10
	    			|| type == 15
	    			|| type == 20
	    			|| type == 25
	    			|| type == 30
	    			|| type == 35
	    			|| type == 40
	    			|| type == 45
	    			|| type == 50
	    			|| type == 55
	    			|| type == 60
	    			|| type == 65
	    			|| type == 70
	    			|| type == 80)) {
	    			((FtFastLinkRevBean)fastlink.getRevList().get(i)).setLinkTo_id(newSheetId);
	    			found = true;
	    		}
	    	}
	    	
	    	// Links with no change are not merged.
	    	if (found) {
	    		session.merge(fastlink);
	    	}
    	
	    }
	}
    
}
