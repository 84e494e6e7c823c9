/*
 * Pulls a project's data from the server into the local database and local files. Most steps
 * follow one pattern: build a RequestGeneralInitBean with the project id and, when given, the last
 * sync date; send it through ServerConnector; on response type 1 save each returned bean through
 * its DAO; and on incremental runs store the newest local modification date as that table's sync
 * marker. Response type 0 counts as a server error and is recorded in the static usage log. All
 * state is static and shared by every call: the skip flag, progress counters, duration history,
 * per-key message map, status code and usage log. Progress ticks and title changes go to the Swing
 * main frame, some of them through invokeLater.
 */
package com.seldazo.client.sync;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.sync.messages.SyncMessage;
import com.seldazo.client.sync.persist.SyncTableDao;
import com.seldazo.client.ui.widgets.panels.ProgressPanel;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.CategoryBean;
import com.seldazo.common.beans.persist.DeviceHistoryBean;
import com.seldazo.common.beans.persist.DocumentBean;
import com.seldazo.common.beans.persist.DocumentRevisionBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.beans.persist.SyncTableBean;
import com.seldazo.common.beans.request.RequestDeviceHistoryBean;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseAttachmentBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseBookmarkBean;
import com.seldazo.common.beans.response.ResponseCategoryBean;
import com.seldazo.common.beans.response.ResponseDocumentBean;
import com.seldazo.common.beans.response.ResponseDocumentRevisionBean;
import com.seldazo.common.beans.response.ResponseFRFIBean;
import com.seldazo.common.beans.response.ResponseFastLinkBean;
import com.seldazo.common.beans.response.ResponseMarkupBean;
import com.seldazo.common.beans.response.ResponseSnapshotBean;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.persistence.Syncable;
import com.seldazo.common.persistence.dao.CategoryDao;
import com.seldazo.common.drawing.DocumentDao;
import com.seldazo.common.persistence.dao.DocumentRevisionDao;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.ProjectDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.util.BuildInfo;
import com.seldazo.common.util.FileStore;
import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.resources.i18n.UIResources;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Base for sync managers. The static download steps take a session and transaction from the
 * caller, while the instance synchronize methods call the DAOs with null sessions and report
 * through the status code and message map.
 */
public abstract class AbstractSyncManager implements Syncable, SyncTask {

//---------------------------------------------------------------------------//
//- Class-level fields.                                                      -// 
//---------------------------------------------------------------------------//
	
static private Logger logger = Logger.getLogger(AbstractSyncManager.class); 
	
protected static final String SNAPSHOTS_FOLDER = "Snapshots";
protected static final String ATTACHMENTS_FOLDER = "attachments";
protected static final String DEFAULT_KEY = "1";
/**
 * When true, downloadBookmarks, downloadFastLinks, downloadAsBuilts, downloadSnapshotMetaData,
 * downloadAttachmentMetaData, downloadFieldRequests, downloadCategories and
 * downloadDocumentMetaData return before sending any request, and the boolean ones among them
 * report true. The file-download loops and the synchronize instance methods do not check it.
 */
public static boolean syncSkipped = false;
/**
 * startProgress sets lastStartTime, and each endProgress resets it, so each measured duration
 * covers one step; lastEndTime holds when the latest step ended.
 */
protected static long lastStartTime = 0, lastEndTime = 0;
/**
 * Remaining step count: startProgress sets it and endProgress decrements it, but only while
 * progressShown is true.
 */
protected static int progressDepth = 0;
/**
 * Step durations in milliseconds, appended by endProgress and created lazily on its first call
 * with progress shown.
 */
private static ArrayList<Long> durations;
/**
 * Chooses the UI target. showStatus writes the main frame's project title when this is true and
 * the frame title when it is false; tickProgress and endProgress do nothing while it is false.
 */
protected static boolean progressShown = false;
/**
 * Per-item sync messages keyed by a drawing number or a document description. It is never created
 * here, so it must be assigned before any addMessage call.
 */
protected static HashMap<String, SyncMessage> messages;
/**
 * Last failure code from the category and document steps: either the server's error code or one of
 * the local values 1000, 18000 and 19000 set in those methods.
 */
public static Integer statusCode;
/**
 * Records of the form obj-compareTo-identifier appended by logUsage. For example, attachment 57
 * whose file download returns null adds "300-24000-57". The list is created lazily.
 */
protected static ArrayList<String> usageLog;
/**
 * When non-null, buildUpdateKey returns this value unchanged instead of joining the usage log.
 */
protected static String cachedUpdateKey;
	
/**
 * Joins the three values with dashes, each converted through String.valueOf, so logUsage(500,
 * 10000, 3) appends "500-10000-3". It creates the log on first use, so callers need no setup.
 */
protected static void logUsage(Object obj, Object compareTo, int identitifer) {
	if(usageLog == null)usageLog = new ArrayList<String>();
	StringBuilder sb = new StringBuilder();
	sb.append(obj);
	sb.append("-");
	sb.append(compareTo);
	sb.append("-");
	sb.append(identitifer);
	usageLog.add(sb.toString());
}

/**
 * Reports device history as an ordinary update (request type 8002), not a registration.
 */
protected static void sendDeviceUsage(int projectID) {
	sendDeviceHistory(projectID, false);
}
	
/**
 * Sends one DeviceHistoryBean for the project and logs the outcome; the caller gets no result
 * back.
 */
protected static void sendDeviceHistory(int projectID, boolean isRegistering) {
	// The update key is the usage log joined at call time, or the cached key if one is set.
	String updateKey = buildUpdateKey();
	
	Date todaysDate = new Date(System.currentTimeMillis());
	
	DeviceHistoryBean deviceHistBean = new DeviceHistoryBean();
	// The project id is used as the history bean's id; build number and status are fixed at 0.
	deviceHistBean.setId(projectID);
	deviceHistBean.setBuildNumber(0);
	deviceHistBean.setBuildStatus(0);
	deviceHistBean.setBuildDate(BuildInfo.buildDate());
	deviceHistBean.setUpdateKey(updateKey);
	deviceHistBean.setLastModified(todaysDate);
	
	RequestDeviceHistoryBean requestBean = new RequestDeviceHistoryBean();
	// Registration uses request type 8003 and a usage report uses 8002; no other field of the
	// request differs.
	if(isRegistering){		
		requestBean.setRequestType(8003);
	}
	else{
		requestBean.setRequestType(8002);
	}
	requestBean.setDeviceHistBean(deviceHistBean);
	
	// The server URL is read from the "fastcat.server.url" system property on every request in
	// this class. A null response would throw on the switch below.
	ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
	// Only types 0 and 1 are logged; any other response type passes silently.
	switch(responseBean.getResponseType()) {
		case 0: {
			if(logger.isEnabledFor(Level.ERROR))
				logger.error("VersionManager.synchronizeUsageStats() - error occurred processing usage data.");
			break;
		}
		case 1: {
			logger.warn("VersionManager.sendErrorInformation - error list was received and processed correctly.");
		}
	}
}

/**
 * Joins usage entries with "|" and no trailing separator: entries "a" and "b" give "a|b", and an
 * empty log gives "". The log is read, not cleared.
 */
private static String buildUpdateKey() {
	if(cachedUpdateKey != null)return cachedUpdateKey;
	if(usageLog == null)usageLog = new ArrayList<String>();
	StringBuilder sb = new StringBuilder();
	Iterator<String> usageIterator = usageLog.iterator();
	while(usageIterator.hasNext()) {
		sb.append(usageIterator.next());
		if(usageIterator.hasNext())sb.append("|");
	}
	return sb.toString();
}
	
