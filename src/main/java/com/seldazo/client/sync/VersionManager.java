/*
 * Runs a project synchronization with the server as a single shared instance. synchronize checks
 * connectivity and starts a background task that logs in if needed. With progress on, the task
 * runs the full ordered step chain in doFullSync; field requests, attachments, comment e-mails and
 * device usage are sent either way. Most upload steps follow one pattern: download changes since a
 * date stored under a numeric key, send the out-of-sync local beans, swap each local bean for the
 * one the server returns, and store a new date. Report entries in messages, status codes, the
 * caught stack trace in cachedUpdateKey and emailList are shared across steps, and generateReport
 * turns them into the HTML in statusMessage.
 */
package com.seldazo.client.sync;

import com.seldazo.ui.busy.SyncBusyIndicator;
import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.attachment.dao.FieldRequestContactDao;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.session.seat.SeatRegistry;
import com.seldazo.client.sync.messages.SyncMessage;
import com.seldazo.common.util.StringUtil;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.controller.SyncViewController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.ui.panels.SyncStatusPanel;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.client.ui.widgets.panels.SyncProgressPanel;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.util.net.ConnectivityChecker;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.util.ReportKeyComparator;
import com.seldazo.common.util.SyncTracker;
import com.seldazo.common.util.SyncTracker.SyncStep;
import com.seldazo.common.SyncStepException;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.db.dao.ClientSeatDao;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.EditionDao;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.db.dao.FeatureDao;
import com.seldazo.common.db.dao.FeatureEditionDao;
import com.seldazo.common.drawing.FloorDao;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.db.dao.LocalSystemDao;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.ProjectDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.drawing.SyncDao;
import com.seldazo.common.drawing.TradesDAO;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.DeviceHistoryBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FieldRequestContactBean;
import com.seldazo.common.beans.persist.FloorBean;
import com.seldazo.common.beans.persist.FtClientSeatBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.LocalSystemBean;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.beans.persist.TradeBean;
import com.seldazo.common.beans.request.RequestAttachmentBean;
import com.seldazo.common.beans.request.RequestBookmarkBean;
import com.seldazo.common.beans.request.RequestDeviceHistoryBean;
import com.seldazo.common.beans.request.RequestFRFIBean;
import com.seldazo.common.beans.request.RequestFRFICommentBean;
import com.seldazo.common.beans.request.RequestFRFICompleteBean;
import com.seldazo.common.beans.request.RequestFRFIContactBean;
import com.seldazo.common.beans.request.RequestFastLinkBean;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.request.RequestMarkupBean;
import com.seldazo.common.beans.request.RequestSnapshotBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseAttachmentBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseBookmarkBean;
import com.seldazo.common.beans.response.ResponseContactBean;
import com.seldazo.common.beans.response.ResponseDrawingBean;
import com.seldazo.common.beans.response.ResponseDrawingSetBean;
import com.seldazo.common.beans.response.ResponseEditionBean;
import com.seldazo.common.beans.response.ResponseFRFIBean;
import com.seldazo.common.beans.response.ResponseFRFICommentBean;
import com.seldazo.common.beans.response.ResponseFRFIContacttBean;
import com.seldazo.common.beans.response.ResponseFastLinkBean;
import com.seldazo.common.beans.response.ResponseFeatureBean;
import com.seldazo.common.beans.response.ResponseFeatureEditionsBean;
import com.seldazo.common.beans.response.ResponseFloorBean;
import com.seldazo.common.beans.response.ResponseFtUserBean;
import com.seldazo.common.beans.response.ResponseMarkupBean;
import com.seldazo.common.beans.response.ResponseProjectBean;
import com.seldazo.common.beans.response.ResponseSnapshotBean;
import com.seldazo.common.beans.response.ResponseTradeBean;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.util.DateUtil;
import com.seldazo.resources.utils.ThumbnailGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Single shared instance that drives the sync. tickProgress, showStatus, logUsage, addMessage,
 * getLastSyncDate, setSyncInfo, the download helpers and the messages, usageLog and
 * cachedUpdateKey fields are not declared in this class, so they come from the superclass chain.
 */
public class VersionManager extends AbstractSyncManager {

	private static Logger log = Logger.getLogger(VersionManager.class);
	/**
	 * Created on the first getInstance call and returned by every later call; the private
	 * constructor leaves getInstance as the only way to obtain it.
	 */
	private static VersionManager instance;
	/**
	 * Rebuilt before each field request sync. Each comment uploaded there adds one
	 * "requestId:commentId" entry, and sendEmailRequest sends the list only when it is not empty.
	 */
	private ArrayList<String> emailList;
	/**
	 * Set at the start of synchronize and printed as the start time in the report, so it must be
	 * set before generateReport runs.
	 */
	private Date syncStartDate = null;
	/**
	 * HTML text that runAwt puts into the SyncStatusPanel after a full sync. generateReport
	 * replaces it with the report or the error page, and a background send/receive clears it to an
	 * empty string.
	 */
	String statusMessage = "Project is in sync.";
	/**
	 * Label of the mandatory doFullSync step that failed, for example "Floors". Cleared at the
	 * start of each full sync and set only in the catch for SyncStepException.
	 */
	private String syncError = null;

	/**
	 * Kept private so getInstance is the only way to obtain an instance.
	 */
	private VersionManager() {
	}

	/**
	 * Lazily creates the instance on first use; later calls return the same object, so its fields
	 * carry over from one sync to the next.
	 */
	public static VersionManager getInstance() {
		if (null == instance) {
			instance = new VersionManager();
		}
		return instance;
	}
	
	/**
	 * Full sync with progress, report and sync panel; equivalent to synchronize(projectID, true).
	 */
	public String synchronizeProject(int projectID) {
		return synchronize(projectID, true);
	}//synchronizeProject()
	
	
	/**
	 * Always returns an empty string, and the work runs asynchronously, so the return value says
	 * nothing about the outcome. With showProgress true it runs the full chain and shows a report
	 * panel. With false it only exchanges field requests, attachments, e-mails and device usage,
	 * then refreshes the inboxes. When offline it returns before any background task is created.
	 */
	public String synchronize(final int projectID, final boolean showProgress) {
		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronize() - project [" + projectID + "] synchornize started at [" + SyncTracker.now() + "]");
		}

		// Captured before any work so the report can show how long the whole run took, offline
		// check and login included.
		syncStartDate = new Date();

		// Stored in the inherited progressShown field, which the background task reads in place of
		// the parameter for each later decision on full sync, report and panel.
		progressShown = showProgress;
		FastCatController.setPanelEnabled(false);

