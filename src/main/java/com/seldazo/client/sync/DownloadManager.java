/*
 * Pulls a project's records and files from the server into the local database and project folders.
 * It also re-fetches local files that a scan finds missing, and renders an HTML report of what the
 * scan changed. downloadProject runs its numbered steps on a BackgroundTask in a fixed order. The
 * metadata steps share one Hibernate session and transaction, which is rolled back on the first
 * failure and committed after the field-request step; the later file steps run with a null
 * session. scanCurrentProject runs four scans that record entries through addMessage into the
 * inherited messages map and SyncCounters, then generateSyncReport turns them into HTML kept in
 * exportPath for the result panel. Static flags such as downloadOk, syncSkipped and
 * downloadInProgress are written by the background work and read by the AWT completion callback
 * and by isDownloadInProgress.
 */
package com.seldazo.client.sync;

import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.attachment.persist.dao.AttachmentTimestampDao;
import com.seldazo.client.sync.messages.SyncMessage;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.ui.ProgressView;
import com.seldazo.client.ui.panels.ScanResultPanel;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.client.ui.widgets.panels.SyncProgressPanel;
import com.seldazo.client.update.UpdateChecker;
import com.seldazo.common.util.net.ConnectivityChecker;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.util.ReportKeyComparator;
import com.seldazo.common.util.StringUtil;
import com.seldazo.common.util.TimeUtil;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.persistence.setup.DatabaseInitializer;
import com.seldazo.common.persistence.dao.CategoryDao;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.drawing.DocumentDao;
import com.seldazo.common.persistence.dao.DocumentRevisionDao;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.EditionDao;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.db.dao.FeatureDao;
import com.seldazo.common.db.dao.FeatureEditionDao;
import com.seldazo.common.drawing.FloorDao;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.ProjectDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.drawing.TradesDAO;
import com.seldazo.common.lock.ProjectLockManager;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.DocumentBean;
import com.seldazo.common.beans.persist.DocumentRevisionBean;
import com.seldazo.common.beans.persist.FloorBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.beans.persist.TradeBean;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseContactBean;
import com.seldazo.common.beans.response.ResponseDocumentRevisionBean;
import com.seldazo.common.beans.response.ResponseDrawingBean;
import com.seldazo.common.beans.response.ResponseDrawingSetBean;
import com.seldazo.common.beans.response.ResponseEditionBean;
import com.seldazo.common.beans.response.ResponseFeatureBean;
import com.seldazo.common.beans.response.ResponseFeatureEditionsBean;
import com.seldazo.common.beans.response.ResponseFloorBean;
import com.seldazo.common.beans.response.ResponseFtUserBean;
import com.seldazo.common.beans.response.ResponseProjectBean;
import com.seldazo.common.beans.response.ResponseTradeBean;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.resources.i18n.UIResources;
import com.seldazo.resources.utils.ThumbnailGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Downloads projects from the server and scans local project files.
 */
public class DownloadManager extends AbstractSyncManager {
	
	/**
	 * Shared by every static method here. Errors are logged under both info and error guards, so
	 * some error lines only appear when info logging is enabled.
	 */
	private static Logger logger = Logger.getLogger(DownloadManager.class);

	/**
	 * Set to true when downloadProject starts and cleared by any step that fails. The AWT callback
	 * reads it to choose between markComplete and markFailed on the progress panel.
	 */
	private static boolean downloadOk;
	/**
	 * Reset to false for each download and set to true only in the branch where the local
	 * directory setup step does not succeed.
	 */
	private static boolean downloadIncomplete;
	/**
	 * Name of the project handed to downloadProject. It is stored before the background task
	 * starts, so getProjectName and the progress panel title see it immediately.
	 */
	private static String projectName = null;
	
	/**
	 * True while the download background work runs. Every early return in the download steps
	 * clears it, and so does the AWT callback; isDownloadInProgress exposes it.
	 */
	private static boolean downloadInProgress = false;
	
	/**
	 * Captured in scanCurrentProject before the scan task starts, and printed as the "Scan
	 * Started" time in the report. generateSyncReport formats it without a null check.
	 */
	private static Date scanStartDate;
	/**
	 * Despite its name this holds the report HTML (or the error page text), not a file path.
	 * generateSyncReport sets it, runInAwt hands it to ScanResultPanel.setPath, and it is the text
	 * written by exportHTMLSyncReport.
	 */
	private static String exportPath;
	
	
	// =====================================
	// Constructor:
	
	private DownloadManager() {
		// static utility class.
	}
	
	
	// =====================================
	// Methods:
	
	public static void testNewServer() {
		
		// make sure edit mode off
		FastCatController.setMarkupEditing(false);
		
		// Times one FileStore.downloadFile call, using the same request type 15010 that the
		// drawing scan uses, and logs the elapsed time.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.testNewServer - invoked.");
		
		// Wall-clock start in milliseconds. TimeUtil.formatElapsed later formats the difference.
		long start = System.currentTimeMillis();
		
		FileStore.downloadFile(15010, 47088, "E:\tmp@-47088.tif");
		
		if(logger.isInfoEnabled()) logger.info("DownloadManager.testNewServer - received file in [" + TimeUtil.formatElapsed(System.currentTimeMillis() - start) + "]");
		
		// Ends the whole JVM right after the timing log, so this method never returns control to
		// its caller.
		System.exit(0);
	}
	
	/**
	 * Runs the first-run table load with dialogs on. With dialogs on,
	 * DatabaseInitializer.finishInitialization is not reached on success; only the info dialog is
	 * shown.
	 */
	public static void initUsersAndProjects() {
		initUsersAndProjectsForFirstRun(true);
	}
	
	
	/**
	 * Issues five server requests in sequence: projects, users, editions, features, and feature
	 * editions. Each one saves its list with a null session before the next request is sent. A
	 * type-0 response logs the error, optionally shows a dialog, and returns, leaving the lists
	 * already saved in place. Any response type other than 0 or 1 falls out of its switch with
	 * nothing saved, and the method moves on to the next request.
	 */
	public static void initUsersAndProjectsForFirstRun(boolean showDialogs) {
		
		if(logger.isInfoEnabled()) logger.info("DownloadManager.initUsersAndProjectsForFirstRun() - invoked.");
		
		// Ping to see if we have connectivity
		if(!ConnectivityChecker.isOnline()) {
			// With showDialogs false, every guard failure is a silent return, and
			// finishInitialization at the end is not called.
			if(showDialogs) {
				MessageDialogs.showError("An error occurred during the updating of the database tables due to the system not having a connection to the server.", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
			}
			return;		
		}
		
		
		//Make sure there isn't a pending update to install
		if(UpdateChecker.hasPendingUpdate()){
			if(showDialogs) {
				MessageDialogs.showError("An error occurred during the updating of the database tables due to a pending software update.", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
			}
			return;		
		}
		
		//clear out the pending flag and check it again
		UpdateChecker.clearPendingUpdate();
		
		//if this is still set, the tables cannot be reloaded
		if(UpdateChecker.hasPendingUpdate()){
			if(showDialogs) {
				// This dialog uses the title text as its message too, unlike the two guards above.
				MessageDialogs.showError("Database Tables Update Failed", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
			}
			return;		
		}
		
		// =================================
		// ======= Download Projects =======
		// =================================	
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		// A type-1 answer to request 1003 is read as a ResponseProjectBean. The same request type
		// is used again in populateProjectAndUserTables.
		request.setRequestType(1003);
		// Only the requests in this method pass the extra trailing true to sendRequest; the other
		// download methods use the three-argument form.
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
		// Only types 0 and 1 are handled. For any other type nothing is saved, and control
		// continues to the users request below.
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.initUsersAndProjectsForFirstRun() - error occurred reteiving all projects.");
				
				if(showDialogs) {
					MessageDialogs.showError("An error occurred during the updating of the database tables.  ", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
				}
				return;
			}
			case 1: {	
				ArrayList<ProjectBean> projectBeanList = ((ResponseProjectBean) response).getProjectBeanList();
				// The null session and transaction leave session handling to ProjectDao for this
				// save.
				ProjectDao.saveProjects(projectBeanList, null, null);
				break;
			}
		}	
		
		// ============================
		// ====== Download Users ======
		// ============================
		request = new RequestGeneralInitBean();
		// Request 5017 is answered with a ResponseFtUserBean whose user list is saved through
		// FtUserService with no session.
		request.setRequestType(5017);
		response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.initUsersAndProjectsForFirstRun() - error occurred reteiving all users.");
				
				if(showDialogs) {
					MessageDialogs.showError("An error occurred during the updating of the database tables.  ", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
				}
				return;
			}
			
			case 1: {
				ArrayList<FtUserBean> userbeanList = ((ResponseFtUserBean) response).getUserbeanList();
				FtUserService.saveUsers(userbeanList, null);
				break;
			}
		}
		
		// =================================
		// ======= Download Editions =======
		// =================================	
		request = new RequestGeneralInitBean();
		// Request 9003 is sent with no argument, and its type-1 answer is read as a
		// ResponseEditionBean list.
		request.setRequestType(9003);
		response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.initUsersAndProjectsForFirstRun() - error occurred reteiving all editions.");
				
				if(showDialogs) {
					MessageDialogs.showError("An error occurred during the updating of the database tables.  ", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
				}
				return;
			}
			case 1: {	
				ArrayList editionBeanList = ((ResponseEditionBean) response).getEditionBeanList();
				EditionDao.saveEditions(editionBeanList);
				break;
			}
		}
		
		// ================================
		// ==== Download All Features =====
		// ================================
		request = new RequestGeneralInitBean();
		// Request 9004 is sent with no argument, and its type-1 answer is read as a
		// ResponseFeatureBean.
		request.setRequestType(9004);
		response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
		switch(response.getResponseType()) {
		
			case 0: {		
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.initUsersAndProjectsForFirstRun() - error occurred reteiving all features.");
				
				if(showDialogs) {
					MessageDialogs.showError("An error occurred during the updating of the database tables.  ", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
				}
				return;
			}
			
			case 1: {
				ResponseFeatureBean responseFeatureBean = (ResponseFeatureBean) response;
				ArrayList featureBeanList = responseFeatureBean.getFetureBeanList();
				FeatureDao.saveFeatures(featureBeanList);
				break;
			}
		}
		
		// ================================
		// ==== Download All Features Editions =====
		// ================================
		request = new RequestGeneralInitBean();
		// Request 9005 is sent here without an argument. downloadFeatureEditionsForProject sends
		// the same type with a project id as its argument.
		request.setRequestType(9005);
		response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.initUsersAndProjectsForFirstRun() - error occurred reteiving all features.");
				
				if(showDialogs) {
					MessageDialogs.showError("An error occurred during the updating of the database tables.  ", "Database Tables Update Failed", JOptionPane.DEFAULT_OPTION);			
				}
				return;
			}
			
			case 1: {
				ResponseFeatureEditionsBean responseFeatureEditionBean = (ResponseFeatureEditionsBean) response;
				ArrayList beanList = responseFeatureEditionBean.getFetureEditionsBeanList();
				FeatureEditionDao.saveFeatureEditions(beanList);
				break;
			}
		}
	