	/**
	 * Sets progressDepth and the step timer at once on the caller's thread; the frame's progress
	 * bar is set later on the Swing thread from the captured final depth.
	 */
	public static void startProgress(final int depth) {
		progressDepth = depth;
		lastStartTime = System.currentTimeMillis();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				FastCatController.getMainFrame().setProgress(depth);
			}
		});		
	}
	
	/**
	 * Runs on the calling thread rather than through invokeLater, unlike the per-item title
	 * updates in the download loops.
	 */
	protected static void showStatus(String message) {
		if(progressShown) {
			FastCatController.getMainFrame().onProjectTitle(message);
		}else{
			FastCatController.setFrameTitle(message);
		}
	}
	
	/**
	 * Calls clearProgress on the main frame, and only when progressShown is true; with the flag
	 * false, every tickProgress call in this class does nothing.
	 */
	public static void tickProgress() {
		
		if(progressShown) {
			FastCatController.getMainFrame().clearProgress();
		}			
	}
	
	/**
	 * Closes one progress step. It decrements progressDepth, appends the step's duration to the
	 * history, restarts the timer and advances the frame's progress bar; with progressShown false
	 * it changes nothing.
	 */
	public static void endProgress() {
		if(progressShown) {
			progressDepth--;
			lastEndTime = System.currentTimeMillis();
			long duration = lastEndTime - lastStartTime;
			long estimate = 0;
			// The first call creates the history holding just this duration; later calls append to
			// it and total the whole list.
			if(durations == null) {
				durations = new ArrayList<Long>();
				durations.add(duration);
				estimate = duration * ((new Integer(progressDepth)).longValue());
			}else{
				durations.add(duration);
				long total = 0;
				for(Long l : durations) total+=l;
				estimate = (total/(new Integer(durations.size()).longValue())) * (new Integer(progressDepth).longValue());
			}			
			// Restarting the clock here lets back-to-back endProgress calls time consecutive steps
			// without a new startProgress.
			lastStartTime = System.currentTimeMillis();
			FastCatController.getMainFrame().stepProgress();
			FastCatController.getMainFrame().refreshProgress();
		}
	}
	
	/**
	 * Records the current time as the table's last sync date for the project.
	 */
	protected static void setSyncInfoNow(int tableKey, int projID, org.hibernate.Session session) {
		setSyncInfo(tableKey, projID, session, new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Storage of the date is left entirely to SyncTableDao.
	 */
	protected static void setSyncInfo(int tableKey, int projID, org.hibernate.Session session, Date date) {
		SyncTableDao.saveSyncInfo(tableKey, projID, session, date);		
	}

	/**
	 * Returns null when no sync row exists for the table key and project. Passed to the download
	 * methods below, a null date leaves lastSyncDate unset, so the server is asked for everything.
	 */
	protected static Date getLastSyncDate(int tableKey, int projID, org.hibernate.Session session) {
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.getSyncInfo() - tablekey = [" + tableKey + "], projecID = [" + projID + "]");
		Date date = null;
		SyncTableBean bean = SyncTableDao.getSyncInfo(tableKey, projID, session);
		if(bean != null)date = bean.getDate_of_last_sync();
		return date;
	}
	
/* //---------------------------------------------------------------------------//
   //- Attachment related methods.                                             -//
   //---------------------------------------------------------------------------//
 */
	
	public static boolean downloadIndividualAttachments(int projID, ProgressPanel progressPanel, org.hibernate.Session session, org.hibernate.Transaction transaction) {
		// Downloads the file of each project attachment that has no copy at its expected local
		// path, then saves that path with insync 1. It returns true whenever it finishes. A
		// RuntimeException for one attachment is logged as 400-24000-id and the loop moves on.
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadIndividualAttachments() - invoked.");	
		Set<AttachmentBean> beans = AttachmentDao.retrieveAttachmentsForProject(projID, null, true);
		// Every local path in the loop is built from this project bean's id. If it is null, each
		// attachment throws inside the try and is only logged.
		ProjectBean projectBean = ProjectDao.getProject(projID, session, transaction);
		
		DrawingSetDAO.refreshDrawingSet(projID);
				
		int count = 0;
		// A session is opened here only when the caller passes none, and only that self-opened
		// session is closed at the end; a session the caller supplies stays open.
		boolean selfManageSession = false;
		if(session == null)	{
			selfManageSession = true;
			session = SessionManager.openSession();
		}
		for(AttachmentBean bean : beans) {
			if(logger.isInfoEnabled())
				logger.info("AbstractSyncManager.downloadIndividualAttachments - (" + (count + 1) + " of " + beans.size() + ")");
			try{				
				// The expected path comes from the project id, the constant 500 and the attachment
				// id. downloadAttachmentMetaData stores this same path, so the comparison below
				// matches for attachments it has saved.
				String localSnapshotPath = FileStore.filePath(projectBean.getId(), 500, bean.getId());
				
				// A null or blank stored path always goes on to download.
				if((bean.getSnapshot_path() == null) || (bean.getSnapshot_path().trim().length()) == 0) {
					// no stored path yet: download the file and save the path below.
				}else{
					// skip when the stored path is the local path and the file already exists
					File localSnapshot = new File(bean.getSnapshot_path());
					// The attachment is skipped only when the stored path equals the expected path
					// and the file exists. A file at some other stored path is downloaded again to
					// the expected path. Skipped attachments still raise count but close no
					// progress step.
					if(bean.getSnapshot_path().equals(localSnapshotPath) && localSnapshot.exists()) {
						count++;
						continue;
					}
				}
				
				showStatus("Downloading attachments");
				tickProgress();
				
				if(logger.isInfoEnabled())
					logger.info("AbstractSyncManager.downloadIndividualAttachments ----> attempting to grab id = [" + bean.getId() + "]");
				// A null result is logged as 300-24000-id, but the bean is still given the local
				// path and insync 1 below. On the next run, the existence check at the skip test
				// is what finds the missing file.
				String snapshotImage = FileStore.downloadFile(6019, bean.getId(), localSnapshotPath);				
				if(snapshotImage == null) {
					logUsage(300, 24000, bean.getId());
				}												
								
				tickProgress();
				count++;
				
				// The panel text is three localized fragments around the running count and the
				// total. For example, the 3rd of 10 attachments gives fragment01 " 3 " fragment02
				// " 10 " fragment03. The panel is updated later on the Swing thread.
				if(progressPanel != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(UIResources.getString("AbstractSyncManager.message.attachments.downloaded01"));
					sb.append(" " + count + " ");
					sb.append(UIResources.getString("AbstractSyncManager.message.attachments.downloaded02"));
					sb.append(" " + beans.size() + " ");
					sb.append(UIResources.getString("AbstractSyncManager.message.attachments.downloaded03"));
					final StringBuilder builder = sb;
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							progressPanel.setMessage(builder.toString());
						}					
					});				
				}
				// Path and sync flag are set whether or not the download returned a file.
				bean.setSnapshot_path(localSnapshotPath);
				bean.setInsync(1);
				
				tickProgress();
				
				AttachmentDao.saveAttachment(bean, session, transaction);
				
				tickProgress();
				// Each attachment that reaches the download closes exactly one progress step.
				endProgress();
			}catch(RuntimeException ex){
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("DownloadManager.downloadIndividualSheets() - Exception occurred downloading individual sheet...");
				logUsage(400, 24000, bean.getId());
			}
		}
		if(selfManageSession) SessionManager.closeSession();
		return true;
	}
	