		// make sure we are online first
		boolean onlineStatus = ConnectivityChecker.isOnline();
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronize() -- are we online? [" + onlineStatus + "]");
		}

		// Offline: only a dialog is shown and no background task starts. The word put into {0}
		// tells the two modes apart. For example, MessageFormat.format(noInternet, {"sync"}) gives
		// "The sync was unable to complete because ...", and background mode gives "The
		// send/receive was unable ...".
		if (!onlineStatus) {
			Object[] objSync = {"sync"};
			Object[] objSendReceive = {"send/receive"};
			String noInternet = "The {0} was unable to complete because \na connection to the internet could not be found.\n\nPlease connect to the internet and try again.";
			if (showProgress) {
				MessageDialogs.showMessage(MessageFormat.format(noInternet, objSync), "No Internet Connection Found", 0);
			} else {
				MessageDialogs.showMessage(MessageFormat.format(noInternet, objSendReceive), "No Internet Connection Found", 0);
			}
			return "";
		}

		// Main frame and ribbon are prepared only for a full sync; a background send/receive
		// leaves them untouched.
		if (progressShown) {
			FastCatController.getMainFrame().isAppReady();
			RibbonManager.getInstance().reset();
		}

		// runInBackground does the network and database work. runInAwt reads the proceed flag it
		// leaves behind to decide which panels to refresh.
		BackgroundTask bgt = new BackgroundTask() {

			// Set to false when login fails or when trySyncWithSendCount reports no send count. It
			// affects only what runInAwt does, not which sync steps run.
			boolean proceed = true;

			@Override
			protected void runInBackground() throws RuntimeException {
				// When no user is logged in, one login attempt is made. The task goes on only if
				// UserSession reports a logged-in user after that attempt.
				boolean loggedIn = false;
				if (UserSession.isLoggedIn()) {
					loggedIn = true;
				} else {
					UserSession.login();
					if (UserSession.isLoggedIn()) {
						loggedIn = true;
					}
				}

				// Login failed: an error is shown and nothing is synchronized. The last sync date
				// is not updated and runInAwt skips all panel work.
				if (!loggedIn) {
					proceed = false;
					SyncLoginHelper.showLoginError();
				} else {
					if (showProgress) {
						FastCatController.getMainFrame().isRendering();
					}

					// The progress text is pushed through SwingUtilities.invokeLater, because
					// Swing components must be touched on the event dispatch thread and this code
					// runs in the background task.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							FastCatController.getMainFrame().showProgressAt("Start Sync....", true, 2);
						}
					});

					// Read before the steps run. Its name is used in the report header, so the
					// report reflects the project as it was when the sync started.
					ProjectBean project = ProjectDao.getProject(projectID, null, null);

					if (log.isInfoEnabled()) {
						log.info("VersionManager.synchronize() - invoked.\n" + buildBanner());
					}

					if (progressShown) {

						// Starts the progress bar sized by determineSendCount. Its false result
						// only changes proceed; doFullSync below still runs, because it checks
						// progressShown and not proceed.
						proceed = trySyncWithSendCount(projectID, proceed);
					}
					// Per-run state is reset here: report entries, the captured error trace and
					// the usage log, so none of them leak from a previous sync into this report.
					messages = new HashMap<>();
					cachedUpdateKey = null;
					usageLog = null;

					try {
						if (progressShown) {
							// The full step chain runs only in progress mode. Background mode goes
							// straight to the field requests.
							doFullSync(projectID);
						}

						// Must be created before synchronizeFieldRequests, which appends an entry
						// for each comment it uploads.
						emailList = new ArrayList<String>();
						// Attachments are exchanged only when the field request sync reports
						// success, so a failed request upload also holds back the attachment
						// uploads.
						if (synchronizeFieldRequests(projectID, null)) {
							synchronizeAttachments(projectID, null);
						}

						// One e-mail request covers all comments uploaded in this run; nothing is
						// sent when no comment was uploaded.
						if (null != emailList && emailList.size() > 0) {
							sendEmailRequest();
						}

						// usageLog is sent once and then cleared, so the same entries are not sent
						// again by the next run.
						if (null != usageLog) {
							sendDeviceUsage(projectID);
							usageLog = null;
						}

					} catch (Throwable th) {

						if (log.isEnabledFor(Level.ERROR)) {
							log.error("VersionManager.synchronize() - caught a throwable: ", th);
						}

						// Any Throwable from the steps is turned into its full stack trace text.
						// Because cachedUpdateKey is then non-null, generateReport shows the error
						// page instead of the normal report.
						StringWriter stringWriter = new StringWriter();
						th.printStackTrace(new PrintWriter(stringWriter));
						cachedUpdateKey = stringWriter.toString();
						// Every occurrence of the letters "at" gets "<br>" put in front of it.
						// This places each "at com.x..." stack frame on its own line in the HTML
						// panel, and other words containing those letters are split as well.
						cachedUpdateKey = cachedUpdateKey.replace("at", "<br>at");

					}

					if (log.isInfoEnabled()) {
						log.info("VersionManager.synchronize() - invoked.\n" + buildAltBanner());
					}

					if (log.isEnabledFor(Level.WARN)) {
						log.warn("VersionManager.synchronize() - project [" + projectID + "] synchornize completed at [" + SyncTracker.now() + "]");
					}

					// Runs even after a caught failure, because the catch does not return, so the
					// stored last sync date moves forward either way.
					DateUtil.setLastSyncDate(projectID);

					if (progressShown) {
						FastCatController.getMainFrame().onIdleTick();
					}

					// Background mode clears the status text and does no report or reload. Full
					// mode builds the report, then reloads the inboxes and project lists.
					if (!progressShown) {
						setStatusMessage("");
					} else {
						generateReport(project);

						// Inbox reload and project reload happen here in the background task,
						// before runInAwt builds the sync panel.
						FastCatController.getMainFrame().reloadInboxes();
						// clear the 'busy' icon
						SyncBusyIndicator.clear();
						// the lists are read before the reload, which clears the loaded project on its own thread
						FastCatController.resetProjectLists(true);
						FastCatController.reloadCurrentProject(false);
					}
				}
			}//runTask()

			@Override
			protected void runInAwt() throws RuntimeException {

				// Clears the busy flag set just before execute, whether or not the sync went
				// ahead.
				SyncBusyIndicator.setBusy(false);

				if (proceed) {

					if (progressShown) {
						// Full sync: refreshes the ribbon and field request models, prepares the
						// sync view, then shows the report HTML from statusMessage in a new
						// SyncStatusPanel.
						RibbonManager.getInstance().getRibbon();

						// update the FRFI models in the panels
						FieldRequestManager.getInstance().setModels();

						SyncViewController.prepare();

						// The panel takes its text from statusMessage, which generateReport has
						// already filled with the report, the error page or the "no changes"
						// message.
						SyncStatusPanel syncStatusPanel = new SyncStatusPanel(false);
						syncStatusPanel.setMessage(statusMessage);
						syncStatusPanel.build();
						FastCatController.getMainFrame().showSyncPanel(syncStatusPanel, Integer.valueOf(1), true);

					} else {

						// update the FRFI models in the panels
						FieldRequestManager.getInstance().refreshInboxes();
						// Background mode: the inboxes and field request models are refreshed so
						// uploaded and downloaded requests show up, and no report panel is opened.
						FieldRequestManager.getInstance().setModels();

						FastCatController.getMainFrame().isRendering();
					}

				}
			}//onFinish();

		};//new BackgroundTask()
		// The busy flag is set before the task starts and cleared only in runInAwt, so it spans
		// the whole background run.
		SyncBusyIndicator.setBusy(true);
		bgt.execute();

		// Returned at once, while the background task may still be running.
		return "";
	}//synchronize()

	/**
	 * Builds the report HTML into statusMessage. If a stack trace was captured, only an error page
	 * holding that trace is built and no file is written. Otherwise a header table is written
	 * (start and end time, project, user, machine, saved file path), followed by report entries
	 * grouped by the first character of their key. The report is saved as an .htm file only when
	 * there are entries. Any Throwable here ends in the fatal error dialog.
	 */
	private void generateReport(ProjectBean project) {

		// Pattern with the full month name, a two-digit day, a four-digit year and a 12-hour time
		// with an AM/PM marker. It is used for both the start and the completion time.
		SimpleDateFormat dateFmt = new SimpleDateFormat("MMMMM dd, yyyy hh:mm aaa");

		try {

			// Error branch: the captured trace is appended after a fixed heading and becomes the
			// whole status message. No file is written for a failed run.
			if (null != cachedUpdateKey) {

				StringBuilder errorSb = new StringBuilder();
				errorSb.append("<b><h1 align=\"center\"><font face = \"arial\">An error occurred during the sync process.</font></h2></b><p>");
				errorSb.append("<h2 align=\"center\"><font face = \"arial\"> Please copy the following text into an email to Acme support: support@acme.example </font></h2><p>");
				errorSb.append("<h2 align=\"center\"><font face = \"arial\">We will try to resolve this as soon as possible. </font></h2><p>");
				errorSb.append("<h3 align=\"center\">============================[ begin copy ]============================<br>");
				errorSb.append(cachedUpdateKey);

				this.setStatusMessage(errorSb.toString());

			} else {
				// The report is written through a BufferedWriter over a StringWriter, so flush
				// must be called before stringOut.toString() or buffered text would be missing.
				StringWriter stringOut = new StringWriter();
				BufferedWriter out = new BufferedWriter(stringOut);

				out.write("<b><h1 align=\"center\"><font face = \"arial\">ACME Synchronization Report</font></big></b>");
				out.write("<table border=\"0\" align=\"center\"><tr>");
				out.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Sync Started: ");
				out.write(dateFmt.format(syncStartDate));
				out.write("</font></b></p></td></tr>");

				out.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Sync Completed: ");
				out.write(dateFmt.format(new Date()));
				out.write("</font></b></p></td></tr>");

				out.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Project name:  ");
				out.write(project.getName());
				out.write("</font></p></b></td></tr>");

				out.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Run By User: ");
				// The user is looked up by the "current.user" system property, and the full name
				// is built as first name, a space, then last name.
				FtUserBean currentUser = FtUserService.retrieveUser(System.getProperty("current.user"));
				out.write(currentUser.getUserFirstName() + " " + currentUser.getUserLastName());
				out.write("</font></b></p></td></tr>");

				out.write("<tr><td><p align=\"left\"><b><font face = \"arial\">Machine: ");
				// If the host name lookup throws, the error is logged and "Unavailable" is
				// written, so a missing host name never stops the report.
				String hostName = null;
				try {
					hostName = InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {
					log.error("Error retrieving machine name.", e);
				}
				if (hostName == null) {
					out.write("Unavailable");
				} else {
					out.write(hostName);
				}
				out.write("</font></b></p></td></tr>");
				out.write("</table>");
				out.write("<br>");

				// Report path shape: <application.home>/reports/<project
				// name>/SyncReport<MMddyyyy_hh.mm.ss_aa>.htm. Only the "reports" folder is created
				// here; the project folder is created later by exportHtmlReport.
				StringBuilder syncReportPathSB = new StringBuilder();
				syncReportPathSB.append(System.getProperty("application.home"));
				syncReportPathSB.append(File.separator);
				syncReportPathSB.append("reports");

				// Creates the "reports" folder with a single-level mkdir, so the application.home
				// folder itself must already exist.
				makeBaseReportsDir(syncReportPathSB.toString());

				syncReportPathSB.append(File.separator);

				syncReportPathSB.append(ProjectFacade.getProjectName());

				// The project folder is captured before the file name is appended, so
				// exportHtmlReport can create this folder on its own.
				String reportsDir = syncReportPathSB.toString();

				syncReportPathSB.append(File.separator);
				syncReportPathSB.append("SyncReport");
				// The file name carries the time down to seconds, so each sync in a different
				// second gets its own file instead of overwriting an earlier report.
				syncReportPathSB.append(new SimpleDateFormat("MMddyyyy_hh.mm.ss_aa").format(new Date()));
				syncReportPathSB.append(".htm");

				// The full path is written into the report before it is known whether saving will
				// work. A failed save is only logged by exportHtmlReport.
				out.write("<p align=\"center\"><font face = \"arial\">A copy of the report has been saved to:<br><b>" + syncReportPathSB.toString() + "</b></font></p>");

				// Keys of the messages map become report entries, for example drawing numbers
				// passed to addMessage, and each key holds its own list of message lines.
				Set<String> keys = messages.keySet();
				if (null != keys && keys.size() != 0) {
					Iterator<String> it = keys.iterator();
					//Create a List from the Set
					List<String> sortedKeys = new ArrayList<String>();
					while (it.hasNext()) {
						sortedKeys.add(it.next());
					}
					//Sort the List
					Collections.sort(sortedKeys, new ReportKeyComparator());
					//Use ListIterator to go through the List sequentially
					ListIterator<String> lit = sortedKeys.listIterator();

					// The first section letter comes from the first sorted key, but the key "1" is
					// never printed. Example: sorted keys ["1", "A-101", "M-201"] give 'A' from
					// the second key. If "1" is the only key, the letter is '1'.
					String firstKey = sortedKeys.get(0);

					char sections;

					if (firstKey.equals("1")) {
						sections = (sortedKeys.size() > 1) ? sortedKeys.get(1).charAt(0) : firstKey.charAt(0);
					} else {
						sections = firstKey.charAt(0);
					}
					out.write("<table border=\"0\" ><tr>");
					out.write("<td><h1 align=\"center\"><font face = \"arial\">" + sections + "</font></h1></td>");
					out.write("<td><hr noshade=noshade SIZE=3 /></td></tr>");

					// Walks the sorted keys in order and prints each key with its bullet list
					// under the current section header.
					while (lit.hasNext()) {
						String key = lit.next();
						// "1" entries are skipped in the output
						if (key.equals("1")) {
							// Entries under the key "1" are never printed, though they still count
							// towards deciding that the report is not empty.
							continue;
						}
						// A new section header is written when the first character changes. For
						// example, A-101 and A-102 share the 'A' header, and M-201 starts an 'M'
						// header.
						char newSection = key.charAt(0);
						if (sections != newSection) {
							sections = newSection;
							out.write("<td><h1 align=\"center\"><font face = \"arial\">" + sections + "</font></h1></td>");
							// re-draw header
							out.write("<td><hr noshade=noshade SIZE=3 /></td></tr>");
						}
						out.write("<tr><td>&nbsp;</td>");
						out.write("<td><h2 align=\"left\"><font face = \"arial\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + key + "</font></h2></td></tr>");

						// Every message stored under the key becomes one <li> bullet, in the order
						// the messages were added.
						ListIterator<String> lit2 = messages.get(key).getMessages().listIterator();
						out.write("<tr><td>&nbsp;</td>");
						out.write("<td><ul>");
						while (lit2.hasNext()) {
							String thisMessage = lit2.next();
							out.write("<li><font face = \"arial\">" + thisMessage + "</font></li>");
						}
						out.write("</ul></td></tr>");
					}
					out.write("</table>");

					// A status code left by a step (a server error code, or a fixed code such as
					// 2000 when saving floors fails) adds a red line with that code.
					if (null != getStatusCode()) {
						out.write("<br>");
						out.write("<p><font color=#ff0000 face = \"arial\">An error occurred during the sync process. Please contact ACME support and mention error code [" + getStatusCode() + "].</font></p>");
					}
					out.write("<br>");
					out.write("<br>");
					out.write("<br>");
					out.write("<hr noshade=noshade SIZE=3 width=\"90%\"/>");
					// The footer comes from SyncProgressReporter, which the sheet, markup, note,
					// fastlink and snapshot steps notify as they download and upload.
					out.write(SyncProgressReporter.footer());
					out.write("<hr noshade=noshade SIZE=3 width=\"90%\"/>");
					out.write("<br>");
					out.write("<br>");
					out.write("<br>");
					out.write("<p><b><font face = \"arial\"> <u>NOTE:</u> The synchronization report lists only the items that are available to the user's current permission level.  Other items that are inaccessible to the current user may also have been added or updated at this time, but are not included in this report.</font></b></p>");
					out.flush();
					// The same HTML goes to the panel, through statusMessage, and to the .htm file
					// at the path printed above.
					setStatusMessage(stringOut.toString());
					if (null != statusMessage) {
						this.exportHtmlReport(statusMessage, syncReportPathSB.toString(), reportsDir);
					}
				} else {
					// No report entries: only an optional error code line and "no changes" are
					// written, and no file is saved for this run.
					if (null != getStatusCode()) {
						out.write("<p><font color=#ff0000 face = \"arial\">An error occurred during the sync process. Please contact ACME support and mention error code [" + getStatusCode() + "].</font></p>");
					}
					out.write("<hr noshade=noshade SIZE=3 width=\"75%\"/>");
					out.write("<p align=\"center\"><b><font face = \"arial\">The sync has been completed and no changes were made.</font></b></p>");
					out.flush();
					setStatusMessage(stringOut.toString());
				}
			}
		} catch (Throwable th) {

			// Any failure while building the report, a failed user lookup included, goes to the
			// fatal error dialog asking for a restart, and statusMessage keeps its previous value.
			if (log.isInfoEnabled()) {
				log.error("VersionManager.generateReport - exceptioin to follow:", th);
			}

			StringBuilder sb = new StringBuilder();
			sb.append("An error occured during the sync process.  Acme will have to be restarted to continue. If you would like to report this error to the Acme Support Team, click the Report button below and notification will be sent before exiting.");

			FastCatApplication.showFatalError(sb.toString());

		}
	}

	/**
	 * Overwrites the text that runInAwt shows in the sync panel; an empty string clears it.
	 */
	public void setStatusMessage(String message) {
		statusMessage = message;
	}

	/**
	 * Downloads the project stub and then the individual sheet revisions through DownloadManager,
	 * passing null for every other argument.
	 */
	protected void correctRevisionBug(int projectID) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.correctRevisionBug() - invoked.");
		}

		DownloadManager.downloadStub(projectID, null, null, null);

		DownloadManager.downloadIndividualSheetRevisions(projectID, null, null, null);
	}

	/**
	 * Returns true for any project id; the argument is not read.
	 */
	protected boolean needsRevisionCorrection(int projectid) {

		return true;

	}

	/**
	 * Returns true when the folder already exists or a single-level mkdir creates it. Returns
	 * false when mkdir fails, for example when the parent is missing, or when an exception is
	 * thrown; both are logged.
	 */
	private boolean makeBaseReportsDir(String path) {
		log.info("VersionManager.makeBaseReportsDir -- invoked with path: " + path);
		try {
			File reportDir = new File(path);
			if (reportDir.exists()) {
				return true;
			}
			if (!reportDir.mkdir()) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.makeBaseReportsDir() - Unable to make sync report directory:  " + reportDir.getAbsolutePath());
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error("Error occurred in VersionManager.makeBaseReportsDir: " + e);
			return false;
		}
	}

	/**
	 * Writes the report text to path, replacing any file already there, after creating baseDir
	 * with a single-level mkdir if it is missing. Every failure is logged and swallowed, so the
	 * panel is still shown when saving fails.
	 */
	private void exportHtmlReport(String report, String path, String baseDir) {
		log.info("VersionManager.exportHTMLSyncReport -- invoked with path: " + path);

		try {
			File reportDir = new File(baseDir);

			if (!reportDir.exists()) {
				if (!reportDir.mkdir()) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.exportHTMLSyncReport() - Unable to make sync report directory:  " + reportDir.getAbsolutePath());
					}
					return;
				}
			}

			// FileWriter writes with the platform default character set.
			FileWriter fileWriter = new FileWriter(path);

			fileWriter.write(report);

			fileWriter.close();

			log.info("VersionManager.exportHTMLSyncReport -- completed: " + baseDir);

		} catch (Exception e) {
			log.error("Error occurred in VersionManager.exportHTMLSyncReport: " + e);
		}
	}

	/**
	 * Starts the progress bar with the count from determineSendCount; with the shown
	 * determineSendCount that is 21, so proceed is returned unchanged. A count of zero or less
	 * shows the no-connection dialog and returns false.
	 */
	private boolean trySyncWithSendCount(final int projectid, boolean proceed) {
		int sendCount = determineSendCount(projectid);
		if (sendCount > 0) {
			startProgress(sendCount);
		} else {
			MessageDialogs.showMessage("The sync was unable to complete because \na connection to the internet could not be found.\n\nPlease connect to the internet and try again.", "No Internet Connection Found", 2);
			proceed = false;
		}
		return proceed;
	}

	/**
	 * Runs the sync steps in a fixed order. The nine steps from contacts through feature editions
	 * are mandatory: the first one to return false throws SyncStepException with its label, which
	 * is caught and logged, and the method returns. That skips every later step and the seat
	 * registration. The steps from sheets on return no status here, so their failures are only
	 * logged by the steps themselves and never stop the chain.
	 */
	private void doFullSync(final int projectID) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.doFullSync() - performing a full sync.");
		}

		// Per-run reset: the status code is cleared so the report shows only errors from this run,
		// the sync views are cleared, the reporter counts are zeroed and syncError is dropped.
		showStatus("Synchronizing..");
		setStatusCode((Integer) null);
		FastCatController.clearSyncViews();

		SyncProgressReporter.reset();
		syncError = null;

		try {
			// SyncTracker is started once, and each step completed is recorded with completeStep
			// in the same order as the calls below.
			SyncTracker.start();

			if (!synchronizeContacts(projectID)) {
				throw new SyncStepException("Contacts");
			}
			SyncTracker.completeStep(SyncStep.CONTACTS);

			if (!synchronizeDrawingSets(projectID)) {
				throw new SyncStepException("Drawing Sets");
			}
			SyncTracker.completeStep(SyncStep.DRAWING_SETS);

			if (!synchronizeFloors(projectID)) {
				throw new SyncStepException("Floors");
			}
			SyncTracker.completeStep(SyncStep.FLOORS);

			if (!synchronizeTrades(projectID)) {
				throw new SyncStepException("Trades");
			}
			SyncTracker.completeStep(SyncStep.TRADES);

			// synchronizeCategories, synchronizeDocuments and synchronizeDocumentRevisions are
			// inherited; they are used here with the same boolean or fire-and-forget contract as
			// the steps declared in this class.
			if (!synchronizeCategories(projectID)) {
				throw new SyncStepException("Categories");
			}
			SyncTracker.completeStep(SyncStep.CATEGORIES);

			if (!synchronizeDocuments(projectID)) {
				throw new SyncStepException("Document Meta");
			}
			SyncTracker.completeStep(SyncStep.DOC_META);

			if (!synchronizeEditions()) {
				throw new SyncStepException("Editions");
			}
			SyncTracker.completeStep(SyncStep.EDITIONS);

			if (!synchronizeFeatures()) {
				throw new SyncStepException("Features");
			}
			SyncTracker.completeStep(SyncStep.FEATURES);

			if (!synchronizeFeatureEditions(projectID)) {
				throw new SyncStepException("Feature-Editions");
			}
			SyncTracker.completeStep(SyncStep.FEATURE_EDITIONS);
		} catch (SyncStepException mgrException) {
			// The step label, for example "Editions", is kept in syncError and logged through
			// logUsage with the project id. Returning here also leaves the seat registration below
			// undone.
			syncError = mgrException.getMessage();
			log.error("Synch fail on :" + syncError);
			logUsage(100, syncError, projectID);
			return;
		}

		// Non-mandatory steps from here on: each runs even if the previous one logged failures,
		// and each is marked complete regardless.
		synchronizeSheets(projectID);
		SyncTracker.completeStep(SyncStep.DRAWINGS);

		synchronizeDocumentRevisions(projectID);
		SyncTracker.completeStep(SyncStep.DOC_REVS);

		synchronizeBookmarksWithProgress(projectID);
		SyncTracker.completeStep(SyncStep.NOTES);

		synchronizeMarkupsWithProgress(projectID);
		SyncTracker.completeStep(SyncStep.MARKUPS);

		synchronizeFastLinks(projectID);
		SyncTracker.completeStep(SyncStep.FASTLINKS);

		synchronizeSnapshotsWithProgress(projectID);
		SyncTracker.completeStep(SyncStep.SNAPSHOTS);

		synchronizeUsageStats(projectID);
		SyncTracker.completeStep(SyncStep.USAGE_STATS);

		// SyncTracker.finish is called only while documents are still loading; otherwise the
		// tracker is left without a finish call here.
		if (FastCatController.isDocumentsLoading()) {
			SyncTracker.finish();
		}

		// save the seat info as of the last complete sync
		FtClientSeatBean clientSeat = ClientSeatDao.getClientSeat(null);
		// The seat bean is registered only after the whole chain ran, because a mandatory step
		// failure returns before this line.
		SeatRegistry.register(clientSeat);
	}

	/**
	 * Sends one usage record for the project as request 8001 and returns false only on an error
	 * response, storing the server's error code as the status code. Any other response type counts
	 * as success. The record carries the project id, the build number, the build status, the seat
	 * serial number in the build date field, the stored update key and the current time.
	 */
	private boolean synchronizeUsageStats(int projectID) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeUsageStats() - invoked.\n\n----> Usage Stats:\n");
		}

		FtClientSeatBean seat = ClientSeatDao.getClientSeat(null);
		LocalSystemBean lsb = LocalSystemDao.getLocalSystem();
		int julianBuild = 0;

		try {
			// The build number text is parsed as an int. Null or non-numeric text, for example
			// "12b", throws and leaves the number at 0, while "215" gives 215.
			julianBuild = (new Integer(lsb.getBuildNumber())).intValue();
		} catch (Exception ex) {
			// build number stays 0 when it cannot be read
		}

		// The update key stored for the project by SyncDao is sent as is.
		String resDate = SyncDao.getUpdateKey(projectID);
		Date now = new Date(System.currentTimeMillis());

		DeviceHistoryBean usage = new DeviceHistoryBean();
		usage.setId(projectID);
		usage.setBuildNumber(julianBuild);
		usage.setBuildStatus(UserSession.getBuildStatus());
		// The seat serial number is stored in the build date field of the record.
		usage.setBuildDate(seat.getSerialNumber());
		usage.setUpdateKey(resDate);
		usage.setLastModified(now);

		RequestDeviceHistoryBean request = new RequestDeviceHistoryBean();
		request.setRequestType(8001);
		request.setDeviceHistBean(usage);
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);

		// Response type 0 is read as an error and cast to ErrorResponseBean; type 1 only logs. Any
		// other type falls through to true.
		switch (responseBean.getResponseType()) {
			case 0:
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeUsageStats() - error occurred processing usage data.");
				}
				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());
				return false;
			case 1:
				if (log.isInfoEnabled()) {
					log.info("VersionManager.synchronizeUsageStats - usage bean was received and processed correctly.");
				}
				break;
		}
		return true;
	}//synchronizeUsageStats()

	/**
	 * Returns 21 for every project; the argument is not read. The value sizes the progress bar
	 * started in trySyncWithSendCount, and any value of zero or less would make that method show
	 * the no-connection dialog.
	 */
	protected int determineSendCount(int projectID) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.determineSendCount() - invoked.");
		}

		int sendCount = 21;

		return sendCount;
	}

	/**
	 * Sends the collected "requestId:commentId" entries in a single request of type 7006. The
	 * response is not examined, so a failed send is not reported.
	 */
	private void sendEmailRequest() {
		RequestFRFICompleteBean requestBean = new RequestFRFICompleteBean();
		requestBean.setRequestType(7006);
		requestBean.setEmailList(emailList);

		if (log.isInfoEnabled()) {
			log.info("VersionManager.sendEmailRequest() - sending to the server...\n\n" + emailList + "\n\n");
		}

		ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBean, null);
	}//sendEmailRequest

	/**
	 * Downloads field request changes since the date under key 13000, then uploads local requests,
	 * their contacts and their comments, then downloads again. Any error response, unexpected
	 * response type or save failure returns false at once, leaving the remaining beans for a later
	 * sync. A false result also makes synchronize skip attachments.
	 */
	private boolean synchronizeFieldRequests(int projectID, Session session) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeFieldRequests() - invoked.\n\n----> Field Requests:\n");
		}

		SyncMessage syncResult = new SyncMessage();

		// The first download failing stops the method before anything is uploaded.
		boolean returnStatus = downloadFieldRequests(projectID, null, getLastSyncDate(13000, projectID, null), syncResult, session);
		if (!returnStatus) {
			return false;
		}

		// now, check to see if we have any FRFIs to upload.

		FieldRequestBean[] frfiBeanList = FieldRequestDao.getFieldRequests(projectID, 0, session);
		// A null list means there is nothing to upload. The method returns true here without the
		// second download at the end.
		if (null == frfiBeanList) {
			syncResult.setStatus(0);
			return true;
		} else {

			if (log.isInfoEnabled()) {
				log.info("VersionManager.synchronizeFieldRequests() - yo yo ma = [" + frfiBeanList.length + "]");
			}

			// Used only for the status text; the third of five requests shows "Uploading FRFIs...
			// : 3 of 5".
			int counter = 1;

			for (FieldRequestBean frfiBean : frfiBeanList) {

				if (log.isInfoEnabled()) {
					log.info("VersionManager.synchronizeFieldRequests() - FRFI subject = [" + frfiBean.getSubject() + "]");
				}

				showStatus("Uploading FRFIs... : " + counter + " of " + frfiBeanList.length);
				counter++;

				// Starts as the local id. After a successful upload it becomes the server id, so
				// the contact and comment queries below use the id the swapped local row now has.
				int frfiID = frfiBean.getId();

				// Only beans with a negative id are sent as new requests (type 7000). Requests
				// already known to the server skip this block but still have their contacts and
				// comments checked.
				if (frfiBean.getId() < 0) {

					RequestFRFIBean requestFRFIBean = new RequestFRFIBean();
					requestFRFIBean.setRequestType(7000);
					requestFRFIBean.setFrfiBean(frfiBean);

					if (log.isInfoEnabled()) {
						log.info("VersionManager.synchronizeFieldRequests() - sending to the server...");
					}

					// Progress is ticked before and after each send, so the bar moves even while
					// the request waits on the network.
					tickProgress();
					ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestFRFIBean, null);
					tickProgress();

					switch (responseBean.getResponseType()) {
						case 0:
							if (log.isEnabledFor(Level.ERROR)) {
								log.error("VersionManager.synchronizeFieldRequests() - error occurred reteiving FRFIs.");
							}

							ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

							if (log.isInfoEnabled()) {
								log.info("VersionManager.synchronizeFieldRequests() - error code  = [" + errorBean.getErrorCode() + "]");
								log.info("VersionManager.synchronizeFieldRequests() - error desc  = [" + errorBean.getErrorDescription() + "]");
							}

							// An error response is logged through logUsage with the server's error
							// code, and the whole method returns false, abandoning the remaining
							// requests, contacts and comments.
							logUsage(500, 13001, errorBean.getErrorCode());

							return false;

						case 1:
							ResponseFRFIBean responseFRFIBean = (ResponseFRFIBean) responseBean;
							ArrayList<FieldRequestBean> frfiList = responseFRFIBean.getFrfiBeanList();
							tickProgress();

							try {
								// The server answers with a list; its first element is the saved
								// request, and its id becomes the id used from here on.
								frfiID = frfiList.get(0).getId();
								// Replaces the local negative-id bean with the server's bean
								// within the given session, so later syncs do not send it again.
								FieldRequestDao.swapAndSaveInSyncBean(frfiBean, frfiList.get(0), session);
								syncResult.setMessage(MessageFormat.format("Saved info for FRFI = [ {0} ]", frfiID));
							} catch (Exception e) {
								if (log.isEnabledFor(Level.ERROR)) {
									log.error("VersionManager.synchronizeFieldRequests() - Exception occurred persisting FRFIs: ", e);
								}
								// A save failure is logged with the server-side id, and the method
								// returns false even though the server already holds the request.
								logUsage(200, 13001, frfiList.get(0).getId());
								return false;
							}
							tickProgress();
							// endProgress closes the progress section after each successful
							// upload, not once per method.
							endProgress();
							break;

						default:
							return false;
					}
				}

				if (log.isInfoEnabled()) {
					log.info("VersionManager.synchronizeFieldRequests() - invoked.\n\n-----> Field Requests, Contacts: \n");
				}

				// Contacts are read for the current request id. Those with a negative id are sent
				// as type 7003 and swapped for the server's contact.
				for (FieldRequestContactBean cb : FieldRequestContactDao.getAllContactsForRequestSync(frfiID, session)) {

					if (log.isInfoEnabled()) {
						log.info("VersionManager.synchronizeFieldRequests() - checking comment bean with id = [" + cb.getId() + "]");
					}

					// Contacts with an id of zero or more are treated as already on the server and
					// skipped.
					if (cb.getId() < 0) {

						RequestFRFIContactBean rfib = new RequestFRFIContactBean();
						rfib.setRequestType(7003);
						rfib.setFrfiContactBean(cb);

						// this is a new contact
						if (log.isInfoEnabled()) {
							log.info("VersionManager.synchronizeFieldRequests() - sending comment to the server...");
						}

						tickProgress();
						ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), rfib, null);
						tickProgress();

						switch (responseBean.getResponseType()) {
							case 0:
								if (log.isEnabledFor(Level.ERROR)) {
									log.error("VersionManager.synchronizeFieldRequests() - error occurred reteiving FRFIs.");
								}

								ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

								if (log.isInfoEnabled()) {
									log.info("VersionManager.synchronizeFieldRequests() - error code  = [" + errorBean.getErrorCode() + "]");
									log.info("VersionManager.synchronizeFieldRequests() - error desc  = [" + errorBean.getErrorDescription() + "]");
								}

								logUsage(500, 15001, errorBean.getErrorCode());

								return false;

							case 1:
								ResponseFRFIContacttBean responseFRFICBean = (ResponseFRFIContacttBean) responseBean;
								FieldRequestContactBean cbResp = responseFRFICBean.getFrfiContactBean();
								tickProgress();

								try {
									// The local contact is replaced by the one the server
									// returned, inside the same session as the request swap.
									FieldRequestContactDao.swapAndSaveInSyncContact(cb, cbResp, session);
									syncResult.setMessage(MessageFormat.format("Saved new contact for FRFI = [ {0} ]", frfiID));
								} catch (Exception e) {
									if (log.isEnabledFor(Level.ERROR)) {
										log.error("VersionManager.synchronizeFieldRequests() - Exception occurred persisting FRFIs: ", e);
									}
									logUsage(200, 15001, cbResp.getId());
									return false;
								}
								tickProgress();
								endProgress();
								break;

							default:
								return false;
						}
					}
				}

				if (log.isInfoEnabled()) {
					log.info("VersionManager.synchronizeFieldRequests() - invoked.\n\n-----> Field Requests, Comments: \n");
				}

				// Comments go through the same negative-id check, sent as type 7002; each one
				// saved also adds an e-mail entry.
				for (FieldRequestCommentBean fb : FieldRequestCommentDao.getCommentsForRequest(frfiID, session)) {

					if (log.isInfoEnabled()) {
						log.info("VersionManager.synchronizeFieldRequests() - checking comment bean with id = [" + fb.getId() + "]");
					}

					if (fb.getId() < 0) {

						RequestFRFICommentBean rfib = new RequestFRFICommentBean();
						rfib.setRequestType(7002);
						rfib.setFrfiCommentBean(fb);

						// this is a new comment
						if (log.isInfoEnabled()) {
							log.info("VersionManager.synchronizeFieldRequests() - sending comment to the server...");
						}

						tickProgress();
						ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), rfib, null);
						tickProgress();

						switch (responseBean.getResponseType()) {
							case 0:
								if (log.isEnabledFor(Level.ERROR)) {
									log.error("VersionManager.synchronizeFieldRequests() - error occurred reteiving FRFIs.");
								}

								ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

								if (log.isInfoEnabled()) {
									log.info("VersionManager.synchronizeFieldRequests() - error code  = [" + errorBean.getErrorCode() + "]");
									log.info("VersionManager.synchronizeFieldRequests() - error desc  = [" + errorBean.getErrorDescription() + "]");
								}

								logUsage(500, 14001, errorBean.getErrorCode());

								return false;

							case 1:
								ResponseFRFICommentBean responseFRFICBean = (ResponseFRFICommentBean) responseBean;
								FieldRequestCommentBean commentBeanResp = responseFRFICBean.getFrfiCommentBean();
								tickProgress();

								try {
									FieldRequestCommentDao.swapAndSaveInSyncComment(fb, commentBeanResp, session);
									syncResult.setMessage(MessageFormat.format("Saved comment #[ {0} ] for FRFI = [ {1} ]", commentBeanResp.getCommentOrder(), frfiID));
									// Entry format is request id, a colon, then server comment id;
									// request 42 with server comment 7 gives "42:7".
									String commentID = frfiID + ":" + commentBeanResp.getId();
									// The entry is added only after the local save worked, so a
									// comment whose save failed gets no e-mail.
									emailList.add(commentID);
								} catch (Exception e) {
									if (log.isEnabledFor(Level.ERROR)) {
										log.error("VersionManager.synchronizeFieldRequests() - Exception occurred persisting FRFIs: ", e);
									}
									logUsage(200, 14001, commentBeanResp.getId());
									return false;
								}
								tickProgress();
								endProgress();
								break;

							default:
								return false;
						}
					}
				}
			}//for
		}//else

		// what was sent comes back as the server holds it: the requests replied to read as sent
		return downloadFieldRequests(projectID, null, getLastSyncDate(13000, projectID, null), syncResult, session);

	}//synchronizeFieldRequests()

	/**
	 * Downloads attachment metadata since the date under key 12000, fetches the attachment files
	 * when that download produced messages, then uploads each local attachment with a negative id
	 * along with its file. An error response marks the result with status 1 and moves on to the
	 * next attachment. A failure saving the swapped bean returns at once. At the end the newest
	 * local modified date is stored under key 12000.
	 */
	private SyncMessage synchronizeAttachments(int projectID, Session session) {

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeAttachments() - invoked.\n\n----> Attachments:\n");
		}

		SyncMessage syncResult = new SyncMessage();

		Date lastSyncDate = getLastSyncDate(12000, projectID, null);

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeAttachments() - last sync date = [" + lastSyncDate + "]");
		}

		// Metadata messages recorded into syncResult decide whether the individual file download
		// below runs.
		downloadAttachmentMetaData(projectID, null, null, lastSyncDate, syncResult);

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeAttachments - done with metadata");
		}

		// The files are downloaded only when the metadata step added at least one message to
		// syncResult; with none, no file download is attempted.
		if ((null != syncResult.getMessages()) && (syncResult.getMessages().size() > 0)) {
			downloadIndividualAttachments(projectID, (SyncProgressPanel) null, (Session) null, (Transaction) null);
		}

		// Every attachment of the project is read, and the loop below picks out the negative ids
		// to upload.
		Set<AttachmentBean> attachSet = AttachmentDao.retrieveProjectAttachments(projectID, session);

		int counter = 1;

		for (AttachmentBean ab : attachSet) {
			if (ab.getId() < 0) {

				showStatus("Uploading attachments: " + counter);
				counter++;

				RequestAttachmentBean requestAttachmentBean = new RequestAttachmentBean();
				requestAttachmentBean.setRequestType(6020);
				requestAttachmentBean.setAttachmentBean(ab);

				tickProgress();
				File fileToSend = null;

				// The file sent is taken from the snapshot path. It is sent whether or not
				// exists() is true; that check only feeds the log line.
				fileToSend = new File(ab.getSnapshot_path());

				if (log.isInfoEnabled()) {
					log.info("VersionManager.synchronizeAttachments() - fileToSend.exists() ??  = [" + fileToSend.exists() + "]");
				}

				ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestAttachmentBean, fileToSend);
				tickProgress();

				switch (responseBean.getResponseType()) {
					case 0:
						if (log.isEnabledFor(Level.ERROR)) {
							log.error("VersionManager.synchronizeAttachments() - error occured...");
						}

						ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

						if (log.isInfoEnabled()) {
							log.info("VersionManager.synchronizeAttachments() - error code  = [" + errorBean.getErrorCode() + "]");
							log.info("VersionManager.synchronizeAttachments() - error desc  = [" + errorBean.getErrorDescription() + "]");
						}

						// Status 1 with the server's code and description is recorded, and the
						// loop goes on to the next attachment instead of returning.
						syncResult.setStatus(1);
						syncResult.setError(errorBean.getErrorCode() + " - " + errorBean.getErrorDescription());
						break;

					case 1:
						ResponseAttachmentBean responseAttachmentBean = (ResponseAttachmentBean) responseBean;
						ArrayList<AttachmentBean> attach = responseAttachmentBean.getAttachmentBeanList();
						tickProgress();
						AttachmentBean remoteBean = attach.get(0);
						remoteBean.setSnapshot_path(ab.getSnapshot_path());// keep the local file path
						try {
							// The swapped bean carries the local file path set just above, so the
							// saved row still refers to the file already on disk.
							AttachmentDao.swapAndSaveInSyncBean(ab, remoteBean, session);
							syncResult.setStatus(2);
							syncResult.setMessage(MessageFormat.format("Sent attachment for comment = [ {0} ]", remoteBean.getCommentID()));
						} catch (RuntimeException re) {
							if (log.isEnabledFor(Level.ERROR)) {
								log.error("VersionManager.synchronizeAttachments() - exception:", re);
							}
							syncResult.setStatus(1);
							syncResult.setError("Exception persisting data - " + re.getMessage());
							// A save failure returns the result at once, so later attachments are
							// not uploaded and the sync date below is not stored.
							return syncResult;
						}
						tickProgress();
						break;
					default:
						syncResult.setStatus(0);
						break;

				}//switch
			}//if
			// Called once per attachment in the loop, whether or not that attachment was uploaded.
			endProgress();
		}

		// The newest modified date among the local attachments becomes the next lower bound; a
		// null date keeps the previously stored one.
		Date newSyncDate = AttachmentDao.getLastModifiedDate(projectID, null);
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeAttachments() - saving the last sync date as [" + newSyncDate + "]");
		}

		if (null != newSyncDate) {
			setSyncInfo(12000, projectID, null, newSyncDate);
		}

		return syncResult;
	}//synchronizeAttachments()

	/**
	 * @param projectid
	 * @return true if success, otherwise false
	 */
	private boolean synchronizeFloors(int projectid) {

		// Fetches every floor for the project with request 3002 (no date is sent, so the full list
		// comes back each time) and saves it. Returns false on an error response, storing the
		// server code, or on a save failure, storing 2000. Any other response type saves nothing
		// and still returns true.
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeFloors() - invoked.\n\n----> Floors:\n");
		}

		showStatus("Synchronizing Floors \n");

		tickProgress();

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeFloors() - synchornize floors, no date sent");
		}

		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(3002);
		grib.setArgument(projectid);
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeFloors() - responseBean = [" + responseBean.toString() + "]");
		}

		// Type 0 is an error response; type 1 carries the floor array. There is no default branch,
		// so other types reach endProgress and return true.
		switch (responseBean.getResponseType()) {
			case 0:
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeFloors() - error occurred reteiving floors.");
				}
				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				ResponseFloorBean responseFloorBean = (ResponseFloorBean) responseBean;
				FloorBean[] floorBeanList = responseFloorBean.getBeanList();
				tickProgress();

				try {
					FloorDao.saveFloorList(floorBeanList, null, null);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeFloors() - Exception occurred persisting floors: ", e);
					}
					// A local save failure sets the fixed code 2000, which the report prints in
					// its error line.
					setStatusCode(2000);

					return false;
				}
				tickProgress();
				break;
		}

		endProgress();

		return true;
	}

	/**
	 * @param projectid
	 * @return true if success, otherwise false
	 */
	private boolean synchronizeTrades(int projectid) {

		// Same shape as synchronizeFloors, with request 3003 for trades: a server error returns
		// false with the server's code, a save failure returns false with code 3000, and other
		// response types return true without saving.
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeTrades() - invoked.\n\n----> Trades:\n");
		}

		showStatus("Synchronizing Trades \n");

		tickProgress();

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeTrades() - synchornize trades, no date sent");
		}

		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(3003);
		grib.setArgument(projectid);
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeTrades() - error occurred reteiving trades.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				ResponseTradeBean responseTradeBean = (ResponseTradeBean) responseBean;
				TradeBean[] tradeBeanList = responseTradeBean.getBeanList();
				tickProgress();

				try {
					TradesDAO.saveTradeList(tradeBeanList, null, null);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeTrades() - Exception occurred persisting trades: ", e);
					}

					setStatusCode(3000);

					return false;
				}
				tickProgress();
				break;

		}

		endProgress();

		return true;

	}

	/**
	 * @param projectid
	 * @return true if sucess, otherwise false
	 */
	private boolean synchronizeDrawingSets(int projectid) {

		// Same shape for drawing sets with request 2003. A save failure stores code 4000; a false
		// return makes doFullSync stop with "Drawing Sets" before floors are synchronized.
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeDrawingSets() - invoked.\n\n----> Drawing Sets:\n");
		}

		showStatus("Synchronizing Drawing Sets \n");

		tickProgress();

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeDrawingSets() - synchornize drawing sets, no date sent");
		}

		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(2003);
		grib.setArgument(projectid);
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeDrawingSets() - error occurred reteiving drawing sets.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				ResponseDrawingSetBean responseDrawingSetBean = (ResponseDrawingSetBean) responseBean;
				ArrayList drawingSetBeanList = responseDrawingSetBean.getDrawingSetBean();
				tickProgress();

				try {
					DrawingSetDAO.saveDrawingSets(drawingSetBeanList, null, null);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeDrawingSets() - Exception occurred persisting drawing sets: ", e);
					}

					setStatusCode(4000);

					return false;
				}
				tickProgress();
				break;

		}

		endProgress();
		return true;

	}

	/**
	 * @return true if sucess
	 */
	private boolean synchronizeProjects() {

		// Fetches all projects with request 1003 and no argument, then saves them. A server error
		// returns false with its code, and a save failure returns false with code 1000. Response
		// types other than 0 or 1 are treated as success and only update the status text.
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeProjects() - invoked.\n\n----> Projects:\n");
		}

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeProjects() - synchornize projects, no date sent");
		}

		showStatus("Synchronizing Projects \n");

		tickProgress();
		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(1003);

		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:

				showStatus("Synchronizing Projects Failed.");
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeProjects() - error occurred reteiving all projects.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				showStatus("Synchronizing Projects Successful");

				ResponseProjectBean responseProjectBean = (ResponseProjectBean) responseBean;
				ArrayList<ProjectBean> projectBeanList = responseProjectBean.getProjectBeanList();
				tickProgress();

				try {
					ProjectDao.saveProjects(projectBeanList, null, null);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeFloors() - Exception occurred persisting floors: ", e);
					}

					setStatusCode(1000);
					return false;
				}

				tickProgress();
				break;

			default:
				showStatus("Synchronizing Projects Successful");
				break;
		}

		endProgress();
		return true;

	}

	/**
	 * @return true if succesful
	 */
	private boolean synchronizeUsers() {

		// Fetches all users with request 5017 and no argument, then saves them with FtUserService.
		// A save failure stores code 5000. Response types other than 0 or 1 are treated as success
		// without saving anything.
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeUsers() - invoked.\n\n----> Users:\n");
		}

		showStatus("Synchronizing Users Information");

		tickProgress();

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeUsers() - synchornize users, no date sent");
		}

		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(5017);

		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				showStatus("Synchronize Users Information Failed.");
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeUsers() - error occurred reteiving all users.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				showStatus("Synchronize Users Information Complete.");
				ResponseFtUserBean responseFtUserBean = (ResponseFtUserBean) responseBean;
				ArrayList<FtUserBean> userbeanList = responseFtUserBean.getUserbeanList();
				tickProgress();

				try {
					FtUserService.saveUsers(userbeanList, null);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeFloors() - Exception occurred persisting floors: ", e);
					}
					setStatusCode(5000);

					return false;
				}

				tickProgress();
				break;

			default:
				showStatus("Synchronize Users Information Complete.");
				break;
		}

		endProgress();

		return true;

	}

	/**
	 * @param projectid
	 * @return true if success, otherwise false
	 */
	private boolean synchronizeContacts(int projectid) {
		// First mandatory step of the full sync: fetches the project's contacts with request 5006
		// and saves them. A server error returns false with its code; a save failure returns false
		// with code 6000. Any other response type returns true without saving.
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeContacts() - invoked.\n\n----> Contacts:\n");
		}

		showStatus("Synchronizing Contact Information...");
		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeContacts() - synchornize contacts, no date sent");
		}

		tickProgress();

		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(5006);
		grib.setArgument(projectid);

		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeContacts() - error occurred reteiving trades.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				ResponseContactBean responseContactBean = (ResponseContactBean) responseBean;
				ArrayList serverContacts = responseContactBean.getContactBeanList();
				tickProgress();

				try {
					ContactListLoader.saveContacts(serverContacts, null, null);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeContacts() - Exception occurred persisting trades: ", e);
					}

					setStatusCode(6000);

					return false;
				}
				tickProgress();
				break;

		}

		endProgress();

		return true;
	}

	/**
	 * Fetches drawings changed since the date under key 7000 (request 15006). For each drawing it
	 * downloads every revision file that is missing locally or that carries a higher revision
	 * history on the server. It then marks the drawing and its revisions in sync and adds a report
	 * entry per drawing. An error response is only logged and leaves the stored date unchanged.
	 */
	public void synchronizeSheets(int projectID) {

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeSheets() - invoked.\n\n----> Sheets:\n");
		}

		showStatus("Synchronizing Sheet Information.");
		tickProgress();

		// Without a stored date the first run does not fetch everything: it stores and sends the
		// newest local drawing modification date instead.
		Date lastSyncDate = getLastSyncDate(7000, projectID, null);

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeDrawings - lastSyncDate = [" + lastSyncDate + "]");
		}

		RequestGeneralInitBean grib = new RequestGeneralInitBean();
		grib.setRequestType(15006);
		grib.setArgument(projectID);

		if (null == lastSyncDate) {
			// first sync: take the latest local drawing date and store it as the drawing sync date
			Session session = SessionManager.openSession();
			Date maxDrawingUpdateDate = DrawingDAO.getMaxLastModifiedDate(projectID, session);
			setSyncInfo(7000, projectID, session, maxDrawingUpdateDate);
			SessionManager.closeSession();

			grib.setLastSyncDate(maxDrawingUpdateDate);
		} else {
			grib.setLastSyncDate(lastSyncDate);
		}

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeDrawings() - synchornize drawings, sending [" + SyncTracker.formatDate(grib.getLastSyncDate()) + "]");
		}

		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		// Type 0 is only logged through logUsage and does not fail the chain; the stored date is
		// not moved forward on that path.
		switch (responseBean.getResponseType()) {
			case 0:
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeSheets() - error occurred reteiving drawing sets.");
				}
				ErrorResponseBean errorResponseBean = (ErrorResponseBean) responseBean;
				logUsage(500, 7000, errorResponseBean.getErrorCode());
				break;

			case 1:
				ResponseDrawingBean responseDrawingBean = (ResponseDrawingBean) responseBean;
				ArrayList<FtDrawingBean> drawingList = responseDrawingBean.getDrawingBeanList();

				if (log.isEnabledFor(Level.WARN)) {
					log.warn("VersionManager.synchronizeDrawings - returned [" + ((null == drawingList) ? 0 : drawingList.size()) + "]");
				}

				tickProgress();

				int counter = 0;
				// A null drawing list from the server is treated as empty, so the sync date below
				// is still stored.
				for (FtDrawingBean bean : (null == drawingList) ? new ArrayList<FtDrawingBean>() : drawingList) {
					try {
						boolean grabSheetFromTheServer = false;

						if (log.isInfoEnabled()) {
							log.info("VersionManager.synchronizeSheets ----> working on new drawing bean with id = [" + bean.getId() + "]");
						}

						// The local drawing, if any, gives each revision's file and revision
						// history for the comparison below; null means nothing local exists and
						// every revision file missing from newPath is fetched.
						FtDrawingBean localDrawing = DrawingDAO.findDrawingById(bean.getId());

						// a revision is downloaded when no local copy exists or the server's revision history is newer
						for (int revIndex = 0; revIndex < bean.getRevList().size(); revIndex++) {

							// Each revision is stored at a path built from the project id, the
							// value 100 and the revision id, so the same revision always maps to
							// the same file.
							String newPath = FileStore.filePath(projectID, 100, bean.getRevList().get(revIndex).getId());

							// Checks that revision revIndex exists locally and its file is on
							// disk. revIndex 1 needs at least two local revisions. If so, the
							// remote bean is pointed at newPath before the histories are compared.
							if ((null != localDrawing)
								&& (null != localDrawing.getRevisionList())
								&& (localDrawing.getRevisionList().size() >= (revIndex + 1))
								&& (null != localDrawing.getRevisionList().get(revIndex))
								&& (new File(localDrawing.getRevisionList().get(revIndex).getFullPath()).exists())) {
								log.info("VersionManager.synchronizeSheets -------> rev #" + (revIndex + 1) + " exists for path = [" + localDrawing.getRevisionList().get(revIndex).getFullPath() + "]");

								bean.getRevList().get(revIndex).setFullPath(newPath);
								bean.getRevList().get(revIndex).setInSync(1);

								// if the remote rev history is lower (older) or equal, skip this download
								int remoteRevHistory = bean.getRevList().get(revIndex).getRevHistory();
								int localRevHistory = localDrawing.getRevList().get(revIndex).getRevHistory();

								log.info("VersionManager.synchronizeSheets ----------> remote rev history = [" + remoteRevHistory + "]");
								log.info("VersionManager.synchronizeSheets ----------> local rev history  = [" + localRevHistory + "]");

								// An equal or lower remote history skips the download. For
								// example, local 2 and remote 2 skip, while remote 3 sets
								// grabSheetFromTheServer. The flag belongs to the drawing, not the
								// revision, so once set it stays set for the later revisions of
								// that drawing.
								if (remoteRevHistory <= localRevHistory) {
									continue;
								}
								grabSheetFromTheServer = true;
							}

							// When the flag is still false, a download is still forced if the file
							// at newPath is missing or if the remote history is higher than the
							// local one at the same index.
							if (!grabSheetFromTheServer) {
								if (!(new File(newPath).exists())) {
									grabSheetFromTheServer = true;
								}

								if ((null != localDrawing) && (localDrawing.getRevList().size() >= (revIndex + 1)) && (bean.getRevList().get(revIndex).getRevHistory() > localDrawing.getRevList().get(revIndex).getRevHistory())) {
									grabSheetFromTheServer = true;
								}
							}

							log.info("VersionManager.synchronizeSheets -------> grabSheetFromTheServer = [" + grabSheetFromTheServer + "]");

							if (grabSheetFromTheServer) {
								showStatus("Downloading new drawing - " + bean.getNumber());
								log.info("VersionManager.synchronizeSheets ----------> grabbing file = [" + newPath + "]");

								// downloadFile returning null counts as a failed download: it is
								// logged with the revision id, no report entry is added, and the
								// revision is still marked in sync below.
								if (null == FileStore.downloadFile(15010, bean.getRevList().get(revIndex).getId(), newPath)) {
									logUsage(300, 21000, bean.getRevList().get(revIndex).getId());
								} else {
									// the thumbnail is built from the first revision
									if (revIndex == 0) {
										// Only a successful download of the first revision builds
										// the thumbnail, adds "Downloaded new drawing." and bumps
										// the new drawing count. Later revisions add "Downloaded
										// new revision for drawing."
										ThumbnailGenerator.generateSingleThumbnail(newPath, bean.buildThumbnailPath(newPath));
										addMessage(bean.getDrawingNumber(), "Downloaded new drawing.", 2);
										SyncProgressReporter.newDrawingDownloaded();
									} else {
										addMessage(bean.getDrawingNumber(), "Downloaded new revision for drawing.", 2);
										SyncProgressReporter.newRevisionDownloaded();
									}

								}
							}

							// reset BOTH the fullPath and insync params, whether or not we downloaded
							bean.getRevList().get(revIndex).setFullPath(newPath);
							bean.getRevList().get(revIndex).setInSync(1);
						}

						//update inSync
						bean.setInSync(1);

						try {
							// A failure marking the drawing in sync is logged with the drawing id
							// and does not stop the loop.
							DrawingDAO.markInSync (bean);
						} catch (Exception e) {
							logUsage(200, 7000, bean.getId());
						}

						// "Updated drawing." is added only when no revision of this drawing was
						// flagged for download.
						if (!grabSheetFromTheServer) {
							addMessage(bean.getDrawingNumber(), "Updated drawing.", 2);
						}

					} catch (Exception e) {
						if (log.isInfoEnabled()) {
							log.info("VersionManager.synchronizeDrawings - exception occured downloading drawings: ", e);
						}
						// Any other exception while handling one drawing is logged with its id,
						// and the loop moves on to the next drawing.
						logUsage(400, 21000, bean.getId());
					}

				}//for
				// The newest local drawing modification date, read after all the saves above,
				// becomes the lower bound for the next run.
				setSyncInfo(7000, projectID, null, DrawingDAO.getLastModifiedDate(projectID, null));

				break;
		}

		endProgress();

	}

	/**
	 * Markup step used by the full sync, with progress, status text and report entries turned on.
	 */
	private void synchronizeMarkupsWithProgress(int projectID) {
		synchronizeMarkups(projectID, true);
	}

	/**
	 * Downloads markups since the date under key 9000, then uploads every local markup that is out
	 * of sync and swaps it for the server's copy. Failures are logged per markup and the loop goes
	 * on. With withProgress false no date is sent, and progress, status text and report entries
	 * are skipped. At the end the latest local revision date is stored under key 9000 when it is
	 * not null.
	 */
	public void synchronizeMarkups(int projectID, boolean withProgress) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeMarkups() - invoked.\n\n----> As Builts:\n");
		}

		Date lastSyncDate = getLastSyncDate(9000, projectID, null);

		// Without progress the stored date is ignored, so downloadAsBuilts receives null in place
		// of a lower bound.
		if (!withProgress) {
			lastSyncDate = null;
		}

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeMarkups() - synchornize markups, sending [" + ((lastSyncDate == null) ? "nothing" : SyncTracker.formatDate(lastSyncDate)) + "]");
		}

		downloadAsBuilts(projectID, null, null, lastSyncDate, withProgress, withProgress);

		// upload all local beans that are out of sync
		ArrayList<FtMarkupBean> outOfSyncMarkupBeanList = MarkupDAO.getOutOfSyncMarkupsForProject(projectID);

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeMarkups - found [" + outOfSyncMarkupBeanList.size() + "] local beans out of sync");
		}

		int counter = 0;

		for (FtMarkupBean mb : outOfSyncMarkupBeanList) {

			counter++;
			if (withProgress) {
				showStatus("Synchronizing Markups : " + counter + " of " + outOfSyncMarkupBeanList.size());
			}

			if (log.isInfoEnabled()) {
				log.info("VersionManager.synchronizeMarkups() - sending bean = " + mb.toString());
			}

			boolean isNewMarkup = false;
			// The request type is chosen from the id sign: 6009 for an id of zero or more, and
			// 6005 for a negative id.
			isNewMarkup = (mb.getId() >= 0) ? true : false;

			// Lines and box are cleared on the local bean itself before sending, and that same
			// bean is then handed to swapInSyncMarkup.
			mb.setLines(null);
			mb.setBox(null);

			RequestMarkupBean requestMarkupBean = new RequestMarkupBean();
			if (isNewMarkup) {
				requestMarkupBean.setRequestType(6009);
			} else {
				requestMarkupBean.setRequestType(6005);
			}

			requestMarkupBean.setMarkupBean(mb);
			if (withProgress) {
				tickProgress();
			}
			ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestMarkupBean, null);
			if (withProgress) {
				tickProgress();
			}

			// An error response is logged with the server's error code and the next markup is
			// tried. Response types other than 0 or 1 are ignored.
			switch (responseBean.getResponseType()) {
				case 0:
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeMarkups() - error occured...");
					}

					ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

					logUsage(500, 9001, errorBean.getErrorCode());

					break;

				case 1:

					ResponseMarkupBean responseMarkupBean = (ResponseMarkupBean) responseBean;

					ArrayList<FtMarkupBean> markupBeanList = responseMarkupBean.getMarkupList();
					if (withProgress) {
						tickProgress();
					}
					try {
						log.info("VersionManager.synchronizeMarkups() - search for morgan - after send [" + markupBeanList.get(0).getText() + "] the new line char is [" + StringUtil.replace(markupBeanList.get(0).getText(), true) + "]");
						// The local markup is replaced by the first bean of the server's list,
						// which is the server's copy of this markup.
						MarkupDAO.swapInSyncMarkup(mb, markupBeanList.get(0));

						if (withProgress) {
							Object[] objDrawing = {mb.getTitle()};
							// The report entry is keyed by the number of the drawing the markup
							// belongs to, so it lands in that drawing's section of the report.
							addMessage(DrawingDAO.findDrawingById((int) mb.getIdSheet()).getNumber(), MessageFormat.format("Uploaded markup [ {0} ]", objDrawing), 2);
							SyncProgressReporter.markupUploaded();
						}

					} catch (RuntimeException re) {
						if (log.isEnabledFor(Level.ERROR)) {
							log.error("VersionManager.synchronizeMarkups() - Exception occurred attempting to save contact", re);
						}

						// A save failure is logged with the server bean's id, and the local markup
						// stays out of sync for a later run.
						logUsage(200, 9001, (int) markupBeanList.get(0).getId());
					}

					if (withProgress) {
						tickProgress();
					}

					break;
			}
		}

		// The date is stored even when some uploads failed, since it is read from local data after
		// the loop.
		Date newSyncDate = MarkupDAO.getLatestRevisionDate(projectID, null);
		if (log.isInfoEnabled()) {
			log.info("AbstractSyncManager.downloadMarkups() - saving the last sync date as [" + newSyncDate + "]");
		}

		if (null != newSyncDate) {
			setSyncInfo(9000, projectID, null, newSyncDate);
		}

		if (withProgress) {
			endProgress();
		}
	}

	/**
	 * Note step used by the full sync, with progress and report entries turned on.
	 */
	private void synchronizeBookmarksWithProgress(int projectID) {
		synchronizeBookmarks(projectID, true);
	}

	/**
	 * Same flow as synchronizeMarkups for notes, under key 10000, with request types 6007 and
	 * 6003. Here the new sync date is stored and endProgress is called inside the loop, once per
	 * note. With no unsynced notes, neither happens.
	 */
	public void synchronizeBookmarks(int projectID, boolean withProgress) {

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeBookmarks() - invoked.\n\n----> Bookmarks:\n");
		}

		Date lastSyncDate = getLastSyncDate(10000, projectID, null);

		// Without progress the download gets no date, so the stored lower bound is ignored.
		if (!withProgress) {
			lastSyncDate = null;
		}

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeBookmarks() - synchornize notes, sending [" + ((lastSyncDate == null) ? "nothing" : SyncTracker.formatDate(lastSyncDate)) + "]");
		}

		// The download runs before the uploads, so the local list read next is taken after the
		// server's changes were applied.
		downloadBookmarks(projectID, null, null, lastSyncDate, withProgress, withProgress);

		// upload all local beans that are out of sync
		ArrayList<FtNoteBean> bookmarkBeanList = NoteDao.getUnsyncedNotes(projectID);

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeBookmarks - found [" + bookmarkBeanList.size() + "] local beans out of sync...");
		}

		int counter = 0;

		for (FtNoteBean nb : bookmarkBeanList) {

			counter++;
			if (withProgress) {
				showStatus("Synchronizing Note : " + counter + " of " + bookmarkBeanList.size());
			}

			boolean isNewNote = false;
			// An id of zero or more selects type 6007; a negative id selects 6003.
			isNewNote = (nb.getId() >= 0) ? true : false;

			RequestBookmarkBean requestBookmarkBean = new RequestBookmarkBean();
			if (isNewNote) {
				requestBookmarkBean.setRequestType(6007);
			} else {
				requestBookmarkBean.setRequestType(6003);
			}

			requestBookmarkBean.setBookmarkBean(nb);

			if (withProgress) {
				tickProgress();
			}

			ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestBookmarkBean, null);
			if (withProgress) {
				tickProgress();
			}

			switch (responseBean.getResponseType()) {
				case 0:
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeBookmarks() - error occured...");
					}

					ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

					logUsage(500, 10001, errorBean.getErrorCode());

					break;

				case 1:
					ResponseBookmarkBean responseBookmarkBean = (ResponseBookmarkBean) responseBean;

					ArrayList<FtNoteBean> bookmarkList = responseBookmarkBean.getBookmarkBeanList();
					if (withProgress) {
						tickProgress();
					}
					try {
						// The local note is swapped for the first bean the server returned; on
						// success the report entry is keyed by the number of that note's drawing.
						NoteDao.swapAndSaveInSyncBean(nb, bookmarkList.get(0));

						if (withProgress) {
							Object[] objDrawing = {bookmarkList.get(0).getTitle()};
							addMessage(DrawingDAO.findDrawingById((int) bookmarkList.get(0).getIdSheet()).getNumber(), MessageFormat.format("Uploaded note [ {0} ]", objDrawing), 2);
							SyncProgressReporter.noteUploaded();
						}

					} catch (RuntimeException re) {
						if (log.isEnabledFor(Level.ERROR)) {
							log.error("VersionManager.synchronizeBookmarks() - Exception occurred attempting to save bookmark", re);
						}
						logUsage(200, 10001, (int) bookmarkList.get(0).getId());
					}

					if (withProgress) {
						tickProgress();
					}

					break;
			}

			// Read and stored after every note, so each note moves the stored date forward even
			// when a later one fails.
			Date newSyncDate = NoteDao.getLastModifiedDateForProject(projectID, null);
			if (log.isInfoEnabled()) {
				log.info("VersionManager.synchronizeBookmarks() - saving the last sync date as [" + newSyncDate + "]");
			}

			if (null != newSyncDate) {
				setSyncInfo(10000, projectID, null, newSyncDate);
			}

			if (withProgress) {
				endProgress();
			}

		}
	}

	/**
	 * Always runs with progress. It downloads fastlinks since the date under key 17000, then
	 * uploads each out-of-sync link (13002 for an id of zero or more, 13003 for a negative id) and
	 * swaps it for the server's copy. Errors are logged per link. The stored date and endProgress
	 * are updated inside the loop, so with no out-of-sync links neither happens.
	 */
	private void synchronizeFastLinks(int projectID) {

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeFastLinks() - invoked.\n\n----> FastLinks:\n");
		}

		Date lastSyncDate = getLastSyncDate(17000, projectID, null);

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeFastLinks() - synchornize fastlinks, sending [" + ((lastSyncDate == null) ? "nothing" : SyncTracker.formatDate(lastSyncDate)) + "]");
		}

		// The trailing true turns on the progress handling of the download.
		downloadFastLinksOpt(projectID, null, null, lastSyncDate, true);

		// upload all local beans that are out of sync
		ArrayList<FtFastLinkBean> fastLinkBeanList = FastLinkDao.getOutOfSyncFastLinksForProject(projectID, null);
		int counter = 0;

		for (FtFastLinkBean fb : fastLinkBeanList) {

			if (log.isInfoEnabled()) {
				log.info("VersionManager.synchronizeFastLinks() - processing FtFastLinkBean with ID = [" + fb.getId() + "]");
			}

			counter++;
			showStatus("Synchronizing FastLink : " + counter + " of " + fastLinkBeanList.size());

			boolean isNewFastLink = false;
			// Only the id sign decides the request type; the rest of the bean is sent as it is.
			isNewFastLink = (fb.getId() >= 0) ? true : false;

			RequestFastLinkBean requestFastLinkBean = new RequestFastLinkBean();
			if (isNewFastLink) {
				requestFastLinkBean.setRequestType(13002);
			} else {
				requestFastLinkBean.setRequestType(13003);
			}

			requestFastLinkBean.setFastLinkBean(fb);

			tickProgress();
			ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestFastLinkBean, null);
			tickProgress();

			switch (responseBean.getResponseType()) {
				case 0:
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeFastLinks() - error occured...");
					}

					ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

					logUsage(500, 17001, errorBean.getErrorCode());

					break;

				case 1:
					ResponseFastLinkBean responseFastLinkBean = (ResponseFastLinkBean) responseBean;

					ArrayList<FtFastLinkBean> fastLinkList = responseFastLinkBean.getFastLinkBeanList();
					tickProgress();
					try {
						FastLinkDao.swapAndSaveInSyncBean(fb, fastLinkList.get(0));
						Object[] objDrawing = {fastLinkList.get(0).getTitle()};
						addMessage(DrawingDAO.findDrawingById((int) fastLinkList.get(0).getIdSheet()).getNumber(), MessageFormat.format("Uploaded fastlink [ {0} ]", objDrawing), 2);
						SyncProgressReporter.fastLinkUploaded();

					} catch (RuntimeException re) {
						if (log.isEnabledFor(Level.ERROR)) {
							log.error("VersionManager.synchronizeFastLink() - Exception occurred attempting to save fastlink", re);
						}
						logUsage(200, 17001, (int) fastLinkList.get(0).getId());
					}

					tickProgress();

					break;
			}

			// Taken from local data after each link, so even a failed upload moves the stored date
			// forward.
			Date newSyncDate = FastLinkDao.getLastModifiedDateForProject(projectID, null);
			if (log.isInfoEnabled()) {
				log.info("VersionManager.synchronizeFastLinks() - saving the last sync date as [" + newSyncDate + "]");
			}

			if (null != newSyncDate) {
				setSyncInfo(17000, projectID, null, newSyncDate);
			}
			endProgress();

		}
	}

	/**
	 * Fetches all editions with request 9003 and saves them. A server error returns false with its
	 * code, a save failure returns false with code 28000, and any other response type returns true
	 * without saving.
	 */
	private boolean synchronizeEditions() {

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeEditions() - invoked.\n\n----> Editions:\n");
		}

		showStatus("Synchronizing Users Information");

		RequestGeneralInitBean grib = null;
		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeEditions() - synchornize editions, no date sent");
		}

		grib = new RequestGeneralInitBean();
		// No project argument is set, so the same edition list is requested for every project.
		grib.setRequestType(9003);

		tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				showStatus("Synchronize Editions Failed.");
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeUsers() - error occurred reteiving all Editions.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				showStatus("Synchronize Editions Complete.");
				ResponseEditionBean responseEditionBean = (ResponseEditionBean) responseBean;
				ArrayList editionbeanList = responseEditionBean.getEditionBeanList();
				tickProgress();

				try {
					EditionDao.saveEditions(editionbeanList);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeEditions() - Exception occurred persisting floors: ", e);
					}
					setStatusCode(28000);

					return false;
				}

				tickProgress();
				break;

			default:
				showStatus("Synchronize Editions Complete.");
				break;
		}

		endProgress();

		return true;

	}

	/**
	 * Same shape for features with request 9004. A save failure stores code 27000, and a false
	 * return stops the full sync before feature editions.
	 */
	protected boolean synchronizeFeatures() {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeFeatures() - invoked.\n\n----> Features:\n");
		}

		showStatus("Synchronizing Features Information");

		RequestGeneralInitBean grib = null;
		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeFeatures() - synchornize features, no date sent");
		}

		grib = new RequestGeneralInitBean();
		// As with editions, no project argument is sent.
		grib.setRequestType(9004);

		tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				showStatus("Synchronize Features Failed.");
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeFeatures() - error occurred reteiving all Features.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				showStatus("Synchronize Features Complete.");
				ResponseFeatureBean responseFeatureBean = (ResponseFeatureBean) responseBean;
				ArrayList featurebeanList = responseFeatureBean.getFetureBeanList();
				tickProgress();

				try {
					FeatureDao.saveFeatures(featurebeanList);
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeFeatures() - Exception occurred persisting Features: ", e);
					}
					setStatusCode(27000);

					return false;
				}

				tickProgress();
				break;

			default:
				showStatus("Synchronize Features Complete.");
				break;
		}

		endProgress();

		return true;
	}

	/**
	 * Last mandatory step: fetches the project's feature editions with request 9005 and saves
	 * them. A server error returns false with its code, and any other response type returns true
	 * without saving.
	 */
	protected boolean synchronizeFeatureEditions(int projectid) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeFeatureEditions() - invoked.\n\n----> Features Editions:\n");
		}

		showStatus("Synchronizing Feature Editions Information");

		RequestGeneralInitBean grib = null;
		grib = new RequestGeneralInitBean();
		grib.setRequestType(9005);
		grib.setArgument(projectid);

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeFeatureEditions() - synchornize feature-editions, no date sent");
		}

		tickProgress();
		ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), grib, null);
		tickProgress();

		switch (responseBean.getResponseType()) {
			case 0:
				showStatus("Synchronize Features Editions Failed.");
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("VersionManager.synchronizeFeatureEditions() - error occurred reteiving all Features.");
				}

				setStatusCode(((ErrorResponseBean) responseBean).getErrorCode());

				return false;

			case 1:
				showStatus("Synchronize Feature Editions Complete.");
				ResponseFeatureEditionsBean responseFeatureEditionsBean = (ResponseFeatureEditionsBean) responseBean;
				ArrayList featureeditionbeanList = responseFeatureEditionsBean.getFetureEditionsBeanList();
				tickProgress();

				try {
					// FeatureGate.refresh runs right after the save inside the same try, so a
					// failure in either one sets code 29000 and fails the step.
					FeatureEditionDao.saveFeatureEditions(featureeditionbeanList); com.seldazo.client.controller.FeatureGate.refresh();
				} catch (Exception e) {
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("VersionManager.synchronizeFeatureEditions() - Exception occurred persisting Features: ", e);
					}
					setStatusCode(29000);

					return false;
				}

				tickProgress();
				break;

			default:
				showStatus("Synchronize Features Editions Complete.");
				break;
		}

		endProgress();

		return true;
	}

	/**
	 * Snapshot step used by the full sync, with progress and report entries turned on.
	 */
	private void synchronizeSnapshotsWithProgress(int projectID) {
		synchronizeSnapshots(projectID, true);
	}

	/**
	 * Downloads snapshot metadata since the date under key 11000, fetches the images if the
	 * project is not fully downloaded, then uploads out-of-sync snapshots and swaps each for the
	 * server's copy. Failures are logged per snapshot and the loop goes on. Unlike notes and
	 * fastlinks, the new date is stored once after the loop, and with no snapshots it is still
	 * stored.
	 */
	public void synchronizeSnapshots(int projectID, boolean withProgress) {
		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeSnapshots() - invoked.\n\n----> Snapshots:\n");
		}

		Date lastSyncDate = getLastSyncDate(11000, projectID, null);

		// Without progress the stored date is dropped and the metadata download gets no lower
		// bound.
		if (!withProgress) {
			lastSyncDate = null;
		}

		if (log.isEnabledFor(Level.WARN)) {
			log.warn("VersionManager.synchronizeSnapshots() - synchornize snapshots, sending [" + ((lastSyncDate == null) ? "nothing" : SyncTracker.formatDate(lastSyncDate)) + "]");
		}

		downloadSnapshotMetaData(projectID, null, null, lastSyncDate, withProgress, withProgress);

		// Image download is skipped once SnapshotDAO reports every snapshot of the project as
		// downloaded.
		if (!SnapshotDAO.isProjectFullyDownloaded(projectID)) {
			downloadIndividualSnapshotImages(projectID, (SyncProgressPanel) null, (Session) null, (Transaction) null, withProgress, withProgress);
		}

		// upload all local beans that are out of sync
		ArrayList<FtSnapshotBean> snapshotBeanList = SnapshotDAO.retrieveOutOfSyncSnapshotsForProject(projectID, null);

		if (log.isInfoEnabled()) {
			log.info("VersionManager.synchronizeSnapshots - found [" + snapshotBeanList.size() + "] local beans out of sync...");
		}

		int counter = 0;

		for (FtSnapshotBean sb : snapshotBeanList) {
			if (log.isInfoEnabled()) {
				log.info("VersionManager.synchronizeSnapshots() - handling bean with id = [" + sb.getId() + "]");
			}

			counter++;
			if (withProgress) {
				showStatus("Synchronizing Snapshots : " + counter + " of " + snapshotBeanList.size());
			}

			boolean isNewSnapshot = false;
			// An id of zero or more selects 6008 and no file; a negative id selects 6004 and
			// attaches the image file.
			isNewSnapshot = (sb.getId() >= 0) ? true : false;

			RequestSnapshotBean requestSnapshotBean = new RequestSnapshotBean();
			requestSnapshotBean.setProjectID(projectID);
			if (isNewSnapshot) {
				requestSnapshotBean.setRequestType(6008);
			} else {
				requestSnapshotBean.setRequestType(6004);
			}

			requestSnapshotBean.setSnapshotBean(sb);

			if (withProgress) {
				tickProgress();
			}

			File fileToSend = null;

			// the image file is only sent for snapshots the server does not have yet
			if (!isNewSnapshot) {
				fileToSend = new File(sb.getImagePath());
			}

			// fileToSend stays null for snapshots with an id of zero or more, so only the bean is
			// sent.
			ResponseBean responseBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), requestSnapshotBean, fileToSend);

			if (withProgress) {
				tickProgress();
			}

			switch (responseBean.getResponseType()) {
				case 0:
					if (log.isEnabledFor(Level.ERROR)) {
						log.error("ProjectManager.createNewProject() - error occured...");
					}

					ErrorResponseBean errorBean = (ErrorResponseBean) responseBean;

					logUsage(500, 11001, errorBean.getErrorCode());

					break;

				case 1:
					ResponseSnapshotBean responseSnapshotBean = (ResponseSnapshotBean) responseBean;

					ArrayList<FtSnapshotBean> snapshotList = responseSnapshotBean.getSnapshotList();
					if (withProgress) {
						tickProgress();
					}
					// keep the local image path on the bean returned by the server
					FtSnapshotBean remoteBean = snapshotList.get(0);
					remoteBean.setImagePath(sb.getImagePath());
					try {
						// The local snapshot is replaced by the server's bean, which still carries
						// the local image path set above.
						SnapshotDAO.swapAndSaveInSyncBean(sb, remoteBean);
						if (withProgress) {
							Object[] objDrawing = {sb.getTitle()};
							addMessage(DrawingDAO.findDrawingById((int) sb.getIdSheet()).getNumber(), MessageFormat.format("Uploaded snapshot [ {0} ]", objDrawing), 2);
							SyncProgressReporter.snapshotUploaded();
						}

					} catch (RuntimeException re) {
						if (log.isEnabledFor(Level.ERROR)) {
							log.error("UploadManager.syncSheets() - exception:", re);
						}

						// A save failure is logged with the server bean's id, and the snapshot
						// stays out of sync for a later run.
						logUsage(200, 11001, (int) remoteBean.getId());
					}

					if (withProgress) {
						tickProgress();
					}
					break;

			}

			if (withProgress) {
				endProgress();
			}

		}

		// The newest local modified date becomes the next lower bound; a null date keeps the
		// previous one.
		Date newSyncDate = SnapshotDAO.getLastModifiedDateForProject(projectID, null);
		if (log.isInfoEnabled()) {
			log.info("AbstractSyncManager.downloadSnapshotMetaData() - find-me-later saving the last sync date as [" + newSyncDate + "]");
		}

		if (null != newSyncDate) {
			setSyncInfo(11000, projectID, null, newSyncDate);
		}
	}

	/**
	 * Fixed multi-line block of X characters, logged at info level before the sync steps run.
	 */
	private String buildBanner() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("                                                   X                       X       \n");
		sb.append("                                                   X                       X       \n");
		sb.append("  XXXXX  XXX XXX XX XX    XXXXX           XXXXX   XXXX    XXXX   XXX XX   XXXX     \n");
		sb.append(" X     X  X   X   XX  X  X     X         X     X   X          X    XX  X   X       \n");
		sb.append("  XXX     X   X   X   X  X       XXXXXXX  XXX      X      XXXXX    X       X       \n");
		sb.append("     XX    X X    X   X  X                   XX    X     X    X    X       X       \n");
		sb.append(" X     X   X X    X   X  X     X         X     X   X  X  X    X    X       X  X    \n");
		sb.append("  XXXXX     X    XXX XXX  XXXXX           XXXXX     XX    XXXX X XXXXX      XX     \n");
		sb.append("            X      \n");
		sb.append("          XX       \n");

		return sb.toString();
	}

	/**
	 * Second fixed block of X characters, logged at info level after the sync steps finish.
	 */
	private String buildAltBanner() {

		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("                                                            XX      \n");
		sb.append("                                                             X      \n");
		sb.append("                                                             X      \n");
		sb.append(" XXXXX  XXX XXX XX XX    XXXXX           XXXXX  XX XX    XXXXX      \n");
		sb.append("X     X  X   X   XX  X  X     X         X     X  XX  X  X    X      \n");
		sb.append(" XXX     X   X   X   X  X       XXXXXXX XXXXXXX  X   X  X    X      \n");
		sb.append("    XX    X X    X   X  X               X        X   X  X    X      \n");
		sb.append("X     X   X X    X   X  X     X         X     X  X   X  X    X      \n");
		sb.append(" XXXXX     X    XXX XXX  XXXXX           XXXXX  XXX XXX  XXXXXX      \n");
		sb.append("           X      \n");
		sb.append("         XX      \n");

		return sb.toString();
	}

}//VersionManager
