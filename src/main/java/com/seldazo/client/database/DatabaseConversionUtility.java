/*
 * Converts legacy bookmark, snapshot and as-built layer rows into the newer note, snapshot and
 * markup beans, each built with exactly one revision that holds a text bean and a vectors bean.
 * main initializes the application and then runs the note, markup and snapshot conversions in that
 * order. Each conversion opens its own session and transaction, writes every converted bean
 * through its DAO in that session, and commits only once the whole loop finishes. Any exception
 * rolls back that conversion's writes and returns false. The "SameIds" variants copy the legacy id
 * onto both the new bean and its revision, while the "NewIds" variants set an id only on the
 * revision's parent reference.
 */
package com.seldazo.client.database;

import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.hibernate.drawing.AsBuiltLayerDAO;
import com.seldazo.common.hibernate.drawing.LegacySnapshotDAO;
import com.seldazo.common.hibernate.drawing.BookmarkDAO;
import com.seldazo.common.beans.persist.AsBuiltLayerBean;
import com.seldazo.common.beans.persist.BookmarkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtMarkupRevBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtNoteRevBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtSnapshotRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;
import com.seldazo.common.beans.persist.SnapshotBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DatabaseConversionUtility 
{
	/**
	 * Shared by every conversion method. It logs under the AsBuiltLayerDAO category, so the
	 * logging configured for that class controls the "invoked" and count messages below.
	 */
	private static Logger logger = Logger.getLogger(AsBuiltLayerDAO.class);
	
	public static void main(String[] args)
	{
		// Initialization runs before any conversion, so the session and DAO calls below run
		// against an initialized application.
		FastCatApplication.getInstance().initialize();
		
		// the result of each conversion is not checked.
		DatabaseConversionUtility.convertOutOfSyncNoteBeans();
		// Each call commits or rolls back on its own, so a failure in the markup or snapshot
		// conversion does not undo notes that were already committed.
		DatabaseConversionUtility.convertMarkupBeansWithSameIds();
		DatabaseConversionUtility.convertSnapshotBeansWithSameIds();
	}

	/**
	 * Reads bookmarks through BookmarkDAO.selectBookmarks with false. Each bookmark becomes an
	 * FtNoteBean that keeps the bookmark's id, plus one FtNoteRevBean. Returns true after a commit
	 * and false after a rollback.
	 */
	private static boolean convertOutOfSyncNoteBeans()
	{
		if (logger.isInfoEnabled())
			logger.info("DatabaseConversionUtility.convertNewOutOfSyncNoteBeans() - invoked.");
		
		// The session and transaction cover the select and every write in the loop, so the
		// conversion succeeds or fails as one unit.
		Session session = SessionManager.openSession();
        Transaction t = session.beginTransaction();
        
        try
        {
        	ArrayList<BookmarkBean> beanList =
        		BookmarkDAO.selectBookmarks(session, false);

        	logger.info("DatabaseConversionUtility.convertNewOutOfSyncNoteBeans() - found [" + beanList.size() + "] beans to convert.");
        	
        	for (BookmarkBean oldBean: beanList) 
        	{
        		// create the new bean.
        		
        		FtVectorsBean vectorsBean = new FtVectorsBean();
        		// The legacy note_image_vectors become the content of the revision's vectors bean.
        		vectorsBean.setVectors(oldBean.getNote_image_vectors());
        		
        		FtTextBean textBean = new FtTextBean();
        		// Bookmarks supply no text here, so every converted revision gets a single space
        		// as its text.
        		textBean.setText(" ");
        		
        		// create the corresponding revision.
        		
        		FtNoteRevBean noteRevBean = 
        			new FtNoteRevBean();
        		
        		// Both the revision id and its parent note id take the bookmark id. For example,
        		// bookmark 42 yields note 42 with revision 42, whose idNote is 42.
        		noteRevBean.setId(oldBean.getId());
        		noteRevBean.setIdNote(oldBean.getId());
        		noteRevBean.setIdAuthor(oldBean.getUser_id());
        		// Order 0 marks this as the first and only revision in the note's list.
        		noteRevBean.setRevOrder(0);
        		noteRevBean.setDateCreated(oldBean.getDate_created());
        		// The bookmark's position and magnification become the note position. The legacy
        		// note_x, note_y, note_width and note_height become the note window geometry.
        		noteRevBean.setNotePosX(oldBean.getBookmark_x());
        		noteRevBean.setNotePosY(oldBean.getBookmark_y());
        		noteRevBean.setNoteMagnification(oldBean.getBookmark_magnification());
        		noteRevBean.setNoteWindowX(oldBean.getNote_x());
        		noteRevBean.setNoteWindowY(oldBean.getNote_y());
        		noteRevBean.setNoteWindowWidth(oldBean.getNote_width());
        		noteRevBean.setNoteWindowHeight(oldBean.getNote_height());
        		noteRevBean.setTextBean(textBean);
        		noteRevBean.setVectorsBean(vectorsBean);
        		
        		// The capacity is 1 because the note always gets exactly one revision.
        		ArrayList<FtNoteRevBean> noteRevBeanList = 
        			new ArrayList<FtNoteRevBean>(1);
        		
        		noteRevBeanList.add(noteRevBean);
        		
        		FtNoteBean noteBean =
        			new FtNoteBean();
        		
        		noteBean.setId(oldBean.getId());
        		noteBean.setIdSheet(oldBean.getSheet_id());
        		noteBean.setIdProj(oldBean.getProj_id());
        		noteBean.setIdCreator(oldBean.getUser_id());
        		noteBean.setTitle(oldBean.getBookmark_title());
        		noteBean.setVisible(oldBean.getVisible());
        		noteBean.setViewRestricted(oldBean.getRestricted());
        		// Every converted note is stored with inSync set to 0.
        		noteBean.setInSync(0);
        		noteBean.setRevList(noteRevBeanList);
        		
        		// persist the data.
        		
        		NoteDao.writeBeanToDB(noteBean, session);
            }
        }
        catch (Exception e)
        {
        	// The catch covers both the select and the loop. A failure on the Nth bean therefore
        	// discards beans 1 through N-1 as well.
        	logger.error("DatabaseConversionUtility.convertNewOutOfSyncNoteBeans() - exception converting notebeans, rolling back all writes.", 
        			e);
        	
        	t.rollback();
        	// The session is closed on both the failure path and the success path, so each
        	// openSession call is paired with a closeSession call.
        	SessionManager.closeSession();
        	
        	return false;
        }
        
        // Commit is reached only when every bean was written without an exception.
        t.commit();
        SessionManager.closeSession();
        
        return true;
	}
	
	// if we use this method, all snapshot ids will appear to be newly assigned.
	
	private static boolean convertSnapshotBeansWithNewIds()
	{
		// Passes true to selectSnapshots, unlike the same-ids variant, which passes false. Neither
		// the snapshot bean nor its revision gets an id of its own.
		if (logger.isInfoEnabled())
			logger.info("DatabaseConversionUtility.convertNewOutOfSyncSnapshotBeans() - invoked.");
		
		Session session = SessionManager.openSession();
        Transaction t = session.beginTransaction();
        
        try
        {
        	ArrayList<SnapshotBean> beanList =
        		LegacySnapshotDAO.selectSnapshots(session, true);

        	
        	logger.info("DatabaseConversionUtility.convertNewOutOfSyncSnapshotBeans() - found [" + beanList.size() + "] beans to convert.");
        	
        	for (SnapshotBean oldBean: beanList) 
        	{
        		// create the new bean.
        		
        		FtVectorsBean vectorsBean = new FtVectorsBean();
        		// The snapshot's note_image_vectors are copied into the revision's vectors bean.
        		// The text is a single space because snapshots provide none.
        		vectorsBean.setVectors(oldBean.getNote_image_vectors());
        		
        		FtTextBean textBean = new FtTextBean();
        		textBean.setText(" ");
        		
        		// create the corresponding revision.
        		
        		FtSnapshotRevBean snapshotRevBean = 
        			new FtSnapshotRevBean();
        		
        		// Only the revision's parent reference carries the legacy snapshot id here, and no
        		// setId call is made on either bean.
        		snapshotRevBean.setIdSnapshot(oldBean.getId());
        		snapshotRevBean.setIdAuthor(oldBean.getUser_id());
        		// Order 0 marks the single revision. Snapshot revisions carry no position or
        		// window fields.
        		snapshotRevBean.setRevOrder(0);
        		snapshotRevBean.setDateCreated(oldBean.getDate_created());
        		snapshotRevBean.setTextBean(textBean);
        		snapshotRevBean.setVectorsBean(vectorsBean);
        		
        		ArrayList<FtSnapshotRevBean> snapshotRevBeanList = 
        			new ArrayList<FtSnapshotRevBean>(1);
        		
        		snapshotRevBeanList.add(snapshotRevBean);
        		
        		FtSnapshotBean snapshotBean =
        			new FtSnapshotBean();
        		
        		snapshotBean.setIdSheet(oldBean.getSheet_id());
        		snapshotBean.setIdProj(oldBean.getProj_id());
        		snapshotBean.setIdCreator(oldBean.getUser_id());
        		snapshotBean.setTitle(oldBean.getSnapshot_title());
        		// The legacy snapshot_path is carried over as the image path. It is the only
        		// snapshot-specific field besides the title.
        		snapshotBean.setImagePath(oldBean.getSnapshot_path());
        		snapshotBean.setVisible(oldBean.getVisible());
        		snapshotBean.setViewRestricted(oldBean.getRestricted());
        		snapshotBean.setInSync(0);
        		snapshotBean.setRevList(snapshotRevBeanList);
        		
        		// persist the data.
        		
        		SnapshotDAO.writeBeanToDB(snapshotBean, session);
            }
        }
        catch (Exception e)
        {
        	logger.error("DatabaseConversionUtility.convertNewOutOfSyncSnapshotBeans() - exception converting snapshots, rolling back all writes.", 
        			e);
        	
        	// The rollback discards every snapshot written so far in this call, and the method
        	// then returns false.
        	t.rollback();
        	SessionManager.closeSession();
        	
        	return false;
        }
        
        t.commit();
        SessionManager.closeSession();
        
        return true;
	}

	// if we use this method, all snapshot ids will appear to be unchanged.
	
	private static boolean convertSnapshotBeansWithSameIds()
	{
		// Same flow as the new-ids variant, but it selects with false and copies the legacy id
		// onto both the snapshot bean and its revision.
		if (logger.isInfoEnabled())
			logger.info("DatabaseConversionUtility.convertNewOutOfSyncSnapshotBeans() - invoked.");
		
		Session session = SessionManager.openSession();
        Transaction t = session.beginTransaction();
        
        try
        {
        	ArrayList<SnapshotBean> beanList =
        		LegacySnapshotDAO.selectSnapshots(session, false);

        	
        	logger.info("DatabaseConversionUtility.convertNewOutOfSyncSnapshotBeans() - found [" + beanList.size() + "] beans to convert.");
        	
        	for (SnapshotBean oldBean: beanList) 
        	{
        		// create the new bean.
        		
        		FtVectorsBean vectorsBean = new FtVectorsBean();
        		vectorsBean.setVectors(oldBean.getNote_image_vectors());
        		
        		FtTextBean textBean = new FtTextBean();
        		textBean.setText(" ");
        		
        		// create the corresponding revision.
        		
        		FtSnapshotRevBean snapshotRevBean = 
        			new FtSnapshotRevBean();

        		// The revision id, its parent reference and the snapshot id all take the legacy
        		// id. For example, snapshot 7 becomes snapshot 7 with revision 7, whose idSnapshot
        		// is 7.
        		snapshotRevBean.setId(oldBean.getId());
        		snapshotRevBean.setIdSnapshot(oldBean.getId());
        		snapshotRevBean.setIdAuthor(oldBean.getUser_id());
        		snapshotRevBean.setRevOrder(0);
        		snapshotRevBean.setDateCreated(oldBean.getDate_created());
        		snapshotRevBean.setTextBean(textBean);
        		snapshotRevBean.setVectorsBean(vectorsBean);
        		
        		ArrayList<FtSnapshotRevBean> snapshotRevBeanList = 
        			new ArrayList<FtSnapshotRevBean>(1);
        		
        		snapshotRevBeanList.add(snapshotRevBean);
        		
        		FtSnapshotBean snapshotBean =
        			new FtSnapshotBean();
        		
        		// The bean id matches the revision's idSnapshot set above, so the revision points
        		// at the bean being written.
        		snapshotBean.setId(oldBean.getId());
        		snapshotBean.setIdSheet(oldBean.getSheet_id());
        		snapshotBean.setIdProj(oldBean.getProj_id());
        		snapshotBean.setIdCreator(oldBean.getUser_id());
        		snapshotBean.setTitle(oldBean.getSnapshot_title());
        		snapshotBean.setImagePath(oldBean.getSnapshot_path());
        		snapshotBean.setVisible(oldBean.getVisible());
        		snapshotBean.setViewRestricted(oldBean.getRestricted());
        		snapshotBean.setInSync(0);
        		snapshotBean.setRevList(snapshotRevBeanList);
        		
        		// persist the data.
        		
        		SnapshotDAO.writeBeanToDB(snapshotBean, session);
            }
        }
        catch (Exception e)
        {
        	logger.error("DatabaseConversionUtility.convertNewOutOfSyncSnapshotBeans() - exception converting snapshots, rolling back all writes.", 
        			e);
        	
        	t.rollback();
        	SessionManager.closeSession();
        	
        	return false;
        }
        
        t.commit();
        SessionManager.closeSession();
        
        return true;
	}

	private static boolean convertMarkupBeansWithNewIds()
	{
		// Converts as-built layers into markups with one revision each, selecting with true. No id
		// is set on the markup bean or its revision, only the revision's parent reference.
		if (logger.isInfoEnabled())
			logger.info("DatabaseConversionUtility.convertNewOutOfSyncMarkupBeans() - invoked.");
		
		Session session = SessionManager.openSession();
        Transaction t = session.beginTransaction();
        
        try
        {
        	ArrayList<AsBuiltLayerBean> beanList =
        		AsBuiltLayerDAO.selectAsBuiltLayers(session, true);

        	
        	logger.info("DatabaseConversionUtility.convertNewOutOfSyncMarkupBeans() - found [" + beanList.size() + "] beans to convert.");
        	
        	for (AsBuiltLayerBean oldBean: beanList) 
        	{
        		// create the new bean.
        		
        		FtVectorsBean vectorsBean = new FtVectorsBean();
        		vectorsBean.setVectors(oldBean.getNote_image_vectors());
        		
        		FtTextBean textBean = new FtTextBean();
        		// A null cloud text becomes a single space. Any other value, including an empty
        		// string, is copied unchanged.
        		textBean.setText(oldBean.getCloudText() == null ? " " : oldBean.getCloudText());
        		
        		// create the corresponding revision.
        		
        		FtMarkupRevBean markupRevBean = 
        			new FtMarkupRevBean();
        		
        		// The legacy layer id goes only into the revision's parent reference.
        		markupRevBean.setIdMarkup(oldBean.getId());
        		markupRevBean.setIdAuthor(oldBean.getUser_id());
        		markupRevBean.setRevOrder(0);
        		markupRevBean.setDateCreated(oldBean.getDate_created());
        		// The layer position and magnification become the markup position. The cloud
        		// rectangle (x, y, width, height) is copied field by field.
        		markupRevBean.setMarkupPosX(oldBean.getLayer_x());
        		markupRevBean.setMarkupPosY(oldBean.getLayer_y());
        		markupRevBean.setMarkupMagnification(oldBean.getLayer_magnification());
        		markupRevBean.setCloudX(oldBean.getCloudX());
        		markupRevBean.setCloudY(oldBean.getCloudY());
        		markupRevBean.setCloudWidth(oldBean.getCloudWidth());
        		markupRevBean.setCloudHeight(oldBean.getCloudHeight());
        		markupRevBean.setTextBean(textBean);
        		markupRevBean.setVectorsBean(vectorsBean);
        		
        		ArrayList<FtMarkupRevBean> markupRevBeanList = 
        			new ArrayList<FtMarkupRevBean>(1);
        		
        		markupRevBeanList.add(markupRevBean);
        		
        		FtMarkupBean markupBean =
        			new FtMarkupBean();
        		
        		markupBean.setIdSheet(oldBean.getSheet_id());
        		markupBean.setIdProj(oldBean.getProj_id());
        		markupBean.setIdCreator(oldBean.getUser_id());
        		markupBean.setTitle(oldBean.getLayer_title());
        		markupBean.setVisible(oldBean.getVisible());
        		markupBean.setViewRestricted(oldBean.getRestricted());
        		markupBean.setInSync(0);
        		markupBean.setRevList(markupRevBeanList);
        		
        		// persist the data.
        		
        		MarkupDAO.writeMarkupToDB(markupBean, session);
            }
        }
        catch (Exception e)
        {
        	logger.error("DatabaseConversionUtility.convertNewOutOfSyncMarkupBeans() - exception converting snapshots, rolling back all writes.", 
        			e);
        	
        	// The rollback undoes every markup written before the failing one, and the method then
        	// returns false.
        	t.rollback();
        	SessionManager.closeSession();
        	
        	return false;
        }
        
        t.commit();
        SessionManager.closeSession();
        
        return true;
	}

	private static boolean convertMarkupBeansWithSameIds()
	{
		// Same conversion as the new-ids markup variant, but it selects with false and keeps the
		// legacy id on both the markup and its revision.
		if (logger.isInfoEnabled())
			logger.info("DatabaseConversionUtility.convertNewOutOfSyncMarkupBeans() - invoked.");
		
		Session session = SessionManager.openSession();
        Transaction t = session.beginTransaction();
        
        try
        {
        	ArrayList<AsBuiltLayerBean> beanList =
        		AsBuiltLayerDAO.selectAsBuiltLayers(session, false);

        	
        	logger.info("DatabaseConversionUtility.convertNewOutOfSyncMarkupBeans() - found [" + beanList.size() + "] beans to convert.");
        	
        	for (AsBuiltLayerBean oldBean: beanList) 
        	{
        		// create the new bean.
        		
        		FtVectorsBean vectorsBean = new FtVectorsBean();
        		vectorsBean.setVectors(oldBean.getNote_image_vectors());
        		
        		FtTextBean textBean = new FtTextBean();
        		// Only a null cloud text is replaced by a single space.
        		textBean.setText(oldBean.getCloudText() == null ? " " : oldBean.getCloudText());
        		
        		// create the corresponding revision.
        		
        		FtMarkupRevBean markupRevBean = 
        			new FtMarkupRevBean();
        		
        		// For example, layer 15 yields revision 15, whose idMarkup is 15, under markup 15
        		// set further down.
        		markupRevBean.setId(oldBean.getId());
        		markupRevBean.setIdMarkup(oldBean.getId());
        		markupRevBean.setIdAuthor(oldBean.getUser_id());
        		markupRevBean.setRevOrder(0);
        		markupRevBean.setDateCreated(oldBean.getDate_created());
        		markupRevBean.setMarkupPosX(oldBean.getLayer_x());
        		markupRevBean.setMarkupPosY(oldBean.getLayer_y());
        		markupRevBean.setMarkupMagnification(oldBean.getLayer_magnification());
        		markupRevBean.setCloudX(oldBean.getCloudX());
        		markupRevBean.setCloudY(oldBean.getCloudY());
        		markupRevBean.setCloudWidth(oldBean.getCloudWidth());
        		markupRevBean.setCloudHeight(oldBean.getCloudHeight());
        		markupRevBean.setTextBean(textBean);
        		markupRevBean.setVectorsBean(vectorsBean);
        		
        		ArrayList<FtMarkupRevBean> markupRevBeanList = 
        			new ArrayList<FtMarkupRevBean>(1);
        		
        		markupRevBeanList.add(markupRevBean);
        		
        		FtMarkupBean markupBean =
        			new FtMarkupBean();
        		
        		// The markup's id equals the revision's idMarkup, which ties the single revision
        		// to this markup.
        		markupBean.setId(oldBean.getId());
        		markupBean.setIdSheet(oldBean.getSheet_id());
        		markupBean.setIdProj(oldBean.getProj_id());
        		markupBean.setIdCreator(oldBean.getUser_id());
        		markupBean.setTitle(oldBean.getLayer_title());
        		markupBean.setVisible(oldBean.getVisible());
        		markupBean.setViewRestricted(oldBean.getRestricted());
        		markupBean.setInSync(0);
        		markupBean.setRevList(markupRevBeanList);
        		
        		// persist the data.
        		
        		MarkupDAO.writeMarkupToDB(markupBean, session);
            }
        }
        catch (Exception e)
        {
        	logger.error("DatabaseConversionUtility.convertNewOutOfSyncMarkupBeans() - exception converting snapshots, rolling back all writes.", 
        			e);
        	
        	t.rollback();
        	SessionManager.closeSession();
        	
        	return false;
        }
        
        // Commit runs only after every layer has been written.
        t.commit();
        SessionManager.closeSession();
        
        return true;
	}
}