/*//---------------------------------------------------------------------------//
  //- Bookmark related methods.                                               -//
  //---------------------------------------------------------------------------//	
*/
	public static void downloadBookmarksSince(int projID, Session session, Transaction transaction, Date date) {
		// Incremental note download with progress ticks and no per-note messages.
		downloadBookmarksOpt(projID, session, transaction, date, false);
	}
	
	/**
	 * Always runs with progress ticks on; logIndividually controls the per-sheet messages.
	 */
	public static void downloadBookmarksOpt(int projID, Session session, Transaction transaction, Date date, boolean logIndividually) {
		downloadBookmarks(projID, session, transaction, date, logIndividually, true);	
	}
	
	/**
	 * Fetches the project's notes (request type 6014), changed since date when one is given. Each
	 * note is saved locally with sync flag 1. On incremental runs the newest local note
	 * modification date is stored under table key 10000. A server error is logged as
	 * 500-10000-errorCode; a failing note is logged and skipped.
	 */
	public static void downloadBookmarks(int projID, Session session, Transaction transaction, Date date, boolean logIndividually, boolean showProgress) {
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadBookmarks() - invoked with date = [" + date + "]");
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("AbstractSyncManager.downloadBookmarks() - skipping.");
			return;
		}
		
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(6014);
		requestBean.setArgument(projID);
		// A null date leaves lastSyncDate unset. The server is then asked for the full set, and no
		// sync marker is saved afterwards.
		if(date != null)requestBean.setLastSyncDate(date);
		
		// The ticks before and after the call update the frame on both sides of the blocking
		// request.
		if(showProgress)tickProgress();
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		
		if(showProgress)tickProgress();
		
		// Only types 0 and 1 are handled; any other type goes straight to endProgress.
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("DownloadManager.downloadBookmarks() - error occurred reteiving BookMarks.");
				// A type-0 response is cast to ErrorResponseBean, so any other class would throw
				// here.
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				logUsage(500, 10000, errCode);
				break;
			}
			case 1: {
				ResponseBookmarkBean bookmarkBean = (ResponseBookmarkBean)responseBean;
				ArrayList<FtNoteBean> beans = bookmarkBean.getBookmarkBeanList();
				if(logger.isEnabledFor(Level.WARN))
					logger.warn("AbstractSyncManager.downloadBookmarks - returned [" + ((beans == null)?0:beans.size()) + "]");
				// if there are some beans, then run through the list and add them to the local database...
				if(showProgress)tickProgress();
				
				// A null or empty list saves nothing and leaves the stored sync marker unchanged.
				if((beans != null) && (beans.size() > 0)) {
					int beansSize = beans.size();
					int i = 0;
					int size = beans.size();
					for(FtNoteBean bean : beans) {
						try {															
							
							i++;
							// The counter is copied to a final local so each queued title shows
							// its own index, such as "Updating Note 3 of 12.", rather than the
							// counter's value when the Runnable runs.
							final int index = i;
							SwingUtilities.invokeLater(new Runnable() {									
								public void run() {
									FastCatController.getMainFrame().onProjectTitle("Updating Note " + index + " of " + size + ".");												
								}
							});			
							try{
								// The trailing 1 is the sync flag passed to the DAO. A save
								// failure is logged as 200-10000-id, and the note still goes on to
								// the message step below.
								NoteDao.saveOrUpdateLocalBean(bean, session, transaction, 1);
							}catch(Exception ex){
								logUsage(200, 10000, (int)bean.getId());
							}							
							
							if(logIndividually) {	
								Object[] objs = {bean.getTitle()};									
								// The message is keyed by the sheet's drawing number, so several
								// notes on one sheet share one entry, which ends up holding the
								// last note's title. If the sheet lookup finds nothing, this
								// throws into the outer catch, which logs 400-10000-id.
								addMessage(DrawingDAO.findDrawingById((int)bean.getIdSheet()).getDrawingNumber(), MessageFormat.format("Downloaded note [ {0} ].", objs), 2);
								ClientContext.noteDownloaded(); 
							}
						}catch(Exception ex){
							if(logger.isEnabledFor(Level.ERROR))
								logger.error("AbstractSyncManager.downloadBookmarks() - Exception occurred persisting SnapshotBeans: ", ex);
							logUsage(400, 10000, (int)bean.getId());				
						}
					}	
					// The marker is the newest modification date among locally stored notes, not
					// the request time. The next request then starts from what was actually
					// stored. A null result keeps the previous marker.
					if(date != null) {
						if(beansSize > 0) { // only record this when beans were processed
							Date latest = NoteDao.getLastModifiedDateForProject(projID, session);
							if(logger.isEnabledFor(Level.WARN))
								logger.warn("AbstractSyncManager.downloadBookmarks - saving the last sync date as [" + latest + "]");
							if(latest != null) setSyncInfo(10000, projID, session, latest);
						}
					}
				}else{
					if(logger.isInfoEnabled())
						logger.info("AbstractSyncManager.downloadBookmarks() - no new beans at this time.");
				}
				if(showProgress)tickProgress();
				break;
			}
		}
		// Exactly one progress step is closed per call, whatever the response.
		if(showProgress)endProgress();
	}
	
/* //---------------------------------------------------------------------------//
   //- FastLink related methods.                                               -//
   //---------------------------------------------------------------------------//	
*/
	public static boolean downloadFastLinksDefault(int projID, Session session, Transaction transaction, Date date) {
		// Returns true however the download went; failures show up only in the usage log.
		downloadFastLinksOpt(projID, session, transaction, date, false);	
		return true;
	}
	
	public static void downloadFastLinksOpt(int projID, Session session, Transaction transaction, Date date, boolean logIndividually) {
		// Always runs with progress ticks on; logIndividually controls the per-sheet messages.
		downloadFastLinks(projID, session, transaction, date, logIndividually, true);	
	}
	
	/**
	 * Fetches the project's fastlinks (request type 13004), changed since date when one is given.
	 * Each one is written through FastLinkDao with the SYNC_LOCAL flag. On incremental runs the
	 * newest local fastlink modification date is stored under table key 17000. A server error is
	 * logged as 500-17000-errorCode.
	 */
	public static void downloadFastLinks(int projID, Session session, Transaction transaction, Date date, boolean logIndividually, boolean showProgress) {
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadFastLinks() - invoked.");
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("AbstractSyncManager.downloadFastLinks() - skipping.");
			return;
		}
		
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(13004);
		requestBean.setArgument(projID);
		// Without a date the request asks for every fastlink, and no marker is saved.
		if(date != null)requestBean.setLastSyncDate(date);
		
		if(showProgress)tickProgress();
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		
		if(showProgress)tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("DownloadManager.downloadFastLinks() - error occurred retrieving FastLinks.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				logUsage(500, 17000, errCode);
				break;
			}
			case 1: {
				ResponseFastLinkBean fastLinkBean = (ResponseFastLinkBean)responseBean;
				ArrayList<FtFastLinkBean> beans = fastLinkBean.getFastLinkBeanList();
				if(logger.isEnabledFor(Level.WARN))
					logger.warn("AbstractSyncManager.downloadFastLinks - returned [" + ((beans == null)?0:beans.size()) + "]");
				// if there are some beans, then run through the list and add them to the local database...
				if(showProgress)tickProgress();
			
				if((beans != null) && (beans.size() > 0)) {
					int beansSize = beans.size();
					int i = 0;
					int size = beans.size();
					for(FtFastLinkBean bean : beans) {
						try {										
							
							i++;
							final int index = i;
							SwingUtilities.invokeLater(new Runnable() {									
								public void run() {
									FastCatController.getMainFrame().onProjectTitle("Updating Fastlink " + index + " of " + size + ".");												
								}
							});
							
							// Every fastlink written here carries FastLinkDao.SYNC_LOCAL. Unlike
							// notes, a write failure goes straight to the catch, so the message
							// step is skipped for that fastlink.
							bean.setInSync(FastLinkDao.SYNC_LOCAL);
							FastLinkDao.writeBeanToDB(bean, session);							
							
							if(logIndividually) {	
								Object[] objs = {bean.getTitle()};									
								// Keyed by drawing number like the note messages, so a fastlink
								// and a note on the same sheet overwrite one entry.
								addMessage(DrawingDAO.findDrawingById((int)bean.getIdSheet()).getDrawingNumber(), MessageFormat.format("Downloaded fastlink [ {0} ].", objs), 2);
								ClientContext.fastLinkDownloaded(); 
							}
						}catch(Exception ex){
							if(logger.isEnabledFor(Level.ERROR))
								logger.error("AbstractSyncManager.downloadFastLinks() - Exception occurred persisting FastLinkBeans: ", ex);
							// Logged with 200 here, where the note step uses 400 for the same
							// outer failure.
							logUsage(200, 17000, (int)bean.getId());								
						}
					}	
					if(date != null) {
						if(beansSize > 0) { // only record this when beans were processed
							// The marker comes from the newest fastlink modification date stored
							// locally; a null result leaves the old marker in place.
							Date latest = FastLinkDao.getLastModifiedDateForProject(projID, session);
							if(logger.isEnabledFor(Level.WARN))
								logger.warn("AbstractSyncManager.downloadFastLinks - saving the last sync date as [" + latest + "]");
							if(latest != null) setSyncInfo(17000, projID, session, latest);
						}
					}
				}else{
					if(logger.isInfoEnabled())
						logger.info("AbstractSyncManager.downloadFastLinks() - no new beans at this time.");
				}
				if(showProgress)tickProgress();
				break;
			}
		}
		if(showProgress)endProgress();
	}
	
