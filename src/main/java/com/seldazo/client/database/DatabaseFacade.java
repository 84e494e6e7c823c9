/*
 * Static read helpers that load a project's drawings, snapshots, contacts, notes and markups
 * through the DAOs. The sheet lookup returns a list, and the other methods copy the DAO's list
 * into an array. Each array has the list's size and is filled in the list's iteration order, so an
 * empty list yields a zero-length array.
 */
package com.seldazo.client.database;

import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.beans.wrappers.DrawingSetBeanWrapper;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * DAO support methods for project data retrieval calls.
 */

public class DatabaseFacade 
{
	private static Logger logger = Logger.getLogger(DatabaseFacade.class);
	
	/**
	 * Two steps: first collect the ids of all drawing sets of the project, then fetch the drawings
	 * for those ids in a single DAO call.
	 */
	public static ArrayList<FtDrawingBean> selectSheetsForProject(int projectId)
	{
		if (logger.isInfoEnabled()) 
			logger.info("DatabaseFacade.selectSheetsForProject() - invoked.");

		ArrayList<DrawingSetBeanWrapper> drawingSetList =
			DrawingSetDAO.getSetsForProject(projectId, null);

		// The collected ids follow the order in which the set DAO returned the sets.
		ArrayList<Integer> drawingSetIdList = 
			new ArrayList<Integer>();

		for (DrawingSetBeanWrapper wrapper : drawingSetList)
		{
			drawingSetIdList.add(wrapper.getId());
		}

		return DrawingDAO.findDrawingsBySetIds(drawingSetIdList);
	}
	
	/**
	 * The DAO's flags and null argument are passed as they stand. The copy loop below fills slots
	 * 0 through size-1.
	 */
	public static FtSnapshotBean[] getSnapshotArrayForProject(int projectId)
	{
		if (logger.isInfoEnabled())
			logger.info("FieldRequestManager.getSnapshotArrayForProject() - invoked.");

		ArrayList<FtSnapshotBean> snapshotBeans = 
			SnapshotDAO.querySnapshotsForProject(projectId, true, null, true);

		FtSnapshotBean[] beanArray =
			new FtSnapshotBean[snapshotBeans.size()];

		// k is the next free slot. It ends equal to the array length, because the array was sized
		// from the same list.
		int k = 0;

		Iterator<FtSnapshotBean> itr = 
			snapshotBeans.iterator();

		while (itr.hasNext()) 
		{
			beanArray[k] = itr.next();
			k++;
		}

		return beanArray;
	}
	
	/**
	 * Contacts come from ContactListLoader rather than a DAO and are copied into an array the same
	 * way.
	 */
	public static ProjectContactBean[] getContactArrayForProject(int projectId)
	{
		if (logger.isInfoEnabled())
			logger.info("FieldRequestManager.getContactArrayForProject() - invoked.");

		ArrayList<ProjectContactBean> contactBeans =
			ContactListLoader.loadContacts(projectId);

		ProjectContactBean[] beanArray =
			new ProjectContactBean[contactBeans.size()];

		int k = 0;

		Iterator<ProjectContactBean> itr = 
			contactBeans.iterator();

		while (itr.hasNext()) 
		{
			beanArray[k] = itr.next();
			k++;
		}

		return beanArray;
	}

	/**
	 * Notes come from loadSortedProjectNotes. Copying them in iteration order keeps the DAO's sort
	 * order in the array.
	 */
	public static FtNoteBean[] getBookmarkArrayForProject(int projectId)
	{
		if (logger.isInfoEnabled())
			logger.info("FieldRequestManager.getBookmarkArrayForProject() - invoked.");

		ArrayList<FtNoteBean> bookmarkBeans =
			NoteDao.loadSortedProjectNotes(projectId, null, true, true);

		FtNoteBean[] beanArray =
			new FtNoteBean[bookmarkBeans.size()];

		int k = 0;

		Iterator<FtNoteBean> itr = bookmarkBeans.iterator();

		while (itr.hasNext()) 
		{
			beanArray[k] = itr.next();
			k++;
		}

		return beanArray;
	}

	/**
	 * Markups from fetchMarkupsForProject are copied slot by slot, so the array order matches the
	 * list.
	 */
	public static FtMarkupBean[] getAsBuiltArrayForProject(int projectId)
	{	
		if (logger.isInfoEnabled())
			logger.info("FieldRequestManager.getAsBuiltArrayForProject() - invoked.");

		ArrayList<FtMarkupBean> asBuiltBeans = 
			MarkupDAO.fetchMarkupsForProject(projectId, null, true, true);

		FtMarkupBean[] beanArray =
			new FtMarkupBean[asBuiltBeans.size()];

		int k = 0;

		Iterator<FtMarkupBean> itr = asBuiltBeans.iterator();

		while (itr.hasNext()) 
		{
			beanArray[k] = itr.next();
			k++;
		}

		return beanArray;
	}

}