		//All downloads completed successfully
		if(showDialogs) {
			// Reached only when all five switches ended without an early return. Only the
			// dialog-free path calls finishInitialization.
			MessageDialogs.showInfo("The database tables were successfully updated.", "Database Tables Successfully Updated", JOptionPane.DEFAULT_OPTION);	
		}else{
			DatabaseInitializer.finishInitialization();
		}
	}
	
	
	
	/**
	 * Scans the current project for missing local files and downloads them.
	 */
	public static void scanCurrentProject() {
		
		// Every ProjectFacade.getCurrentProjectId() call below reads the current project again, so
		// all four scans and the report use whatever project is current at the moment of each
		// call.
		if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanCurrentProject - scanning project with id = [" + ProjectFacade.getCurrentProjectId() + "]");
		
		// Show progress panel:
		final SyncProgressPanel progressPanel = new SyncProgressPanel(ProjectFacade.getCurrentProjectId());	
		
		// Setup param:
		scanStartDate = new Date(System.currentTimeMillis());
		
		// Initialize and execute background task:
		BackgroundTask task = new BackgroundTask() {
			
			// Execute Task:
			@Override
			protected void runInBackground() throws RuntimeException {

				// Display progress panel:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Panel changes are posted to the Swing event thread because
						// runInBackground runs off it. The panel is titled, reset, and shown with
						// the argument 4; the result panel later uses 1.
						progressPanel.setTitle(ProjectFacade.getProjectName());
						progressPanel.reset();
						FastCatController.getMainFrame().showPanel(progressPanel, 4, true);
					}
				});

				// Initialize sync report process:
				usageLog = null;
				// Clears the inherited report state so the report covers only this scan. usageLog
				// is nulled first, so the check below sends device history only if one of the
				// scans set it again through logUsage.
				messages = new HashMap<String, SyncMessage>();
				SyncCounters.reset();
				
				// Loaded up front so that the report header can print the project name.
				ProjectBean project = ProjectDao.getProject(ProjectFacade.getCurrentProjectId(), null, null);
				// The scans run in this order: drawings, documents, snapshots, attachments. The
				// panel advances once after each. The boolean each scan returns is ignored, and
				// the only return statement in each scan yields true.
				DownloadManager.scanDrawings(ProjectFacade.getCurrentProjectId(), progressPanel);	
				progressPanel.advance(true);
				DownloadManager.scanDocuments(ProjectFacade.getCurrentProjectId(), progressPanel);
				progressPanel.advance(true);
				DownloadManager.scanSnapshots(ProjectFacade.getCurrentProjectId(), progressPanel);
				progressPanel.advance(true);
				DownloadManager.scanAttachments(ProjectFacade.getCurrentProjectId(), progressPanel);
				progressPanel.advance(true);
				if(usageLog!=null){
					// Sent only when a scan recorded a usage entry, such as a failed or throwing
					// download.
					sendDeviceHistory(ProjectFacade.getCurrentProjectId(), true);
				}
				
				// Runs on the background thread and leaves its HTML in exportPath. runInAwt relies
				// on this having finished before it reads the field.
				DownloadManager.generateSyncReport(project);
			}
			
			// Finish after Task:
			@Override
			protected void runInAwt() throws RuntimeException {
				// Builds the result view from exportPath. That field holds either the report HTML
				// or the error page text.
				ScanResultPanel panel = new ScanResultPanel(true);
				panel.setPath(exportPath);
				panel.showResults();
				FastCatController.getMainFrame().showPanel(panel, 1, true);
			}
		};
		
		// Execute task:
		task.execute();
	}
	
	/**
	 * Builds the HTML scan report for the given project.
	 */
	private static void generateSyncReport(ProjectBean project) {
			
		//Create a Simple date format
		SimpleDateFormat sdf = new SimpleDateFormat("MMMMM dd, yyyy hh:mm aaa"); 
		
		// Any Throwable raised while building or writing the report ends in
		// FastCatApplication.reportError, not in a partial report.
		try {
			
			// A non-null inherited cachedUpdateKey replaces the whole report with an error page
			// that contains the key text. That page is kept only in exportPath and is never
			// written to disk.
			if(cachedUpdateKey != null) {
				
				//If cached key, we were unable to persist the messages, so show the error
				StringBuilder bldr
					= new StringBuilder();
				bldr.append(
					"<b><h1 align=\"center\"><font face = \"arial\">An error occurred during the sync process.</font></h2></b><p>");
				bldr.append(
					"<h2 align=\"center\"><font face = \"arial\"> Please copy the following text into an email to Acme support: support@acme.example </font></h2><p>");
				bldr.append(
					"<h2 align=\"center\"><font face = \"arial\">We will try to resolve this as soon as possible. </font></h2><p>");
				bldr.append(
					"<h3 align=\"center\">============================[ begin copy ]============================<br>");
				// The key is appended as-is after the begin-copy marker, with no closing markup.
				bldr.append(cachedUpdateKey);	
				
				setExportPath(bldr.toString());
				
			    
			} else {		
			
				//Create the report header
				StringWriter sw = new StringWriter();
				// The header is written into a StringWriter, so the report lives in memory until
				// setExportPath stores it and exportHTMLSyncReport optionally saves it.
				BufferedWriter bw = new BufferedWriter(sw);
				bw.write("<b><h1 align=\"center\"><font face = \"arial\">ACME Project Scan Report</font></big></b>");
				bw.write("<table border=\"0\" align=\"center\"><tr>");
				bw.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Scan Started: ");
				// scanStartDate must already be set by scanCurrentProject. A null here would throw
				// inside format and be handled by the Throwable catch.
				bw.write(sdf.format(scanStartDate));
				bw.write("</font></b></p></td></tr>");
				bw.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Scan Completed: ");
				bw.write(sdf.format(new Date()));
				bw.write("</font></b></p></td></tr>");
				bw.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Project name:  ");
				bw.write(project.getName());
				bw.write("</font></p></b></td></tr>");
				bw.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Run By User: ");
				// The user id comes from the current.user system property, and the retrieved bean
				// is used without a null check.
				FtUserBean currentUser = FtUserService.retrieveUser(System.getProperty("current.user"));
				bw.write(currentUser.getUserFirstName() + " " + currentUser.getUserLastName());
				bw.write("</font></b></p></td></tr>");
				bw.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Machine: ");
				String machine;
				// A failed host lookup is logged and printed as "Unavailable" instead of aborting
				// the report.
				try {
					machine = InetAddress.getLocalHost().getHostName();	
				} catch (Exception e) {
					machine = null;
					logger.error("Error retrieving machine name.", e);
				}
				if(machine==null){
					bw.write("Unavailable");
				}else{
					bw.write(machine);
				}
				bw.write("</font></b></p></td></tr>");
				bw.write("</table>");
				bw.write("<br>");
		
				// The saved file goes to application.home/reports/<current project
				// name>/ScanReport<MMddyyyy_hh.mm.ss_aa>.htm. The time part uses a 12-hour clock
				// with an AM/PM marker.
				StringBuilder reportFilePath = new StringBuilder();
				reportFilePath.append(System.getProperty("application.home"));
				reportFilePath.append(File.separator);
				reportFilePath.append("reports");
				// Creates only the reports folder, one level, through mkdir. Its boolean result is
				// ignored, and the project folder under it is created later by
				// exportHTMLSyncReport.
				makeBaseReportsDir(reportFilePath.toString());
		
				reportFilePath.append(File.separator);
				// The folder is named from ProjectFacade.getProjectName(), while the header above
				// prints project.getName().
				reportFilePath.append(ProjectFacade.getProjectName());
				String reportDir = reportFilePath.toString();
		
				reportFilePath.append(File.separator);
				reportFilePath.append("ScanReport");
				reportFilePath.append(new SimpleDateFormat("MMddyyyy_hh.mm.ss_aa").format(new Date()));
				reportFilePath.append(".htm");
				
				// The path is printed in both branches below. The file itself is written only when
				// there are messages.
				bw.write("<p align=\"center\"><font face = \"arial\">A copy of the report has been saved to:<br><b>" + reportFilePath.toString() + "</b></font></p>");
		
				Set keySet = messages.keySet();
		
				// With no messages the report says no changes were made, and no file is exported.
				if ((keySet == null) || (keySet.size() == 0)) {
					
					bw.write("<hr noshade=noshade SIZE=3 width=\"75%\"/>");
					bw.write("<p align=\"center\"><b><font face = \"arial\">The scan has been completed and no changes were made.</font></b></p>");
					bw.flush();
					setExportPath(sw.toString());
				}
				else {
					// The keys are copied into a list and sorted with ReportKeyComparator. The
					// letter grouping below relies on that order placing keys with the same first
					// character next to each other.
					ArrayList<String> keys = new ArrayList<String>();
					Iterator <String>iterator = keySet.iterator();
					while (iterator.hasNext()) {
						keys.add(iterator.next());
					}
					Collections.sort(keys, new ReportKeyComparator());
					ListIterator<String> syncItems = keys.listIterator();
		
					// The key "1" is never listed. When it sorts first, the opening heading letter
					// is taken from the second key instead.
					String firstKey = keys.get(0);
					char currentLetter;
					if (firstKey.equals("1")) {
						currentLetter = keys.get(1).charAt(0);
					} else
						currentLetter = firstKey.charAt(0);
		
					// Opens the table with a heading row for the first letter. The loop below adds
					// a new heading row each time the leading character changes.
					bw.write("<table border=\"0\" ><tr>");
					bw.write("<td><h1 align=\"center\"><font face = \"arial\">" + currentLetter + "</font></h1></td>");
					bw.write("<td><hr noshade=noshade SIZE=3 /></td></tr>");
		
					while (syncItems.hasNext()) {
						String keyString = syncItems.next();
						if (keyString.equals("1"))
							continue;
		
						char keyStringChar = keyString.charAt(0);
		
						// For example, the sorted keys A-101, A-102 and B-201 produce a heading A
						// with two entries, then a heading B with one.
						if (currentLetter != keyStringChar) {
							currentLetter = keyStringChar;
							bw.write("<td><h1 align=\"center\"><font face = \"arial\">" + currentLetter + "</font></h1></td>");
							bw.write("<td><hr noshade=noshade SIZE=3 /></td></tr>");
						}
		
						// Key String
						bw.write("<tr><td>&nbsp;</td>");
						bw.write("<td><h2 align=\"left\"><font face = \"arial\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + keyString + "</font></h2></td>"); //indent
						bw.write("</tr>");
		
						// Every detail string stored in the key's SyncMessage becomes one bullet
						// under that key.
						ListIterator<String> details = (messages.get(keyString)).getDetails().listIterator();
						bw.write("<tr><td>&nbsp;</td>");
						bw.write("<td><ul>");
						while (details.hasNext()) {
							String detail = details.next();
							bw.write("<li><font face = \"arial\">" + detail + "</font></li>");
						}
						bw.write("</ul></td></tr>");
					}
					bw.write("</table>");
		
					//If we have an error code, that means there was an error during the sync
					if(getStatusCode() != null) {
		
						bw.write("<br>");
						bw.write("<p><font color=#ff0000 face = \"arial\">An error occurred during the sync process. Please contact ACME support and mention error code [" + getStatusCode() + "].</font></p>");
					}
						
					bw.write("<br>");					
					bw.write("<br>");
					bw.write("<br>");					
					bw.write("<hr noshade=noshade SIZE=3 width=\"75%\"/>");
					//Print the counters with <hr> above and below
					bw.write(SyncCounters.getReport());
					bw.write("<hr noshade=noshade SIZE=3 width=\"75%\"/>");
					bw.write("<br>");
					bw.write("<br>");
					bw.write("<br>");			
					bw.write("<p><b><font face = \"arial\"> <u>NOTE:</u> The synchronization report lists only the items that are available to the user's current permission level.  Other items that are inaccessible to the current user may also have been added or updated at this time, but are not included in this report.</font></b></p>");
					
					bw.flush();
					setExportPath(sw.toString());		
					// exportPath was just set from the writer, so here the HTML is saved to
					// reportFilePath inside reportDir.
					if(exportPath !=null){
						exportHTMLSyncReport(exportPath, reportFilePath.toString(), reportDir);	
					}
				}
			}
		}catch (Throwable e) {
			// Any failure while building the report ends here, and the user is offered an error
			// report through FastCatApplication.reportError.
			if (logger.isInfoEnabled()) logger.error("VersionManager.generateReport - exceptioin to follow:", e);
			
			StringBuilder sb
				= new StringBuilder();
			
			sb.append("An error occured during the sync process.  Acme will have to be restarted to continue. " +
				"If you would like to report this error to the Acme Support Team, click the Report button below and " +
				"notification will be sent before exiting.");
			FastCatApplication.reportError(sb.toString());
		}
	}
	
	/**
	 * Returns true if the folder already exists or was created by a single mkdir call. Parent
	 * folders are not created, and the failure cases are logged and return false.
	 */
	private static boolean makeBaseReportsDir(String baseReportsDir) {
		
		if(logger.isInfoEnabled()) logger.info("VersionManager.makeBaseReportsDir -- invoked with path: " + baseReportsDir);
		
		try {
			
			// Make Base Reports Directory:
			File dir = new File(baseReportsDir);
			if (dir.exists()) return true;
			if (dir.mkdir()) return true;
			
			// Error occured:
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("VersionManager.makeBaseReportsDir() - Unable to make sync report directory:  "
					+ dir.getAbsolutePath());
			}
			return false;
		} catch (Exception ex) {
			logger.error("Error occurred in VersionManager.makeBaseReportsDir: " + ex);
			return false;
		}
	}
	
	/**
	 * Stores report or error text, not a filesystem path. The value is read by the scan result
	 * panel and by the export step.
	 */
	public static void setExportPath(String path){
		exportPath = path;
	}
	
	/**
	 * Export the HTML report created during the Sync process to a file in the "reports" directory of the project.
	 * @param filename
	 */
	private static void exportHTMLSyncReport(String htmlText, String filename, String reportDir) {
		

		// Creates reportDir with mkdir when it is missing and gives up if that fails. It then
		// writes htmlText to filename with FileWriter, which uses the platform default charset and
		// replaces any existing file. Errors are only logged.
		if(logger.isInfoEnabled()) logger.info("VersionManager.exportHTMLSyncReport -- invoked with path: " + filename);
		
		try {
			
			// Make Report Directory if needed:
			File dir = new File(reportDir);
			if (!dir.exists() && !dir.mkdir()) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error("VersionManager.exportHTMLSyncReport() - Unable to make sync report directory:  " + dir.getAbsolutePath());
				}
				return;
			} 
			
			FileWriter fileWriter = new FileWriter(filename);
			fileWriter.write(htmlText);
			fileWriter.close();
			
			logger.info("VersionManager.exportHTMLSyncReport -- completed: " + reportDir);
			
		}  catch (Exception ex) {
			logger.error("Error occurred in VersionManager.exportHTMLSyncReport: " + ex);
		}
	}
	

	
	
	/**
	 * Helper method used to build the Report messages 
	 * @param key String based on the drawing id or object name
	 * @param message The update message
	 * @param packetLevel the action type,  add, modify, delete.	
	 */
	protected static void addMessage(String key, String message, int packetLevel) {
		// Same as addMessageWithDetail with no detail, so an existing entry keeps its details and
		// only its message and status change.
		addMessageWithDetail(key, message, packetLevel, null);
	}
	
	/**
	 * Merges by key. A second call for a key that is already stored replaces its status, replaces
	 * the message only when the new one is non-null, and passes a non-null detail to setDetail. A
	 * new key gets a fresh SyncMessage. For example, two revisions of drawing A-101 downloaded in
	 * one scan yield a single report entry for A-101.
	 */
	protected static void addMessageWithDetail(String key, String message, int packetLevel, String detail) {
		
		SyncMessage val = messages.get(key);
	
		if (val != null) {
			
			if (message != null)
				val.setMessage(message);
			val.setStatus(packetLevel);
			
			if (detail != null)
				val.setDetail(detail);
		}
		else {	
			val = new SyncMessage();
					
			if (message != null)
				val.setMessage(message);
			val.setStatus(packetLevel);
			
			if (detail != null)
				val.setDetail(detail);
			
			// This is the same inherited static map as the unqualified messages read above.
			AbstractSyncManager.messages.put(key, val);
		}
	}
	
	
	/**
	 * Loads the project's attachments through AttachmentDao.retrieveSnapshotsForProject. For each
	 * one with a stored path whose file is missing, it downloads the file with request type 6019
	 * into the FileStore location built from projectId, 500 and the attachment id. Unlike the
	 * other scans, it adds no report message, only the counter.
	 */
	protected static boolean scanAttachments(final int projectId, final SyncProgressPanel progressPanel) {
		
		//Load the project's attachments
		final ArrayList<AttachmentBean> attachmentList = AttachmentDao.retrieveSnapshotsForProject(projectId, null);
		if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanAttachments - searching attachments for project... query returned [" + attachmentList.size() + "] attachments");
		
		if( attachmentList.size() > 0) {
			
			for( int i=0; i<attachmentList.size(); i++) {
				
				// For example, item 7 of 120 gives the status text "Checking attachment   7 of
				// 120. ", where the index is padded to the width of the count.
				final String message = buildCheckingMessage(i+1, attachmentList.size(), "attachment");
				
				// Posted to the event thread once per item. Status updates can pile up on that
				// queue while the loop keeps running.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						progressPanel.setStatus(message);						
					}
				});
				
				// Attachments with a null path are skipped entirely, so they are neither checked
				// nor downloaded.
				if(attachmentList.get(i).getSnapshot_path() != null ) {
					try {

						File file = new File(attachmentList.get(i).getSnapshot_path());
						
						if(!file.exists()) {
							if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanAttachments ---> missing snap [" + attachmentList.get(i).getSnapshot_path() + "]");
										
							// Build target path:
							String targetPath = FileStore.filePath(projectId, 500, attachmentList.get(i).getId());
							
							// Download attachment file:
							String pathResult = FileStore.downloadFile(6019, attachmentList.get(i).getId(), targetPath);
							
							// A null result from downloadFile is logged as usage code 300 with
							// 24000. A thrown exception is logged as 400 with the same 24000.
							if(pathResult == null) {
								// Record failure:
								logUsage(
									300, 
									24000, 
									attachmentList.get(i).getId());						
							} else {
								
								// On success the new path and the in-sync flag are stored and
								// saved immediately, one attachment per save.
								attachmentList.get(i).setSnapshot_path(targetPath);
								attachmentList.get(i).setInsync(1);
								SyncCounters.countAttachment();
								AttachmentDao.saveAttachment(attachmentList.get(i), (Session) null, (Transaction) null);						
							}
						}
					} catch (Exception ex) {
						
						// Record failure:
						logUsage(
								400, 
								24000, 
								attachmentList.get(i).getId());
					}	
				}
			}	
		}
		
		// Return success:
		return true;	
	}
	
	
	/**
	 * Same pattern as the attachment scan, for snapshots. Missing image files are fetched with
	 * request type 6018 into the FileStore location built from projectId, 400 and the snapshot id.
	 * The long id is narrowed to int for both the path and the request.
	 */
	protected static boolean scanSnapshots(final int projectId, final SyncProgressPanel progressPanel) {
		
		// Load the project's snapshots:
		ArrayList<FtSnapshotBean> snapshotList = SnapshotDAO.getSnapshotsForProjectNoSort(projectId, null);
		if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanSnapshots - searching snapshots for project... query returned [" + snapshotList.size() + "] snaps");
		
		if(snapshotList.size() > 0) {
			
			for(int i=0; i<snapshotList.size(); i++) {
				
				final String message = buildCheckingMessage(i+1, snapshotList.size(), "snapshot");
				
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						progressPanel.setStatus(message);						
					}
				});
				
				// Snapshots with no image path are not checked.
				if(snapshotList.get(i).getImagePath() != null ) {
					try {

						File file = new File(snapshotList.get(i).getImagePath());
						
						if(!file.exists()) {
							if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanSnapshots ---> missing snap [" + snapshotList.get(i).getTitle() + "]");
										
							final String message2 = "Downloading file = ["+snapshotList.get(i).getId()+"]";
							SwingUtilities.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									progressPanel.setStatus(message2);
								}
							});
							
							// Build target path:
							String targetPath = FileStore.filePath(projectId, 400, (int) snapshotList.get(i).getId());
							
							// Download snapshot:
							String pathResult = FileStore.downloadFile(6018, (int) snapshotList.get(i).getId(), targetPath);	
							
							// A null download result is logged as 300 with 23000. An exception
							// anywhere in this block is logged as 400 with 23000.
							if(pathResult == null) {							
								// Record failure:
								logUsage(
									300, 
									23000, 
									(int) snapshotList.get(i).getId());
								
							} else {
								
								// For example, a snapshot titled North Wall produces the entry
								// "Downloaded snapshot, [ North Wall ]." under the number of the
								// drawing that owns the sheet, with status 2.
								Object[] msgArgs = new Object[] { snapshotList.get(i).getTitle() };
								// The snapshot's sheet id is looked up as a drawing so that the
								// report groups the entry under that drawing's number.
								String drwNumber = DrawingDAO.findDrawingById((int)snapshotList.get(i).getIdSheet(), null).getDrawingNumber();
								addMessage(drwNumber, MessageFormat.format("Downloaded snapshot, [ {0} ].", msgArgs), 2);								
								SyncCounters.countSnapshot();
								
								snapshotList.get(i).setImagePath(targetPath);
								// The new path is stored through mergeSnapshotWithSync with the
								// flag 1.
								SnapshotDAO.mergeSnapshotWithSync(snapshotList.get(i), null, 1);
							}
						}
					} catch (Exception ex) {
						
						// Record failure:
						logUsage(
								400, 
								23000, 
								(int) snapshotList.get(i).getId());
					}	
				}
			}	
		}
		
		// Return success:
		return true;
	}
	
	
	/**
	 * Walks every document revision of the project. A revision whose stored file is missing is
	 * fetched with request type 11011 into the path from FileStore.buildDocumentPath with folder
	 * 300. The old full path is passed to that method along with the false flag.
	 */
	protected static boolean scanDocuments(final int projectId, final SyncProgressPanel progressPanel) {
		
		//Load the project's document revisions
		final ArrayList<DocumentRevisionBean> docList = DocumentRevisionDao.getDocumentRevisions(projectId, null, null);
		if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanDocuments - searching documents for project... query returned [" + docList.size() + "] docs");
				
		if(docList.size() > 0) {			
			for(int i=0; i<docList.size(); i++) {
				
				final String message = buildCheckingMessage(i+1, docList.size(), "document");
				
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						progressPanel.setStatus(message);						
					}
				});				
				
				// Revisions with a null full path are not checked.
				if(docList.get(i).getFullpath() != null ) {
					
					try {
						File file = new File(docList.get(i).getFullpath());
						if(!file.exists()) {
							if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanDocuments ---> missing doc = [" + docList.get(i).getFullpath() + "]");																						
							
							final String message2 = "Downloading file = ["+docList.get(i).getDocumentId()+"]";
							SwingUtilities.invokeLater(new Runnable() {								
								@Override
								public void run() {
									progressPanel.setStatus(message2);
								}
							});							
							
							// Build target path:
							String targetPath = FileStore.buildDocumentPath(projectId, 300, docList.get(i).getId(),false,docList.get(i).getFullpath());							
							
							// Download document:
							String pathResult = FileStore.downloadFile(11011, docList.get(i).getId(), targetPath);	
							
							// A null download result is logged as 300 with 22000. An exception is
							// logged as 400 with 20000.
							if(pathResult == null) {
								// Record failure:
								logUsage(
										300, 
										22000, 
										docList.get(i).getId());								
							} else {								
								// The parent document and its category are looked up only to
								// decide whether this download is reported.
								DocumentBean doc = DocumentDao.findDocument(docList.get(i).getDocumentId(), null);
								//We do not want to add holding documents
								if(!CategoryDao.findCategory(doc.getCategoryId(), null).getName().equalsIgnoreCase("Holding")){									
									// Documents whose category is named Holding (in any letter
									// case) get no report entry and are not counted. Their new
									// path is still saved below.
									addMessage(doc.getName(), "Saved Document Revision.", 2);
									SyncCounters.countDocument();									
								}
								
								docList.get(i).setFullpath(targetPath);
								DocumentRevisionDao.saveDocumentRevision(docList.get(i), null, null);
							}
						}
					} catch (Exception ex) {
						
						// Record failure:
						logUsage(
								400, 
								20000, 
								docList.get(i).getId());
					}			
				}
			}
		}		
		
		// Return success:
		return true;
	}
	
	
	/**
	 * Only drawings returned by findDrawingsOutsideSet that have at least one revision are
	 * examined. Each revision whose file is missing is fetched with request type 15010 into the
	 * FileStore location built from projectId, 100 and the revision id.
	 */
	protected static boolean scanDrawings(final int projectId, final SyncProgressPanel progressPanel) {
		
		final ArrayList<FtDrawingBean> drawingList = DrawingDAO.findDrawingsOutsideSet(projectId, null);
		if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanDrawings - searching drawing for project... query returned [" + drawingList.size() + "] drawings");
		
		if(drawingList.size() > 0) {
				
			for(int i=0; i<drawingList.size(); i++) {
				
				final String progressMsg = buildCheckingMessage(i+1, drawingList.size(), "drawing");
				
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						progressPanel.setStatus(progressMsg);						
					}
				});				
				
				// Set to true when any revision of this drawing downloads. Only then does the
				// drawing, with the revision changes made in memory below, go to
				// DrawingDAO.markInSync.
				boolean addedNewRev = false;
				
				//only drawings with revisions are checked
				if(drawingList.get(i).getRevisionList() != null && drawingList.get(i).getRevisionList().size() != 0) {							

					
					for(int j=0; j<drawingList.get(i).getRevisionList().size(); j++) {	
					
						try {
			
							File file = new File(drawingList.get(i).getRevisionList().get(j).getFullPath());
									
							if(!file.exists()) {
								if(logger.isEnabledFor(Level.WARN)) logger.warn("DownloadManager.scanDrawings ---> missing drawing [" + drawingList.get(i).getDrawingNumber() + "]");																						
								
								final String message2 = "Downloading file = ["+drawingList.get(i).getDrawingNumber()+"]";
								SwingUtilities.invokeLater(new Runnable() {									
									@Override
									public void run() {
										progressPanel.setStatus(message2);
									}
								});
								
								// Build target path:
								String targetPath = FileStore.filePath(projectId, 100, drawingList.get(i).getRevisionList().get(j).getId());								
								
								// Download image file:
								String pathResult = FileStore.downloadFile(15010, drawingList.get(i).getRevisionList().get(j).getId(), targetPath);
								
								// Failures are recorded as 300 (null result) or 400 (exception),
								// both with 21000, and the loop moves on to the next revision.
								if(pathResult == null) {
									
									// Record failure:
									logUsage(
											300, 
											21000,
											drawingList.get(i).getRevList().get(j).getId());
									
								} else {								
									
									//Record the download and generate a thumbnail for the first revision
									addMessage(drawingList.get(i).getDrawingNumber(), "Downloaded new drawing.", 2);
									SyncCounters.countDrawing();
									
									// A thumbnail is generated only for the revision with order 0,
									// using the path returned by buildThumbnailPath for the new
									// file.
									if(drawingList.get(i).getRevisionList().get(j).getRevOrder() == 0) {
										ThumbnailGenerator.generateSingleThumbnail(targetPath, drawingList.get(i).buildThumbnailPath(targetPath));
									}

									addedNewRev = true;
									drawingList.get(i).getRevisionList().get(j).setFullPath(targetPath);
									drawingList.get(i).getRevisionList().get(j).setInSync(1);																			
								}
							}	
						} catch (Exception ex) {
							
							if(logger.isInfoEnabled()) logger.error("SheetDAO.isProjectFullyThumbnailed - error searching for thumbnail... skipping over, ", ex);
							
							logUsage(
									400, 
									21000,
									drawingList.get(i).getRevList().get(j).getId());
						}		
					
					}

					if(addedNewRev) {
						drawingList.get(i).setInSync(1);
						DrawingDAO.markInSync(drawingList.get(i), null);
					}
				}			
			}		
		}	
		
		return true;	
	}
	
	
	/**
	 * Left-pads the index to the number of digits in the count so the status text keeps a constant
	 * width. For count 120, maxDigits is 3, and index 7 is passed to StringUtil.padLeft with width
	 * 3.
	 */
	private static String buildCheckingMessage(int index, int count, String message) {
		StringBuilder sb = new StringBuilder();
		int maxDigits = ("" + count).length();
		sb.append("Checking ");
		sb.append(message);
		sb.append(" ");
		sb.append(StringUtil.padLeft("" + index, maxDigits));
		sb.append(" of ");
		sb.append(count);
		sb.append(". ");
		return sb.toString();
	}

	
	
	
	/**
	 * Download the selected project and its associated floors, trades, and drawing sets.
	 */
	public static void downloadProject(final ProjectDetailsBean projectDetails, final ProgressView progressView) {
		
		// Steps 0 to 13 share the session opened below, and any failure among them rolls it back
		// and closes it. After the commit at step 13, steps 14 to 20 run with a null session, and
		// a failure there only sets the flags and returns.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadProject() - invoked.");
		
		// Setup param:
		projectName = projectDetails.getName();
		
		// Show progress panel:
		final SyncProgressPanel progressPanel = new SyncProgressPanel(projectDetails);
		
		// Reset flag variables:
		downloadOk = true;
		// These flags start each download clean. syncSkipped is inherited and is turned on below
		// when the project already has drawing sets.
		downloadIncomplete = false;
		syncSkipped = false;
		
		// Initialize background task:
		BackgroundTask task = new BackgroundTask() {
		
			// Execute download work:
			@Override
			protected void runInBackground() throws RuntimeException {
				// Set on the worker thread. Every return path below, and runInAwt, clears it
				// again.
				downloadInProgress = true;

				// Check whether drawing sets already exist for the project:
				if(DrawingSetDAO.getDrawingSets(projectDetails.getId()) != null) {
					
					//if so, there must have been an error with the images downloaded last time so don't download the project metadata
					if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadProject.doWorkOutsideAWT() - Project made it through the first transaction... there must have been an error with the image downloads");
					syncSkipped = true;
				}

				// This one transaction covers every metadata step up to step 13, so those saves
				// become visible together only at the commit.
				Session session = SessionManager.openSession();
				Transaction tx = session.beginTransaction();

				// Loaded inside the transaction. Its id is used later by steps 19 and 20.
				final ProjectBean projectBean = ProjectDao.getProject(projectDetails.getId(), session, tx);
				
				// Display progress panel:
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						progressPanel.setTitle(projectName);
						progressPanel.reset();
						// The panel is added to the caller's ProgressView, whereas the scan shows
						// its panel on the main frame.
						progressView.addPanel(progressPanel);
					}

				});

				/*
				 * (0) Setup local directory structure:
				 */
				if(setupLocalDirectoryStructure(projectDetails.getId(), session, tx)) {
					// The lock is set only after directory setup. The clearProjectLock call
					// appears only in the thumbnail success branch at the end.
					ProjectLockManager.setProjectLock(projectDetails.getId());

					// Advance progress after each step finishes:
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							progressPanel.advance(true);
						}
					});
					
					/*
					 * (1) Download floors:
					 */
					if(downloadFloors(projectDetails.getId(), session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);							
							}
						});
						
					} else {
						// This failure branch is repeated for every transactional step: mark the
						// download failed, roll back everything saved so far in this transaction,
						// close the session, clear the in-progress flag, and return. runInAwt then
						// marks the panel failed.
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}

					/*
					 * (2) Download trades:
					 */
					if(downloadTrades(projectDetails.getId(), session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);							
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}

					/*
					 * (2.5) Download contacts:
					 */
					if(downloadContacts(projectDetails.getId(), session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);							
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (3) Download drawing sets:
					 */
					if(downloadDrawingSets(projectDetails.getId(), session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);							
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (4) Download categories:
					 */
					if(downloadCategories(projectDetails.getId(), session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);							
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (5) Download Document Meta-data:
					 */
					if(downloadDocumentMetaData(projectDetails.getId(), session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);							
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (6) Download Document Revision Meta-data:
					 */
					if(downloadDocumentRevisionMetaData(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
								progressPanel.setStatus("");
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					
					/*
					 * (7) Download asbuilts:
					 */
					if(downloadAsBuiltsSince(projectDetails.getId(), session, tx, null)) {
						
						// After markups download, the latest markup revision date is stored
						// through setSyncInfo under 9000. A null date records nothing.
						Date dt = MarkupDAO.getLatestRevisionDate(projectDetails.getId(), session);
						if(dt != null) setSyncInfo(9000, projectDetails.getId(), session, dt);
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (8) Download project details:
					 */
					if(downloadProjectDetails(projectDetails.getId(), session, tx)) {
						
						// The project details step, which downloads bookmarks, is followed by
						// storing the latest note modification date under 10000 when that date
						// exists.
						Date ndt = NoteDao.getLastModifiedDateForProject(projectDetails.getId(), session);
						if(ndt != null) setSyncInfo(10000, projectDetails.getId(), session, ndt);
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();		
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}

					/*
					 * (9) Download drawings:
					 */
					if(downloadDrawings(projectDetails.getId(), session, tx)) {
						// After the fast links download, the latest fast link modification date is
						// stored under 17000 when present.
						Date ldt = FastLinkDao.getLastModifiedDateForProject(projectDetails.getId(), session);
						if(ldt != null) setSyncInfo(17000, projectDetails.getId(), session, ldt);
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (10) Download snapshot Meta-data:
					 */
					if(downloadSnapshotMetaDataDefault(projectDetails.getId(), session, tx)) {
						
						// The latest snapshot modification date is stored under 11000 when
						// present.
						Date lsdt = SnapshotDAO.getLastModifiedDateForProject(projectDetails.getId(), session);
						if(lsdt != null) setSyncInfo(11000, projectDetails.getId(), session, lsdt);
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (11) Download attachment Meta-data:
					 */
					if(downloadAttachmentMetaDataDefault(projectDetails.getId(), session, tx)) {
						
						// The latest attachment modification date is stored under 12000 when
						// present.
						Date ladt = AttachmentDao.getLastModifiedDate(projectDetails.getId(), session);
						if(ladt != null) setSyncInfo(12000, projectDetails.getId(), session, ladt);
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (12) Download entire sheet list:
					 */
					if(downloadSheetList(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
								progressPanel.setStatus("");
							}
						});
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
								progressPanel.setStatus("");
							}
						});
						
						
					} else {
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (13) Download attachments:
					 */
					if(downloadFieldRequests(projectDetails.getId(), progressPanel, null, null, session)) {
						// Advance progress after each step finishes:						
						Date ldt = AttachmentTimestampDao.getLastModifiedDateForProject(projectDetails.getId(), session);
						if(ldt != null) setSyncInfo(13000, projectDetails.getId(), session, ldt);
						
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
								progressPanel.setStatus("");
							}
						});
						
						//Commit the first transaction, we can continue without having everything downloaded
						tx.commit();
						SessionManager.closeSession();
						// the remaining steps run without a session or transaction
						session = null;
						tx = null;
						
					} else {						
						downloadOk = false;
						tx.rollback();
						SessionManager.closeSession();
						downloadInProgress = false;
						return;
					}
					
					
					
					/*
					 * (14) Download individual sheets:
					 */
					if(downloadIndividualSheets(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						// These failure branches have no transaction to roll back. They only mark
						// the download failed and clear the in-progress flag.
						downloadOk = false;
						downloadInProgress = false;
						return;
					}
					
					
					/*
					 * (15) Download individual snapshot images:
					 */
					if(downloadIndividualSnapshotImagesDefault(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						downloadOk = false;
						downloadInProgress = false;
						return;
					}
					
					
					/*
					 * (16) Download individual attachments:
					 */
					if(downloadIndividualAttachments(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						downloadOk = false;
						downloadInProgress = false;
						return;
					}
					
					
					/*
					 * (17) Download individual documents:
					 */
					if(downloadIndividualDocumentRevisions(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						downloadOk = false;
						downloadInProgress = false;
						return;
					}
					
					
					/*
					 * (18) Download individual sheet revisions:
					 */
					if(downloadIndividualSheetRevisions(projectDetails.getId(), progressPanel, session, tx)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {							
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
					} else {
						downloadOk = false;
						downloadInProgress = false;
						return;
					}
					
					/*
					 * (19) Download view pref features + editions:
					 */
					downloadFeatureEditionsForProject(projectBean.getId());								
						
					/*
					 * (20) Generate Thumbnails:
					 */
					if(ThumbnailGenerator.generateThumbnails(DrawingDAO.getProjectThumbnailIds(projectBean.getId(), session), progressPanel, session)) {
						
						// Advance progress after each step finishes:
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressPanel.advance(true);
							}
						});
						
						SessionManager.closeSession();
						ProjectLockManager.clearProjectLock(projectDetails.getId());				} else {
						downloadOk = false;
						downloadInProgress = false;
						return;
					}
					
					
				} else {
					
					// Set flags:
					downloadOk = false;
					downloadIncomplete = true;
					downloadInProgress = false;
				}
				
				
			}

			@Override
			protected void runInAwt() throws RuntimeException {
				
				// Runs on the event thread after the background work. It clears the flag again,
				// clears the frame's progress, and shows success or failure from downloadOk.
				downloadInProgress = false;
				FastCatController.getMainFrame().clearProgress();
				
				// Update progress panel:
				if (downloadOk) {
					progressPanel.markComplete();
				} else {
					progressPanel.markFailed();					
				}	
				
			}
		};
		
		// Execute background task:
		task.execute();
	}
	
	
	public static boolean downloadFeatureEditionsForProject(int projectId) {
		
		// Sends request 9005 with the project id and saves the returned feature editions with no
		// session. A type-0 answer copies the server's error code into the status code; a save
		// exception or any other response type sets 25000.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadFeatureEditionsForProject() - invoked for projectID = [" + projectId + "]");
		
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(9005);
		request.setArgument(projectId);
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadFeatureEditionsForProject() - error occurred reteiving all features.");
				
				// A type-0 response is expected to be an ErrorResponseBean. Its code becomes the
				// status code that the scan report prints.
				setStatusCode(((ErrorResponseBean) response).getErrorCode());	
				
				return false;
			}
			
			case 1: {
				try {
					ResponseFeatureEditionsBean responseFeatureEditionBean = (ResponseFeatureEditionsBean) response;
					ArrayList beanList = responseFeatureEditionBean.getFetureEditionsBeanList();
					FeatureEditionDao.saveFeatureEditions(beanList);
					return true;
				} catch(Exception ex) {
					setStatusCode(25000);
					return false;
				}
			}
			
			default : {
				setStatusCode(25000);
				return false;
			}
		}
	}
	

	
	/**
	 * Download all document revision meta-data for the given project id.
	 * 
	 * @param projectId The id of the project.
	 * @param session The session to use.
	 * @param transaction The transaction to use.
	 * 
	 * @return <code>true</code> if operation successful, <code>false</code> otherwise.
	 */
	protected static boolean downloadDocumentRevisionMetaData(int projectId, SyncProgressPanel progressPanel, Session session, Transaction transaction) {
		
		// Sends request 12006 with the project id. It saves the returned revisions through the
		// given session only; the transaction and progress panel arguments are not used.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadDocumentRevisionMetaData() - invoked.");
		
		// Check skip flag:
		if(syncSkipped) {
			if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadDocumentRevisionMetaData() - skipping.");
			return true;
		}
		
		// Return flag:
		boolean ok = true;
		
		// Build request:
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(12006);
		request.setArgument(projectId);
		
		//make the request
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);		
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadDocumentRevisionMetaData() - error occurred reteiving drawing sets." + response.toString());
				
				setStatusCode(((ErrorResponseBean) response).getErrorCode());
								
				ok = false;
				break;
			}
			
			case 1: {
				
				ResponseDocumentRevisionBean response2 = (ResponseDocumentRevisionBean) response;
				ArrayList<DocumentRevisionBean> beanList = response2.getBeanList();
				
				// A null bean list is logged as zero beans and still passed to
				// saveDocumentRevisions.
				if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadDocumentRevisionMetaData() - beanList contains = [" + (beanList == null ? 0 : beanList.size()) + "] beans.");

				try{
					DocumentRevisionDao.saveDocumentRevisions(beanList, session);
				} catch(Exception e){
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadDocumentRevisionMetaData() - Exception occurred persisting drawing sets: ", e);
					// Save failures map to status code 20000. A type-0 answer carries the server's
					// own code instead.
					setStatusCode(20000);
					ok = false;
				}
				break;
			}
			
			default: {
				ok = false;
				break;
			}
		}
		
		return ok;			
	}
	
	
	
	public static boolean downloadIndividualDocumentRevisions(int projectId, SyncProgressPanel progressPanel, Session session, Transaction transaction) {
		
		// Both lookups run with the caller's session, which may be null, before a session of this
		// method's own is opened.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadIndividualDocumentRevisions() - invoked.");
		//Go get the documents for this project
		ArrayList<DocumentRevisionBean> documentList = DocumentRevisionDao.getDocumentRevisions(projectId, session, transaction);
		ProjectBean project = ProjectDao.getProject(projectId, session, transaction);
		
		boolean newSession = false;
		if(session == null) {
			newSession = true;
			session = SessionManager.openSession();
		}
		
		int downloadedCount = 0;
		
		// For each revision, a file that already exists at its stored path is skipped without
		// counting. Otherwise the target path is computed, and the revision is counted, repointed
		// to an existing target file, or downloaded. The first failed download or RuntimeException
		// stops the method with 22000.
		for(DocumentRevisionBean dr : documentList) {
			
			try{
			
				if(dr.getFullpath() != null && new File(dr.getFullpath()).exists()) {
					continue;
				}
				
				String targetPath = FileStore.buildDocumentPath(project.getId(), 300, dr.getId(),false,dr.getFullpath());
				
				//If the paths are the same and the file exists, count it as downloaded
				if(targetPath != null && targetPath.equals(dr.getFullpath()) && new File(targetPath).exists()) {
					// downloadedCount counts only revisions handled by these branches, so the
					// progress text can show fewer than the list size even when nothing failed.
					downloadedCount++;
				}
				
				//Update the path in the database
				else if(targetPath != null && !targetPath.equals(dr.getFullpath()) && new File(targetPath).exists()) {
					// The file is already at the computed location, so only the stored path is
					// updated and saved. No download happens.
					dr.setFullpath(targetPath);
					
					StringBuilder sb = new StringBuilder();
					sb.append("Skipping download of");
					sb.append(" ");
					// The count is printed before it is incremented below. For example, the first
					// such revision in a list of 10 reports "Skipping download of 0 of 10
					// document(s)."
					sb.append(downloadedCount);
					sb.append(" ");
					sb.append("of");
					sb.append(" ");
					sb.append(documentList.size());
					sb.append(" ");
					sb.append("document(s).");		
					final StringBuilder message = sb;
					final SyncProgressPanel progressPanel2 = progressPanel;		
					SwingUtilities.invokeLater(new Runnable() {						
						@Override
						public void run() {
							progressPanel2.setStatus(message.toString());
						}
					});
					
					DocumentRevisionDao.saveDocumentRevision(dr, session, transaction);	
										
					downloadedCount++;
				}
				
				// Download the document file:
				else if(FileStore.downloadFile(11011, dr.getId(), targetPath) != null) {
					
					downloadedCount++;
					
					// Only the download branch checks progressPanel for null; the skip branch
					// above uses it unchecked.
					if(progressPanel != null) {
					
						StringBuilder sb = new StringBuilder();
						sb.append(UIResources.getString("DownloadManager.message.docs.rev.downloaded01"));
						sb.append(" ");
						sb.append(downloadedCount);
						sb.append(" ");
						sb.append(UIResources.getString("DownloadManager.message.docs.rev.downloaded02"));
						sb.append(" ");
						sb.append(documentList.size());
						sb.append(" ");
						sb.append(UIResources.getString("DownloadManager.message.docs.rev.downloaded03"));
						
						final StringBuilder message = sb;
						final SyncProgressPanel progressPanel2 = progressPanel;	
						SwingUtilities.invokeLater(new Runnable() {							
							@Override
							public void run() {
								progressPanel2.setStatus(message.toString());	
							}
						});
					}
					
					// The path is saved after the file has downloaded, so a failed download leaves
					// the stored path unchanged.
					dr.setFullpath(targetPath);
					DocumentRevisionDao.saveDocumentRevision(dr, session, transaction);	
					
				} else {
					setStatusCode(22000);
					return false;
				}
			}
			catch(RuntimeException e) {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadIndividualDocumentRevisions() - Exception occurred downloading individual sheet...", e);
				setStatusCode(22000);
				return false;
			}
			
		}
		
		// Only a session opened here is closed. A caller's session is left open for the caller.
		if(newSession) {
			SessionManager.closeSession();
		}
		
		return true;	
		
	}
	
	
	/**
	 * Ignores every argument and reports success.
	 */
	protected static boolean downloadStub(int projectId, SyncProgressPanel progressPanel, Session session, Transaction transaction) {
		return true;	
	}

	
	/**
	 * Sheet revisions are not downloaded individually; always returns <code>true</code>.
	 */
	public static boolean downloadIndividualSheetRevisions(int projectId, SyncProgressPanel progressPanel, Session session, Transaction transaction) {
		
		// Only logs, then reports success without contacting the server.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadIndividualSheetRevisions() - invoked.");
		
		return true;
		
	}
	
	

	public static boolean setupLocalDirectoryStructure(int projectId, Session session, Transaction transaction) {
		
		// Creates application.client.home/projects/<projectId> with mkdirs. The result of mkdirs
		// is not checked, and any exception is logged and swallowed, so the method returns true in
		// every case.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.setupLocalDirectoryStructure() - invoked.");
		
		try {
			ProjectBean project = ProjectDao.getProject(projectId, session, transaction);

			// Build local directory structure:
			StringBuilder sb = new StringBuilder();
			sb.append(System.getProperty("application.client.home"));
			sb.append(File.separator);
			sb.append("projects");
			sb.append(File.separator);
			sb.append(project.getId());
			
			// Create local directory structure:
			new File(sb.toString()).mkdirs();
		}
		catch(Exception e) {
			if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.setupLocalDirectoryStructure() - error occured: \n\n", e);
		}
		
		return true;
	}
	
	
	public static boolean populateProjectAndUserTables(Session session, Transaction transaction) {
		
		// Sends request 1003 for projects, then request 5017 for users, saving each list with the
		// caller's session. It returns true only after both saves succeed; a type-0 answer, a save
		// exception, or any other response type yields false.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.populateProjectAndUserTables() - invoked.");
		try{
			// Download all projects:
			RequestGeneralInitBean request = new RequestGeneralInitBean();
			request.setRequestType(1003);
			ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
			
			switch(response.getResponseType()) {
			
				case 0: {
					return false;
				}
				
				case 1: {				
					
					ArrayList<ProjectBean> projectBeanList = ((ResponseProjectBean) response).getProjectBeanList();
					try {
						ProjectDao.saveProjects(projectBeanList, session, transaction);
					} catch (Exception ex) {
						return false;
					}
					if(logger.isInfoEnabled()) logger.info("DownloadManager.populateProjectAndUserTables - projects downloaded successfully");
					
					
					request = new RequestGeneralInitBean();
					request.setRequestType(5017);
					response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
					
					switch(response.getResponseType()) {
					
						case 0: {
							return false;
						}
						
						case 1: {
							ArrayList<FtUserBean> userbeanList = ((ResponseFtUserBean) response).getUserbeanList();
							try {
								FtUserService.saveUsers(userbeanList, session);
							} catch (Exception ex) {
								return false;
							}
							if(logger.isInfoEnabled()) logger.info("DownloadManager.populateProjectAndUserTables - users downloaded successfully");							
							return true;
						}
					}					
				}
			}
		} catch(Exception e) {
			if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.setupLocalDirectoryStructure() - error occured: \n\n", e);
		}
		
		return false;
	}
	
	
	public static boolean downloadIndividualSheets(int projectId, SyncProgressPanel progressPanel, Session session, Transaction transaction) {
		
		// Unlike the drawing scan, this covers every drawing of the project. Each revision whose
		// stored path is null or missing is downloaded with request type 15010 unless the computed
		// target file already exists. The first failure stops the whole step with status 21000.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadIndividualSheets() ---> invoked.");
		//Go get the drawings for this project
		ArrayList<FtDrawingBean> drawingsList = DrawingDAO.findDrawingsForProject(projectId, session);
 		
		//Get a count of all the sheet revisions
		int numSheetRevs = 0;
		// The total number of revisions across all drawings, used as the denominator in the
		// progress text. For example, drawings with 2, 1 and 4 revisions give 7.
		for(FtDrawingBean drawing : drawingsList) {
			numSheetRevs += drawing.getRevList().size();
		}
		
		int currentCount = 0;
		int currentDrawing = 0;
		
		for(FtDrawingBean drawing : drawingsList) {
			try{
				currentDrawing++;
				if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadIndividualSheets ------> checking drawing (" + currentDrawing + " of " + drawingsList.size() + ")");
				for(int i = 0; i < drawing.getRevList().size(); i++) {
					
					// Incremented for every revision checked, including ones already present, so
					// the progress text shows position within the total rather than the number
					// downloaded.
					currentCount++;
					//only revisions without an existing local file are handled
					if(drawing.getRevList().get(i).getFullPath() == null || !new File(drawing.getRevList().get(i).getFullPath()).exists()) {
					
						String targetPath = FileStore.filePath(projectId, 100, drawing.getRevList().get(i).getId());
						
						//download only if the file is not already at the target path
						if(!new File(targetPath).exists()) {
							if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadIndividualSheets ---------> MISSING FILE for [" + drawing.getNumber() + ", rev #" + drawing.getRevList().get(i).getRevOrder() + "]");
							
							if(progressPanel != null){
							
								StringBuilder bldr = new StringBuilder();
								bldr.append(UIResources.getString("DownloadManager.message.sheets.downloaded01"));
								bldr.append(" ");
								bldr.append(currentCount);
								bldr.append(" ");
								bldr.append(UIResources.getString("DownloadManager.message.sheets.downloaded02"));
								bldr.append(" ");
								bldr.append(numSheetRevs);
								bldr.append(" ");
								bldr.append(UIResources.getString("DownloadManager.message.sheets.downloaded03"));
								
								final StringBuilder message2 = bldr;
								final SyncProgressPanel progressPanel2 = progressPanel;
								
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										progressPanel2.setStatus(message2.toString());
									}
								});										
							}
							
							if(FileStore.downloadFile(15010, drawing.getRevList().get(i).getId(), targetPath) == null) {
								setStatusCode(21000);
								return false;
							}
							
							//Generate a thumbnail for the first revision
							if(i == 0) {
								ThumbnailGenerator.generateSingleThumbnail(targetPath, drawing.buildThumbnailPath(targetPath));
							}
						}
						
						// Each missing revision triggers its own markInSync call for the whole
						// drawing, so a drawing with three missing revisions is marked three
						// times.
						drawing.getRevList().get(i).setFullPath(targetPath);
						drawing.getRevList().get(i).setInSync(1);
						drawing.setInSync(1);
						DrawingDAO.markInSync(drawing, session);
					}
				}	
			}
			catch(RuntimeException e) {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadIndividualSheets() - Exception occurred downloading individual sheet...", e);
				setStatusCode(21000);
				return false;
			}
			
		}
		
		// After all drawings pass, the newest drawing modification date is stored under 7000 with
		// the given session.
		SyncInfoManager.setSyncInfo(7000, projectId, session, DrawingDAO.getMaxLastModifiedDate(projectId, session));
		
		return true;		
	}
	
	
	
	public static boolean downloadSheetList(int projectId, SyncProgressPanel progressPanel, Session session, Transaction transaction) {
		
		// Sends request 15006 with the project id. It passes the returned drawings to
		// DrawingDAO.updateFullPaths, then stores the newest drawing modification date under 7000.
		// It is skipped entirely when syncSkipped is set.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadSheetList() - invoked.");
		
		// Check skip flag:
		if(syncSkipped) {
			if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadSheetList() - skipping.");
			return true;
		}

		// Return flag:
		boolean ok = true;
		
		// Build request:
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(15006);
		request.setArgument(projectId);
		
		if(progressPanel!=null){
			final SyncProgressPanel progressPanel2 = progressPanel;
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {
					progressPanel2.setStatus("Parsing Sheet Master List");					
				}
			});
		}
		
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);	
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadSheetList() - error occurred reteiving drawing sets.");
				setStatusCode(((ErrorResponseBean) response).getErrorCode());
				ok = false;
				break;
			}
			case 1: {
				ArrayList<FtDrawingBean> drawingList = ((ResponseDrawingBean) response).getDrawingBeanList();
				
				// An empty or null list marks the step failed, yet the try block below still runs
				// with that list.
				if(drawingList == null || drawingList.size() == 0) {
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadSheetList() - NO drawings returned from the server~!~ ");
					ok = false;
				}
				
				try{
					DrawingDAO.updateFullPaths(drawingList, session);	
					
					SyncInfoManager.setSyncInfo(7000, projectId, session, DrawingDAO.getMaxLastModifiedDate(projectId, session));
										
				} catch(Exception e){
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadSheetList() - Exception occurred persisting drawing sets: ", e);
					// Persistence errors map to status 7000, the same code used for the sync info
					// key.
					setStatusCode(7000);
					ok = false;
				}
				
				break;
			}
			default: {
				ok = false;
				break;
			}
		}
		return ok;	
	}
	
	
	
	/**
	 * Download project details, if necessary:
	 * 
	 * @param projectId The id of the project whose details to download.
	 * @param session The Session to use.
	 * @param transaction The Transaction to use.
	 * 
	 * @return <code>true</code> if operation succeed, false otherwise.
	 */
	public static boolean downloadProjectDetails(int projectId, Session session, Transaction transaction) {
	
		//time to sync all the bookmarks
		downloadBookmarksSince(projectId, session, transaction, null);
			
		return true;
	}
	
	
	/**
	 * Download drawings and associated bookmarks.
	 * 
	 * @param projectId The id of the project to download.
	 * @param session The Session to use.
	 * @param transaction The Transaction to use.
	 * 
	 * @return <code>true</code> if successful, <code>false</code> otherwise.
	 */
	public static boolean downloadDrawings(int projectId, Session session, Transaction transaction) {
		// Delegates to the inherited fast link download with a null final argument, and returns
		// its result.
		return downloadFastLinksDefault(projectId, session, transaction, null);
	}
	
	
	/**
	 * Download drawing sets:
	 * 
	 * @param projectId The id of the project whose drawing sets to download.
	 * @param session The Session to use.
	 * @param transaction The Transaction to use.
	 * 
	 * @return <code>true</code> if operation succeed, false otherwise.
	 */
	public static boolean downloadDrawingSets(final int projectId, Session session, Transaction transaction) {
		
		// Sends request 2003 with the project id and saves the returned drawing sets in the shared
		// transaction. A save failure sets status 4000; a type-0 answer uses the server's error
		// code.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadDrawingSets() - invoked.");
		
		// Check skip flag:
		if(syncSkipped) {
			if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadDrawingSets() - skipping.");
			return true;
		}
		
		// Return flag:
		boolean ok = true;
		
		// Build request:
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(2003);
		request.setArgument(projectId);
		
		// Make request:		
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadDrawingSets() - error occurred reteiving drawing sets.");
				setStatusCode(((ErrorResponseBean) response).getErrorCode());
				ok = false;
				break;
			}
			
			case 1: {
				ArrayList drawingSetBeanList = ((ResponseDrawingSetBean) response).getDrawingSetBean();
				try {
					DrawingSetDAO.saveDrawingSets(drawingSetBeanList, session, transaction);
				} catch(Exception e) {
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadDrawingSets() - Exception occurred persisting drawing sets: ", e);
					setStatusCode(4000);
					ok = false;
				}
				break;
			}
			
			default: {
				ok = false;
				break;
			}
		}
		return ok;	
	}
	
	
	/**
	 * Download floors:
	 * 
	 * @param projectId The id of the project whose floors to download.
	 * @param session The Session to use.
	 * @param transaction The Transaction to use.
	 * 
	 * @return <code>true</code> if operation succeed, <code>false</code> otherwise.
	 */
	public static boolean downloadFloors(final int projectId, Session session, Transaction transaction) {
	
		// Sends request 3002 with the project id and saves the returned FloorBean array in the
		// shared transaction. A save failure sets status 2000.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadFloors() - invoked for project id = [" + projectId + "]");
		
		// Check skip flag:
		if(syncSkipped) {
			if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadFloors() - skipping.");
			return true;
		}
		
		// Return flag:
		boolean ok = true;
		
		// Build request:
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(3002);
		request.setArgument(projectId);
		
		// Make request:
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
		switch(response.getResponseType()) {
			
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadFloors() - error occurred reteiving floors.");
				setStatusCode(((ErrorResponseBean) response).getErrorCode());
				ok = false;
				break;
			}
			
			case 1: {
				FloorBean[] beanArray = ((ResponseFloorBean) response).getBeanList();
				try {
					FloorDao.saveFloorList(beanArray, session, transaction);
				} catch(Exception e) {
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadFloors() - Exception occurred persisting floors: ", e);
					setStatusCode(2000);
					ok = false;
				}
				break;
			}
			
			default: {
				ok = false;
				break;
			}
		}
		return ok;		
	}
	
	
	/**
	 * Download trades:
	 * 
	 * @param projectId The id of the project whose trades to download.
	 * @param session The Session to use.
	 * @param transaction The Transaction to use.
	 * 
	 * @return <code>true</code> if operation succeed, <code>false</code> otherwise.
	 */
	public static boolean downloadTrades(final int projectId, Session session, Transaction transaction) {
	
		// Sends request 3003 with the project id and saves the returned TradeBean array. A save
		// failure sets status 3000.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadTrades() - invoked.");
		
		// Check skip flag:
		if(syncSkipped) {
			if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadTrades() - skipping.");
			return true;
		}
		
		// Return flag:
		boolean ok = true;
		
		// Build request:
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(3003);
		request.setArgument(projectId);		
		
		// Make request:
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadTrades() - error occurred reteiving trades.");
				setStatusCode(((ErrorResponseBean) response).getErrorCode());
				ok = false;
				break;
			}
			
			case 1: {
				TradeBean[] beanArray = ((ResponseTradeBean) response).getBeanList();
				try {
					TradesDAO.saveTradeList(beanArray, session, transaction);
				} catch(Exception e) {
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadTrades() - Exception occurred persisting trades: ", e);
					setStatusCode(3000);
					ok = false;
				}
				break;
			}
			
			default: {
				ok = false;
				break;
			}
		}
		return ok;		
	}
	
	/**
	 * Download contacts:
	 * 
	 * @param projectId The id of the project whose contacts to download.
	 * @param session The Session to use.
	 * @param transaction The Transaction to use.
	 * 
	 * @return <code>true</code> if operation succeed, <code>false</code> otherwise.
	 */
	public static boolean downloadContacts(final int projectId, Session session, Transaction transaction) {
	
		// Sends request 5006 with the project id and saves the returned contact list through
		// ContactListLoader. A save failure sets status 6000.
		if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadContacts() - invoked.");
		
		// Check skip flag:
		if(syncSkipped) {
			if(logger.isInfoEnabled()) logger.info("DownloadManager.downloadContacts() - skipping.");
			return true;
		}
		
		// Return flag:
		boolean ok = true;
		
		// Build request:
		RequestGeneralInitBean request = new RequestGeneralInitBean();
		request.setRequestType(5006);
		request.setArgument(projectId);		
		
		// Make request:
		ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
		switch(response.getResponseType()) {
		
			case 0: {
				if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadContacts() - error occurred reteiving trades.");
				setStatusCode(((ErrorResponseBean) response).getErrorCode());
				ok = false;
				break;
			}
			
			case 1: {
				ArrayList contactList = ((ResponseContactBean) response).getContactBeanList();
				try {
					ContactListLoader.saveContacts(contactList, session, transaction);
				} catch(Exception e) {
					if(logger.isEnabledFor(Level.ERROR)) logger.error("DownloadManager.downloadContacts() - Exception occurred persisting trades: ", e);
					setStatusCode(6000);
					ok = false;
				}
				break;
			}
			
			default: {
				ok = false;
				break;
			}
		}
		return ok;		
	}

	
	/**
	 * Get name of currently downloading project.
	 * 
	 * @return The name of the project.
	 */
	public static String getProjectName() {
		// Holds the name from the most recent downloadProject call. It is not cleared when that
		// download ends.
		return projectName;
	}

	/**
	 * Return download in progress flag.
	 * 
	 * @return <code>true</code> if download in progress, <code>false</code> otherwise.
	 */
	public static synchronized boolean isDownloadInProgress() {
		// Reads the flag under the class lock, while the download code writes it without that
		// lock.
		return downloadInProgress;
	}

	
}