/* //---------------------------------------------------------------------------//
   //- As Built related methods.                                               -//
   //---------------------------------------------------------------------------//	
*/
	
	public static boolean downloadAsBuiltsSince(int projID, Session session, Transaction transaction, Date date) {
		// Incremental markup download without per-sheet messages; always returns true.
		downloadAsBuiltsOpt(projID, session, transaction, date, false);
		return true;
	}		
	
	public static void downloadAsBuiltsOpt(int projID, Session session, Transaction transaction, Date date, boolean isBatch) {
		// Always runs with progress ticks on; isBatch controls the per-sheet messages.
		downloadAsBuilts(projID, session, transaction, date, isBatch, true);
	}
	
	/**
	 * Fetches the project's markups (request type 6016), changed since date when one is given.
	 * Each markup is saved through MarkupDAO.saveLocalBean with flag 1. On incremental runs the
	 * latest revision date is stored under table key 9000. Here isBatch, not a logging flag,
	 * enables the per-sheet messages.
	 */
	public static void downloadAsBuilts(int projID, Session session, Transaction transaction, Date date, boolean isBatch, boolean doTicks) {
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadAsBuilts() - invoked, with date = [" + date + "].");
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("AbstractSyncManager.downloadAsBuilts() - skipping.");
			return;
		}
		
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(6016);
		requestBean.setArgument(projID);
		if(date != null)requestBean.setLastSyncDate(date);
		
		if(doTicks)tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		if(doTicks)tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("AbstractSyncManager.downloadAsBuilts() - error occurred reteiving As Builts.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				logUsage(500, 9000, errCode);
				break;
			}
			case 1: {
				ResponseMarkupBean markupBean = (ResponseMarkupBean)responseBean;
				ArrayList<FtMarkupBean> beans = markupBean.getMarkupList();
				if(logger.isEnabledFor(Level.WARN))
					logger.warn("AbstractSyncManager.downloadAsBuilts  - returned [" + ((beans == null)?0:beans.size()) + "]");
				// if there are some beans, then run through the list and add them to the local database...
				if(doTicks)tickProgress();
				if((beans != null) && (beans.size() > 0)) {
					int beansSize = beans.size();
					int i = 0;
					int size = beans.size();
					for(FtMarkupBean bean : beans) {
						try {															
							
							i++;
							final int index = i;
							SwingUtilities.invokeLater(new Runnable() {									
								public void run() {
									FastCatController.getMainFrame().onProjectTitle("Updating Markup " + index + " of " + size + ".");												
								}
							});				
							// A save failure throws into the catch below, skipping this markup's
							// message and logging 200-9000-id.
							MarkupDAO.saveLocalBean(bean, session, transaction, 1);
							
							if(isBatch) {	
								Object[] objs = {bean.getTitle()};									
								// Keyed by the sheet's drawing number, so markup messages share
								// entries with notes and fastlinks on the same sheet.
								addMessage(DrawingDAO.findDrawingById((int)bean.getIdSheet()).getDrawingNumber(), MessageFormat.format("Downloaded markup [ {0} ].", objs), 2);
								ClientContext.markupDownloaded(); 
							}
						}catch(Exception ex){
							if(logger.isEnabledFor(Level.ERROR))
								logger.error("AbstractSyncManager.downloadAsBuilts() - Exception occurred persisting markups: ", ex);
							logUsage(200, 9000, (int)bean.getId());
						}
					}
					if(date != null) {
						if(beansSize > 0) { // only record this when beans were processed
							// The marker comes from MarkupDAO's latest revision date, where the
							// other steps use a last-modified date.
							Date latest = MarkupDAO.getLatestRevisionDate(projID, session);
							if(logger.isEnabledFor(Level.WARN))
								logger.warn("AbstractSyncManager.downloadAsBuilts  - saving the last sync date as [" + latest + "]");
							if(latest != null) setSyncInfo(9000, projID, session, latest);
						}
					}
					// Unlike the note and fastlink steps, this closing tick runs only when beans
					// came back.
					if(doTicks)tickProgress();
				}else{
					if(logger.isInfoEnabled())
						logger.info("AbstractSyncManager.downloadAsBuilts() - no new beans at this time.");
				}
				break;
			}
		}
		if(doTicks)endProgress();
	}
	
	
/* //---------------------------------------------------------------------------//
   //- SNAPSHOT RELATED METHODS.                                               -//
   //---------------------------------------------------------------------------//
*/

	public static boolean downloadSnapshotMetaDataDefault(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction) {
		// Full snapshot metadata download: the null date requests every snapshot and saves no
		// marker.
		downloadSnapshotMetaDataOpt(projID, session, transaction, null, false);
		return true;
	}
	
	public static void downloadSnapshotMetaDataOpt(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction, Date date, boolean isBatch) {
		// Always runs with progress ticks on; isBatch is passed through but this step adds no
		// messages.
		downloadSnapshotMetaData(projID, session, transaction, date, isBatch, true);		
	}
	
	/**
	 * Fetches snapshot metadata (request type 6015). Each snapshot is given its expected local
	 * image path and sync flag 1 and written through SnapshotDAO. The image files themselves are
	 * fetched later by downloadIndividualSnapshotImages. Incremental runs store the newest local
	 * snapshot modification date under table key 11000.
	 */
	public static void downloadSnapshotMetaData(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction, Date date, boolean isBatch, boolean doTicks) {
		if(logger.isInfoEnabled()){
			logger.info("DownloadManager.downloadSnapshotMetaData() - invoked.");
		}
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("DownloadManager.downloadSnapshotMetaData() - skipping.");
			return;
		}
		
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(6015);
		requestBean.setArgument(projID);
		if(date != null)requestBean.setLastSyncDate(date);
		
		if(doTicks)tickProgress();
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		
		if(doTicks)tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("DownloadManager.downloadSnapshotMetaData() - error occurred retrieving SnapshotBeans.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				logUsage(500, 11000, errCode);
				break;
			}
			case 1: {
				ResponseSnapshotBean snapshotBean = (ResponseSnapshotBean)responseBean;
				ArrayList<FtSnapshotBean> beans = snapshotBean.getSnapshotList();
				if(logger.isEnabledFor(Level.WARN))
					logger.warn("AbstractSyncManager.downloadSnapshotMetaData - returned [" + ((beans == null)?0:beans.size()) + "]");
				// if there are some beans, then run through the list and add them to the local database...
				if(doTicks)tickProgress();
				if((beans != null) && (beans.size() > 0)) {					
					int i = 0;
					int size = beans.size();
					int numSucceeded = 0;
					for(FtSnapshotBean bean : beans) {
						try {							
							// Incremented before the write, so it counts every bean tried, failed
							// or not. With any non-empty list, the marker check below therefore
							// passes.
							numSucceeded++;
							i++;
							
							final int index = i;
							SwingUtilities.invokeLater(new Runnable() {									
								public void run() {
									FastCatController.getMainFrame().onProjectTitle("Updating Snapshot " + index + " of " + size + ".");												
								}
							});	
							// The path is built from the bean's own project id, the constant 400
							// and its id. The image step builds the same path with filePath and
							// compares it to this stored value.
							bean.setImagePath(FileStore.filePath((int)bean.getIdProj(), 400, (int)bean.getId()));
							bean.setInSync(1);
							SnapshotDAO.writeBeanToDB(bean, session);
						}catch(Exception ex){
							if(logger.isEnabledFor(Level.ERROR))
								logger.error("DownloadManager.downloadSnapshotMetaData() - Exception occurred persisting SnapshotBeans: ", ex);
							logUsage(200, 11000, (int)bean.getId());				
						}
					}	
					if(date != null) {
						if(numSucceeded > 0) { // only record this when beans were processed
							// The marker is read back from the local table, so it reflects what
							// was stored rather than the request time.
							Date latest = SnapshotDAO.getLastModifiedDateForProject(projID, session);
							if(logger.isInfoEnabled()) 
								logger.info("AbstractSyncManager.downloadSnapshotMetaData - saving the last sync date as [" + latest + "]");
							if(latest != null) setSyncInfo(11000, projID, session, latest);
						}						
					}
				}else{
					if(logger.isInfoEnabled())
						logger.info("AbstractSyncManager.downloadSnapshotMetaData() - no new beans at this time.");
				}
				if(doTicks)tickProgress();
				break;
			}
		}
		if(doTicks)endProgress();		
	}	
	
	public static boolean downloadIndividualSnapshotImagesDefault(int projID, ProgressPanel progressPanel, org.hibernate.Session session, org.hibernate.Transaction transaction) {
		// Downloads images without per-sheet messages but with progress ticks; always returns
		// true.
		downloadIndividualSnapshotImagesOpt(projID, progressPanel, session, transaction, false);
		return true;
	}
	
	public static void downloadIndividualSnapshotImagesOpt(int projID, ProgressPanel progressPanel, org.hibernate.Session session, org.hibernate.Transaction transaction, boolean isBatch) {
		// Progress is always on here; isBatch becomes logEach.
		downloadIndividualSnapshotImages(projID, progressPanel, session, transaction, isBatch, true);		
	}
	
	/**
	 * Downloads image files for the snapshots SnapshotDAO lists as lacking local images. Each file
	 * goes to the path built from the project id, 400 and the snapshot id, and each bean is merged
	 * with sync flag 1. logEach adds a per-sheet message, and logProgress drives the ticks plus
	 * one endProgress per downloaded snapshot.
	 */
	public static void downloadIndividualSnapshotImages(int projID, ProgressPanel progressPanel, org.hibernate.Session session, org.hibernate.Transaction transaction, boolean logEach, boolean logProgress) {
		if(logger.isInfoEnabled())
			logger.info("DownloadManager.downloadIndividualSnapshotImages() - invoked.");		 
		// The loop iterates this list directly, so it must be non-null.
		ArrayList<FtSnapshotBean> beans = SnapshotDAO.getSnapshotsWithoutLocalImages(projID, session);
		
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadIndividualSnapshotImages - [" + ((beans == null)?"0":beans.size()) + "]");
		
		// The project is read with the caller's session, before any self-managed session is
		// opened; its id builds each image path.
		ProjectBean projectBean = ProjectDao.getProject(projID, session, transaction);
		int count = 0;
		boolean selfManageSession = false;
		if(session == null)	{
			selfManageSession = true;
			session = SessionManager.openSession();
		}
		
		for(FtSnapshotBean bean : beans) {			
			try{		
				
				//check the file, see if it exists, skip if it does...
				if(bean.getImagePath() != null) {
					File snapshot = new File(bean.getImagePath());
					if(snapshot.exists()){
						continue;
					}													
				}			
				//fetch the file				
				String localSnapshotPath = FileStore.filePath(projectBean.getId(), 400, (int)bean.getId());
				if(bean.getImagePath() != null && bean.getImagePath().equals(localSnapshotPath)){							
					// nothing to download when the local file is already present
					File snapshotImage = new File(localSnapshotPath);
					if(snapshotImage.exists()) {
						count++;
						if(logger.isEnabledFor(Level.ERROR))
						logger.error(".downloadIndividualSnapshotImages() - nothing to download, moving to next bean in the list.");				
						continue;	// continue for loop!
					}	
				}
				if(bean.getImagePath() != null && bean.getImagePath().equals(localSnapshotPath)){							
					// let's make sure the file exists and if it does, let's save the snapshot bean and be on our way...
					File snapshotImage = new File(localSnapshotPath);
					if(snapshotImage.exists()) {
						bean.setImagePath(localSnapshotPath);
						SnapshotDAO.mergeSnapshotWithSync(bean, session, 1);
						count++;
						continue;	// continue for loop!
					}	
				}
				if(logProgress)tickProgress();
				
				// A null result is logged as 300-23000-id. The expected path is still stored and
				// merged below, so the bean may not be listed again.
				String image = FileStore.downloadFile(6018, (int)bean.getId(), localSnapshotPath);
				if(image == null) {
					logUsage(300, 23000, (int)bean.getId());
				}
				
				if(logProgress)tickProgress();
				
				// count includes this snapshot even when the download returned null.
				count++;
				
				// Same three-fragment panel text as the attachment loop, using the snapshot
				// resource keys.
				if(progressPanel != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(UIResources.getString("AbstractSyncManager.message.snapshots.downloaded01"));
					sb.append(" " + count + " ");
					sb.append(UIResources.getString("AbstractSyncManager.message.snapshots.downloaded02"));
					sb.append(" " + beans.size() + " ");
					sb.append(UIResources.getString("AbstractSyncManager.message.snapshots.downloaded03"));
					final StringBuilder builder = sb;
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							progressPanel.setMessage(builder.toString());
						}					
					});				
				}
				bean.setImagePath(localSnapshotPath);
				if(logProgress)tickProgress();
				
				// Merged with sync flag 1 after the path is set; a failure here is caught below
				// and logged as 400-23000-id.
				SnapshotDAO.mergeSnapshotWithSync(bean, session, 1);
				
				if(logProgress)tickProgress();
				
				if(logEach) {
					Object[] objs = {bean.getTitle()};
					// Unlike the note and markup steps, the sheet lookup here uses the caller's
					// session.
					addMessage(DrawingDAO.findDrawingById((int)bean.getIdSheet(), session).getDrawingNumber(), MessageFormat.format("Downloaded snapshot, [ {0} ].", objs), 2);			
					ClientContext.snapshotDownloaded();
				}
				// One progress step is closed per snapshot that reached the download; skipped
				// snapshots close none.
				if(logProgress)endProgress();
			}catch(RuntimeException ex){
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("AbstractSyncManager.downloadIndividualSnapshotImages() - Exception occurred downloading individual sheet...");
				logUsage(400, 23000, (int)bean.getId());
			}
		}
		// Only a session opened by this method is closed.
		if(selfManageSession) SessionManager.closeSession();
	}
		
	public static boolean downloadAttachmentMetaDataDefault(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction) {
		// Full attachment metadata download with no message object; always returns true.
		downloadAttachmentMetaData(projID, session, transaction, null, null);
		return true;
	}
	
	/**
	 * Fetches attachment metadata (request type 6017). Each attachment is saved with its expected
	 * local path (constant 500) before any file exists; downloadIndividualAttachments later fills
	 * in the files. On incremental runs the newest attachment date is stored under table key
	 * 12000. Progress ticks and endProgress run unconditionally, with no flag to turn them off.
	 */
	public static void downloadAttachmentMetaData(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction, Date date, SyncMessage message) {
		if(logger.isInfoEnabled())
			logger.info("DownloadManager.downloadAttachmentMetaData() - invoked.");
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("DownloadManager.downloadAttachmentMetaData() - skipping.");
			return;
		}
		
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(6017);		
		requestBean.setArgument(projID);
		
		if(date != null)requestBean.setLastSyncDate(date);
		
		// Ticks run unconditionally here, unlike the earlier steps that take a flag.
		tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("DownloadManager.downloadAttachmentMetaData() - error occurred reteiving AttachmentBeans.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				logUsage(500, 12000, errCode);
				break;
			}
			case 1: {
				ResponseAttachmentBean attachmentBean = (ResponseAttachmentBean)responseBean;
				ArrayList<AttachmentBean> beans = attachmentBean.getAttachmentBeanList();
				tickProgress();
				// if there are some beans, then run through the list and add them to the local database...
				if((beans != null) && (beans.size() > 0)) {
					int size = beans.size();
										
					if(logger.isInfoEnabled())
						logger.info("AbstractSyncManager.downloadAttachmentMetaData() - [" + beans.size() + "] beans downloaded from the server");
					
					for(AttachmentBean bean : beans) {						
						try {
							// Storing this path before the file exists lets the attachment
							// download step match it against its own expected path.
							String localPath = FileStore.filePath(projID, 500, bean.getId());
							bean.setSnapshot_path(localPath);
							AttachmentDao.saveAttachment(bean, session, transaction);
							// The message is set after every successful save, always with the same
							// text built from the full list size. For example, 4 beans give "There
							// were [ 4 ] remote attachment(s) modified or added since last sync."
							// If every save fails, the message is left as it was.
							if(message != null) {
								message.setStatus(2);
								message.setMessage(MessageFormat.format("There were [ {0} ] remote attachment(s) modified or added since last sync.", Integer.valueOf(size)));
							}
						}catch(Exception ex){
							if(logger.isEnabledFor(Level.ERROR))
								logger.error("DownloadManager.downloadAttachmentMetaData() - Exception occurred persisting SnapshotBeans: ", ex);
							// A failed save is logged as 200-12000-id and the loop continues with
							// the next attachment.
							logUsage(200, 12000, bean.getId());
						}
					}	
					if(date != null) {
						if(size > 0) { // only record this when beans were processed
							// The marker is the newest local attachment modification date; a null
							// result keeps the old marker.
							Date latest = AttachmentDao.getLastModifiedDate(projID, session);
							if(logger.isInfoEnabled()){
								logger.info("AbstractSyncManager.downloadAttachmentMetaData() - saving the last sync date as [" + latest + "]");
							}
							if(latest != null) setSyncInfo(12000, projID, session, latest);
						}						
					}
				}
				tickProgress();
				break;
			}
		}
		// endProgress runs for every response type, including errors.
		endProgress();		
	}	
		
	public static boolean downloadFieldRequestsDefault(int projID, ProgressPanel progressPanel) {
		// Full field-request download with a self-opened session and no message object.
		return downloadFieldRequests(projID, progressPanel, null, null, null);
	}
	
	/**
	 * Requests the field requests changed since the given date (all of them when the date is null).
	 */
	public static boolean downloadFieldRequests(int projID, ProgressPanel progressPanel, Date date, SyncMessage message, org.hibernate.Session session) {
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("DownloadManager.downloadFieldRequests() - skipping.");
			return true;
		}
		// A session is opened only when the caller passes none, and only that one is closed before
		// returning.
		boolean manageSession = false;
		if(session == null) {
			manageSession = true;
			session = SessionManager.openSession();
		}
		showStatus("Downloading FRFIs... ");
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadFieldRequests() - date of last sync = [" + date + "]");
		
		boolean success = true;	
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(7004);
		requestBean.setArgument(projID);
		
		if(date != null)requestBean.setLastSyncDate(date);
		
		// The panel shows the list-fetch message on the Swing thread before the request is sent.
		if(progressPanel != null) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					progressPanel.setMessage(UIResources.getString("AbstractSyncManager.message.frfi.list"));
				}					
			});				
		}
		
		tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("DownloadManager.downloadFieldRequests() - error occurred reteiving drawing sets.");
				ErrorResponseBean eBean = (ErrorResponseBean)responseBean;
				// A type-0 response is logged as 500-13000-errorCode.
				logUsage(500, 13000, eBean.getErrorCode());
				success = false;
				break;
			}
			case 1: {
				ResponseFRFIBean frfiBean = (ResponseFRFIBean)responseBean;
				ArrayList<FieldRequestBean> beans = frfiBean.getFrfiBeanList();
				tickProgress();
				// if there are some beans, then run through the list and add them to the local database...
				if((beans != null) && (beans.size() > 0)) {
					int size = beans.size();
										
					if(logger.isInfoEnabled())
						logger.info("AbstractSyncManager.downloadFieldRequests() - [" + beans.size() + "] beans downloaded from the server");
					int i = 1;
					for(FieldRequestBean bean : beans) {						
						try {
							// Saved with a null transaction and sync flag 1; each failure is
							// logged as 200-13000-id and makes the result false.
							FieldRequestDao.saveFieldRequest(bean, session, null, 1);
							i++;
						}catch(Exception ex){
							if(logger.isEnabledFor(Level.ERROR))
								logger.error("DownloadManager.downloadFieldRequests() - Exception occurred persisting Fieldrequests: ", ex);
							logUsage(200, 13000, bean.getId());
							success = false;
						}
					}	
					// Set once after the loop, using the total returned count even when some saves
					// failed.
					if(message != null) {
						message.setStatus(2);
						message.setMessage(MessageFormat.format("There were [ {0} ] remote field requests(s) modified or added since last sync.", Integer.valueOf(size)));
					}
					if(date != null) {
						if(size > 0) { // only record this when beans were processed
							Date latest = FieldRequestDao.getLastModifiedDate(projID, session);
							if(logger.isInfoEnabled())
								logger.info("AbstractSyncManager.downloadFieldRequests() - saving the last sync date as [" + latest + "]");
							if(latest != null) setSyncInfo(13000, projID, session, latest);
						}						
					}
				}
				tickProgress();
				break;
			}
			// Any response type other than 0 or 1 makes the result false.
			default: {
				success = false;
				break;
			}
		}
		// endProgress runs for every outcome, and it runs before the self-opened session is
		// closed.
		endProgress();
		if(manageSession) {
			SessionManager.closeSession();
		}
		
		return success;
	}
	
	protected static void skipDownload(int projID, ProgressPanel progressPanel) {
	}
	
/* //---------------------------------------------------------------------------//
   //- Category and Document related methods.                                   //
   //---------------------------------------------------------------------------//
 */
	protected boolean synchronizeCategories(int projID) {
		// Fetches every category of the project (request type 12002, sent with no date). A
		// category is saved when it is missing locally or when its remote modification time is
		// later; a local copy that is newer or equal is kept. DAO calls get null sessions. Returns
		// false with status 1000 on a server error, or 18000 on any exception in the loop.
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.synchronizeCategories() - invoked.");
		showStatus("Synchronizing Document Categories.");
		
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(12002);
		requestBean.setArgument(projID);
		if(logger.isEnabledFor(Level.WARN))
			logger.warn("AbstractSyncManager.synchronizeCategories() - synchornize categories, no date sent");
		
		tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("AbstractSyncManager.synchronizeCategories() - error occurred reteiving drawing sets.");
				setStatusCode(1000);
				return false;
			}
			case 1: {
				ResponseCategoryBean categoryBean = (ResponseCategoryBean)responseBean;
				ArrayList<CategoryBean> beans = categoryBean.getBeanList();
				tickProgress();
				// if there are some beans, then run through the list and add them to the local database...
				try {
					// A null bean list throws into the catch, so it ends as status 18000 rather
					// than as success.
					for(CategoryBean bean : beans) {
						CategoryBean localBean = CategoryDao.findCategory(bean.getId(), null);
						if(localBean == null) {
							showStatus("Downloading Category : " + bean.getName());
							CategoryDao.saveCategory(bean, false, null, null);							
						}else{
							Date localBeansLastModified = localBean.getDate_last_modified();
							Date remoteBeansLastModified = bean.getDate_last_modified();
							// Times are compared to the millisecond. Local 1000 with remote 2000
							// saves the remote bean; local 3000 with remote 2000 saves nothing. A
							// null date on either side throws and stops the remaining categories
							// with 18000.
							if(localBeansLastModified.getTime() == remoteBeansLastModified.getTime()) {
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.synchronizeCategories() - same timestamp nothing to do.");
							}else if(localBeansLastModified.getTime() < remoteBeansLastModified.getTime()) {
								// the remote bean is the most up to date...
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.synchronizeCategories() - remote bean has newer timestamp.");
								showStatus("Updating Category : " + localBean.getName());
								CategoryDao.saveCategory(bean, false, null, null);
							}							
						}
					}
					tickProgress();
				}catch(Exception ex){
					if(logger.isEnabledFor(Level.ERROR))
						logger.error("AbstractSyncManager.synchronizeCategories() - Exception occurred persisting drawing sets: ", ex);
					setStatusCode(18000);
					// Both false returns leave before endProgress, so the step opened by the ticks
					// is not closed.
					return false;
				}
			}
		}
		// Type 1 and any unhandled response type both reach here and return true.
		endProgress();
		return true;
	}
	
	/**
	 * Fetches the full list of categories and compares it to the local list.
	 */
	protected static boolean downloadCategories(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction) {
		// Uses the same timestamp comparison as synchronizeCategories, but inside the caller's
		// session and transaction and with no progress calls. A server error stores the server's
		// own error code as the status, an exception stores 18000, and any other response type
		// returns false without setting a status.
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadCategories() - invoked.");	
		if(syncSkipped){
			if(logger.isInfoEnabled())
				logger.info("AbstractSyncManager.downloadCategories() - skipping.");	
			return true;
		}
		
		boolean success = true;
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(12002);
		requestBean.setArgument(projID);
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("AbstractSyncManager.downloadCategories() - error occurred reteiving drawing sets.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				setStatusCode(errCode);
				success = false;
				break;
			}
			case 1: {
				ResponseCategoryBean categoryBean = (ResponseCategoryBean)responseBean;
				ArrayList<CategoryBean> beans = categoryBean.getBeanList();
				// if there are some beans, then run through the list and add them to the local database...
				try {
					for(CategoryBean bean : beans) {
						CategoryBean localBean = CategoryDao.findCategory(bean.getId(), session);
						if(localBean == null) {
							// A new category is saved without a status line, while an update below
							// does show one.
							CategoryDao.saveCategory(bean, false, session, transaction);							
						}else{
							Date localBeansLastModified = localBean.getDate_last_modified();
							Date remoteBeansLastModified = bean.getDate_last_modified();
							if(localBeansLastModified.getTime() == remoteBeansLastModified.getTime()) {
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.downloadCategories() - same timestamp nothing to do.");
							}else if(localBeansLastModified.getTime() < remoteBeansLastModified.getTime()) {
								// the remote bean is the most up to date...
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.downloadCategories() - remote bean has newer timestamp.");
								showStatus("Updating Category : " + localBean.getName());
								CategoryDao.saveCategory(bean, false, session, transaction);
							}							
						}
					}
				}catch(Exception ex){
					if(logger.isEnabledFor(Level.ERROR))
						logger.error("AbstractSyncManager.downloadCategories() - Exception occurred persisting drawing sets: ", ex);
					setStatusCode(18000);
					success = false;
				}
				break;
			}
			default: {
				success = false;
				break;
			}
		}
		return success;
	}
	
	/**
	 * Fetches all documents (request type 12004, no date). New documents and those with a later
	 * remote modification time are saved, with null session and transaction. Each saved document
	 * gets a "Saved new Document." or "Updated Document." message keyed by its toString, unless
	 * its category is named Holding (compared case-insensitively). A server error stores its error
	 * code and a loop exception stores 19000; both return false without endProgress.
	 */
	protected boolean synchronizeDocuments(int projID) {
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.synchronizeDocuments() - invoked.");
		showStatus("Synchronizing Documents.");
		tickProgress();
		if(logger.isEnabledFor(Level.WARN))
			logger.warn("AbstractSyncManager.synchronizeDocuments() - synchornize documents, no date sent");
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(12004);
		requestBean.setArgument(projID);
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("VersionManager.synchronizeDocuments() - error occurred reteiving documents.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				setStatusCode(errCode);
				return false;
			}
			case 1: {
				ResponseDocumentBean sheetBean = (ResponseDocumentBean)responseBean;
				ArrayList<DocumentBean> beans = sheetBean.getBeanList();
				tickProgress();
				// if there are some beans, then run through the list and add them to the local database...
				try {			
					for(DocumentBean bean : beans) {
						DocumentBean localBean = DocumentDao.findDocument(bean.getId(), null);
						if(localBean == null) {
							showStatus("Downloading Document : " + bean.getName());
							DocumentDao.saveDocument(bean, false, null, null);	
							
							// The category lookup runs after the save. If the category is missing,
							// this throws into the catch and stops the remaining documents with
							// status 19000.
							CategoryBean category = CategoryDao.findCategory(bean.getCategoryId(), null);
							
							if(!category.getName().equalsIgnoreCase("Holding"))addMessage(bean.toString(), "Saved new Document.", 2);		
						}else{
							Date localBeansLastModified = localBean.getDate_last_modified();
							Date remoteBeansLastModified = bean.getDate_last_modified();
							if(localBeansLastModified.getTime() == remoteBeansLastModified.getTime()) {
								// same timestamp, nothing to do
							}else if(localBeansLastModified.getTime() < remoteBeansLastModified.getTime()) {
								// the remote bean is the most up to date...
								if(logger.isInfoEnabled())
									logger.info("VersionManager.synchronizeDocuments() - remote bean has newer timestamp.");
								DocumentDao.saveDocument(bean, false, null, null);
								CategoryBean category = CategoryDao.findCategory(bean.getCategoryId(), null);
								if(!category.getName().equalsIgnoreCase("Holding"))addMessage(bean.toString(), "Updated Document.", 2);			
							}							
						}
					}
					// After all documents, the controller's pending fastlink, if any, is flagged
					// SYNC_LOCAL when the controller has status text and SYNC_NONE otherwise.
					if(FastCatController.getStatusText() != null) {
						if(FastCatController.getPendingFastLink() != null) FastCatController.getPendingFastLink().setInSync(FastLinkDao.SYNC_LOCAL);
					}else{
						if(FastCatController.getPendingFastLink() != null) FastCatController.getPendingFastLink().setInSync(FastLinkDao.SYNC_NONE);
					}
					tickProgress();
				}catch(Exception ex){
					if(logger.isEnabledFor(Level.ERROR)){
						logger.error("VersionManager.synchronizeDocuments() - Exception occurred persisting drawing sets: ", ex);
					}
					setStatusCode(19000);
					return false;
				}
			}
		}
		endProgress();
		return true;
	}
	
	/**
	 * Fetches the full list of documents and compares it to the local list.
	 */
	protected static boolean downloadDocumentMetaData(int projID, org.hibernate.Session session, org.hibernate.Transaction transaction) {
		// Uses the same timestamp comparison as synchronizeDocuments, but inside the caller's
		// session and transaction, with no messages and no progress calls. Status is the server's
		// error code on type 0 and 19000 on any loop exception; any other response type returns
		// false.
		if(logger.isInfoEnabled())
			logger.info("AbstractSyncManager.downloadDocumentMetaData() - invoked.");
		if(syncSkipped) {
			if(logger.isInfoEnabled())
				logger.info("AbstractSyncManager.downloadDocumentMetaData() - skipping.");
			return true;
		}
		boolean success = true;
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(12004);
		requestBean.setArgument(projID);
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("AbstractSyncManager.downloadDocumentMetaData() - error occurred reteiving documents.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				setStatusCode(errCode);
				success = false;
				break;
			}
			case 1: {
				ResponseDocumentBean sheetBean = (ResponseDocumentBean)responseBean;
				ArrayList<DocumentBean> beans = sheetBean.getBeanList();
				
				// if there are some beans, then run through the list and add them to the local database...
				try {			
					for(DocumentBean bean : beans) {
						DocumentBean localBean = DocumentDao.findDocument(bean.getId(), session);
						if(localBean == null) {
							DocumentDao.saveDocument(bean, false, session, transaction);							
						}else{
							Date localBeansLastModified = localBean.getDate_last_modified();
							Date remoteBeansLastModified = bean.getDate_last_modified();
							if(localBeansLastModified.getTime() == remoteBeansLastModified.getTime()) {
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.downloadDocumentMetaData() - same timestamp nothing to do.");
							}else if(localBeansLastModified.getTime() < remoteBeansLastModified.getTime()) {
								// the remote bean is the most up to date...
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.downloadDocumentMetaData() - remote bean has newer timestamp.");
								DocumentDao.saveDocument(bean, false, session, transaction);
							}							
						}
					}
				}catch(Exception ex){
					if(logger.isEnabledFor(Level.ERROR))
						logger.error("AbstractSyncManager.downloadDocumentMetaData() - Exception occurred persisting drawing sets: ", ex);
					setStatusCode(19000);
					success = false;
				}
				break;
			}
			default: {
				success = false;
				break;
			}
		}
		return success;
	}
	
	/**
	 * Fetches every document revision (request type 12006, no date). For a new revision, the file
	 * is downloaded to the path buildDocumentPath gives and the revision is saved. For a revision
	 * with a later remote time, the existing local file is moved to that path instead of being
	 * downloaded again. Nothing is returned; failures go to the usage log under 20000 or 22000.
	 */
	protected void synchronizeDocumentRevisions(int projID) {
		if(logger.isInfoEnabled())
			logger.info("VersionManager.synchronizeDocumentsRevisions() - invoked.\n\n\n-----------------> Document Revisions <-----------------\n\n\n");
		showStatus("Synchronizing Documents.");
		
		// Read once with no session; every revision path is built from this project's id, so a
		// null project fails each revision inside its own catch.
		ProjectBean projectBean = ProjectDao.getProject(projID, null, null);
		
		tickProgress();
		RequestGeneralInitBean requestBean = new RequestGeneralInitBean();
		requestBean.setRequestType(12006);
		requestBean.setArgument(projID);
		
		if(logger.isEnabledFor(Level.WARN))
			logger.warn("VersionManager.synchronizeDocumentsRevisions() - synchornize doc revisions, no date sent");
		
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
		tickProgress();
		
		switch(responseBean.getResponseType()) {
			case 0: {
				if(logger.isEnabledFor(Level.ERROR))
					logger.error("VersionManager.synchronizeDocumentsRevisions() - error occurred reteiving documents.");
				int errCode = ((ErrorResponseBean)responseBean).getErrorCode();
				logUsage(500, 20000, errCode);
				break;
			}
			case 1: {
				ResponseDocumentRevisionBean docBean = (ResponseDocumentRevisionBean)responseBean;
				ArrayList<DocumentRevisionBean> beans = docBean.getBeanList();
				if(logger.isInfoEnabled())
					logger.info("AbstractSyncManager.synchronizeDocumentsRevisions - query returned [" + ((beans == null)?"0":beans.size()) + "] beans.");
				tickProgress();
				// if there are some beans, then run through the list and add them to the local database...
				
				for(DocumentRevisionBean bean : (null == beans) ? new ArrayList<DocumentRevisionBean>() : beans) {
					if(logger.isInfoEnabled()){
						logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ---> interating on doc rev beanID = [" + bean.getId() + "]");
					}
					try {		
						DocumentRevisionBean localBean = DocumentRevisionDao.findRevision(bean.getId(), null);
						if(localBean == null) {
							logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ------> local bean is null.. must be new!");
							// The parent document must already exist locally, so the document step
							// has to store it first. If it is missing, the name lookup throws and
							// the revision is logged as 400-20000-id.
							DocumentBean db = DocumentDao.findDocument(bean.getDocumentId(), null);							
							String downloadTracker = "Downloading Document Revision for doc: " + db.getName();
							if(logger.isInfoEnabled()){
								logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ---------> [" + downloadTracker + "]");
							}
							showStatus(downloadTracker);
							// Closing the current step and ticking before each new revision's
							// download lets every downloaded revision show as a separate progress
							// step.
							endProgress();
							tickProgress();
							
							// The path is built from the project id, the constant 300, the
							// revision id, false and the server-side full path.
							String fullPathForRemoteBean = FileStore.buildDocumentPath(projectBean.getId(), 300, bean.getId(), false, bean.getFullpath());
														
							logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ---------> downloading bean to go here - [" + fullPathForRemoteBean + "]");
							String drawing = FileStore.downloadFile(11011, bean.getId(), fullPathForRemoteBean);
							tickProgress();
							// A null result is logged as 300-22000-id, and the revision is still
							// saved with the new path.
							if(drawing == null){
								logger.error("AbstractSyncManager.synchronizeDocumentsRevisions ---------> File requested returned null!");
								logUsage(300, 22000, bean.getId());
							}
							
							bean.setFullpath(fullPathForRemoteBean);
							DocumentRevisionDao.saveDocumentRevision(bean, null, null);	
							tickProgress();
							String documentDescription = DocumentDao.findDocument(bean.getDocumentId(), null).toString();							
							// Messages skip documents whose category is named Holding, the same
							// rule synchronizeDocuments uses; the message key is the document's
							// toString.
							if(!CategoryDao.findCategory(DocumentDao.findDocument(bean.getDocumentId(), null).getCategoryId(), null).getName().equalsIgnoreCase("Holding")){
								addMessage(documentDescription, "Saved Document Revision.", 2);
								ClientContext.documentRevisionDownloaded();
							}									
						}else{
							logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ------> local bean exists... checking timestamps");
							Date localBeansLastModified = localBean.getDate_last_modified();
							Date remoteBeansLastModified = bean.getDate_last_modified();
							if(localBeansLastModified.getTime() == remoteBeansLastModified.getTime()) {
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ---------> same timestamp nothing to do.");
							}else if(localBeansLastModified.getTime() < remoteBeansLastModified.getTime()) {
								// the remote bean is the most up to date...
								if(logger.isInfoEnabled())
									logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ---------> remote bean has newer timestamp.");								
								showStatus("Updating Document : " + DocumentDao.findDocument(bean.getDocumentId(), null).getName());
								
								String fullPathForLocalBean = localBean.getFullpath();
								String fullPathForRemoteBean = FileStore.buildDocumentPath(projectBean.getId(), 300, bean.getId(), false, bean.getFullpath());								
																															
								if(logger.isInfoEnabled()){
									logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ------------> fullPathForRemoteBean = [" + fullPathForRemoteBean + "]");
									logger.info("AbstractSyncManager.synchronizeDocumentsRevisions ------------> fullPathForLocalBean = [" + fullPathForLocalBean + "]");
								}
								
								// When the stored path differs from the new one, the existing file
								// is renamed rather than fetched. A failed rename is logged as
								// 300-20000-id and the save still goes ahead; a null stored path
								// skips the move.
								if(fullPathForLocalBean != null && !fullPathForLocalBean.equals(fullPathForRemoteBean)){
									// move the local file to the path of the remote revision
									if(!new File(fullPathForLocalBean).renameTo(new File(fullPathForRemoteBean))){
										if(logger.isEnabledFor(Level.ERROR))
											logger.error("VersionManager.synchronizeSheets() - ERROR - file was not moved properly.");
										logUsage(300, 20000, bean.getId());
										
									}																	
								}
								bean.setFullpath(fullPathForRemoteBean);
								
								// A save failure is logged as 400-22000-id without skipping the
								// message step below.
								try{
									DocumentRevisionDao.saveDocumentRevision(bean, null, null);
								}catch(Exception ex){
									logUsage(400, 22000, bean.getId());	
								}
								
								String documentDescription = DocumentDao.findDocument(bean.getDocumentId(), null).toString();		
								if(!CategoryDao.findCategory(DocumentDao.findDocument(bean.getDocumentId(), null).getCategoryId(), null).getName().equalsIgnoreCase("Holding")){
									addMessage(documentDescription, "Updated Document Revision.", 2);
									ClientContext.documentRevisionUpdated();
								}								
							}							
						}
					}catch(Exception ex){
						if(logger.isEnabledFor(Level.ERROR))
							logger.error("VersionManager.synchronizeDocumentsRevisions() - Exception occurred persisting drawing sets: ", ex);						
						logUsage(400, 20000, bean.getId());
					}					
				}				
			}
		}
		// Runs after any response, including errors.
		endProgress();
	}

	protected static void addMessage(String key, String message, int statusCode) {	
		// Adds or updates a message with no detail text.
		addMessageWithDetail(key, message, statusCode, null);
	}
	
	/**
	 * Updates an existing entry in place: a null message or detail keeps the earlier value, while
	 * the status is always replaced. For example, addMessage("A-101", "Downloaded note [ X ].", 2)
	 * followed by addMessage("A-101", "Downloaded fastlink [ Y ].", 2) leaves one entry with the
	 * fastlink text.
	 */
	protected static void addMessageWithDetail(String key, String message, int statusCode, String detail) {
		SyncMessage m = messages.get(key);
		if(m != null) {
			if(message != null)m.setMessage(message);
			m.setStatus(statusCode);
			if(detail != null)m.setDetail(detail);
		}else{
			SyncMessage newMessage = new SyncMessage();
			if(message != null)newMessage.setMessage(message);
			newMessage.setStatus(statusCode);
			if(detail != null)newMessage.setDetail(detail);
			messages.put(key, newMessage);
		}
	}
	
	/**
	 * Nothing here clears the code, so a value stays until the next setStatusCode, across later
	 * successful steps too.
	 */
	static public Integer getStatusCode() {
		return statusCode;
	}
	
	static public void setStatusCode(Integer code) {
		statusCode = code;
	}
}
