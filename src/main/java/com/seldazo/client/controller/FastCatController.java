/*
 * Routes every user command in the client's main window through static state and static methods.
 * UI code calls doUIAction with a ClientAction, a host name and an untyped parameter. doUIAction
 * hands the call to a private task method, which gets a SheetManager for the host through
 * getSheetManager and then drives the main frame, the RibbonManager cards, the tool panel suspend
 * and resume, and the properties panels. construct must run before anything else, because nearly
 * every method reaches mainFrame or mainPanel. The shared fields carry state between steps: the
 * selected project, the pending FastLink with its saved view position and zoom, the pin color and
 * the markup rows saved on entering a markup mode. Slow work runs in a BackgroundTask, split into
 * runInBackground and runInAwt.
 */
package com.seldazo.client.controller;

import com.seldazo.client.grid.DocumentFacade;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.launch.FastCatProperties;
import com.seldazo.client.launch.Launcher;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.sync.DownloadManager;
import com.seldazo.client.sync.VersionManager;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.tools.SoftwareUpdater;
import com.seldazo.client.tools.options.ToolbarOptions;
import com.seldazo.client.ui.MainFrame;
import com.seldazo.client.ui.RefreshTarget;
import com.seldazo.client.ui.ToolPanelState;
import com.seldazo.client.ui.panels.NavigationPanel;
import com.seldazo.client.ui.panels.ProjectNavigationPanel;
import com.seldazo.client.ui.viewer.base.SheetViewer;
import com.seldazo.client.ui.widgets.GridViewport;
import com.seldazo.client.ui.widgets.MainCardPanel;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.client.ui.widgets.OverlayPanel;
import com.seldazo.client.ui.widgets.imageview.ViewMode;
import com.seldazo.client.ui.widgets.panels.DocumentPanel;
import com.seldazo.client.ui.widgets.panels.PrintSelectionPanel;
import com.seldazo.client.ui.widgets.panels.SnapshotSelectionPanel;
import com.seldazo.client.ui.widgets.panels.ToolSelectionPanel;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.beans.persist.CategoryBean;
import com.seldazo.common.beans.persist.DocumentBean;
import com.seldazo.common.beans.persist.DocumentRevisionBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.FtUserProjectBean;
import com.seldazo.common.beans.persist.LicenseManagementBean;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.database.DBUtilities;
import com.seldazo.common.ui.capture.ImageCapture;
import com.seldazo.common.ui.print.PrintUtils;
import com.seldazo.common.ui.widgets.StartupContext;
import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.ui.widgets.markup.VectorParser;
import com.seldazo.common.util.DateUtil;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.resources.i18n.UIResources;
import com.seldazo.support.SupportTools;
import com.inet.jortho.SpellCheckerDialog;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JFrame;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Has only static members, and the private constructor blocks instances, so every caller shares
 * one frame, one selected project and one set of pending FastLink fields. Most methods are thin
 * forwards to mainFrame. The private task methods hold the logic, and doUIAction reaches them by
 * enum case.
 */
public class FastCatController {

	private static Logger log = Logger.getLogger( FastCatController.class );

	/**
	 * Created by installMainPanel. clearStatusText, setStatusMessage and setZoomFactor dereference
	 * it, so they need construct to have run first.
	 */
	private static MainCardPanel mainPanel; // The cards
	private static Launcher launcher;
	/**
	 * The panel currently shown in a deemphasized manner
	 */
	private static OverlayPanel overlayPanel;
	/**
	 * Only one instance of the frame is created for the duration of the application
	 */
	protected static MainFrame mainFrame; // The frame of the application

	private static boolean pendingFlag = false;

	/**
	 * Only installed if/when needed
	 */
	private static ProjectNavigationPanel projectNavigationPanel = null;

	/**
	 * Assigned only in taskSelectProject. getSheetCount, both reload methods and taskUpdateProject
	 * called with a null parameter all dereference it, so a project must have been selected before
	 * any of them runs.
	 */
	private static ProjectDetailsBean currentProject;
	/**
	 * Set to true by taskSyncModeDisable, and nothing in this class sets it back. Other code reads
	 * it through isSyncDisabled.
	 */
	private static boolean syncDisabled = false;

	/**
	 * Starts true. toggleShowMarkup and setShowMarkup change it. taskShowMarkup passes this flag,
	 * not the action's parameter, to checkAllMarkups.
	 */
	private static boolean showMarkup = true;

	/**
	 * One navigation panel per sheet host. taskShowGlobalNavigation rebuilds only the panel for
	 * the requested host, fills its arrow states and starting values in runInBackground, then
	 * shows it in the visor from runInAwt.
	 */
	private static NavigationPanel designGridNav;
	private static NavigationPanel designIndexNav;
	private static NavigationPanel shopGridNav;
	private static NavigationPanel shopIndexNav;

	/**
	 * Replaced by each print tool request. disposePrintPanel empties it and drops the reference.
	 */
	private static PrintSelectionPanel printPanel;
	private static DocumentPanel documentPanel;

	/**
	 * This allows the system to hold onto passed FastLink beans so that information (such as a suggested
	 * viewing window) is not lost between asynchronous tasks
	 */
	private static FtFastLinkBean pendingFastLink;

	/**
	 * allows the system to hold on to view position between requests
	 */
	private static Point pendingViewPosition;
	/**
	 * allows the system to hold on to magnification ( if applicable ) between requests
	 */
	private static Float pendingMagnification;

	/**
	 * Stored and returned as given. It is separate from the text shown on mainPanel, which only
	 * setStatusMessage and clearStatusText write.
	 */
	private static String statusText;

	private static boolean pendingReset;
	private static String savedHost;
	/**
	 * taskLaunchProjectRepairTool sets it to true, then overwrites it in runInBackground with the
	 * result of writing the repair script. Its runInAwt step picks the dialog from that value.
	 */
	private static boolean projectPurged;
	private static boolean panelEnabled;
	private static boolean markupEditing;

	private static boolean markupLocked;

	private static boolean rendering;
	private static boolean cloudMode;
	/**
	 * Set only through setPrintPreview. taskToolsSnapshotSelect reads it to decide whether to show
	 * the snapshot selection panel or start a snapshot directly.
	 */
	private static boolean printPreview;

	/**
	 * Left null until getLogLevel first runs, which then defaults it to WARN.
	 */
	private static Level logLevel;

	private static boolean sheetLoaded;

	/**
	 * Rebuilt on every request for the color picker, the in-tool color picker or the FastLink tool
	 * selection. Each request builds it with different constructor arguments, stamps it with the
	 * host and shows it in the visor.
	 */
	private static ToolSelectionPanel markupDialog;
	/**
	 * The dialog used to select snapshots
	 */
	private static SnapshotSelectionPanel snapshotSelectPanel;

	/**
	 * Holds the pin color between the dispatch of a FastLink tool request and its runInAwt step,
	 * which reads this field when it runs. taskFastLinkCancel and taskHideProjectNavigation clear
	 * it.
	 */
	private static Integer pendingFastLinkColor;

	/**
	 * The markup rows selected in the sheet info panels, captured on entering line markup, cloud
	 * markup or single markup view. Exit, save, cancel and menu cancel hand the same array back so
	 * those rows are selected again. It stays null until one of those entry tasks has run.
	 */
	private static int selectedMarkupIndices[];

	private static String lastSheetNumber;

	/**
	 * One settings object shared by all four hosts. The color, width, pen and highlight tasks
	 * change it and then apply the whole object to the host's current view. A width chosen on one
	 * host therefore carries over to the next markup on any host.
	 */
	private static MarkupSettings markupSettings;

	private static String statusHost;

	/**
	 * Filled in runInBackground of taskShowProject and read in its runInAwt step. It may be cut
	 * down to a single project when one is passed on the command line.
	 */
	protected static ArrayList<ProjectDetailsBean> projectList;

	private FastCatController() {

	}// ------------------

	/**
	 * Must be called before any other method here. It builds the frame from the startup context,
	 * installs a fresh card panel as the frame's content, then centers the frame, because
	 * setLocationRelativeTo(null) centers a window on the screen.
	 */
	public static void construct( StartupContext context ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.constructMainFrame() - invoked." );
		}
		mainFrame = new MainFrame( context ); // The main frame of the application
		FastCatController.installMainPanel();
		FastCatController.mainFrame.setLocationRelativeTo( null );
	}// ------------------

	public static ProjectDetailsBean getCurrentProject() {
		return currentProject;
	}// ------------------

	/**
	 * The last fastlink selected for jump to
	 * 
	 * @return pendingFastLink
	 */
	public static FtFastLinkBean getPendingFastLink() {
		return pendingFastLink;
	}// ------------------

	/**
	 * Preserves a user's fastlink selection in the event an asynchronous call is initiated to retrieve data
	 * 
	 * @param pendingFastLink
	 */
	public static void setPendingFastLink( FtFastLinkBean pendingFastLink ) {
		FastCatController.pendingFastLink = pendingFastLink;
	}// ------------------

	/**
	 * The last position selected when Go To FastLink was chosen
	 * 
	 * @return pendingViewPosition
	 */
	public static Point getPendingViewPosition() {
		return pendingViewPosition;
	}// ------------------

	public static void setStatusText( String text ) {
		statusText = text;
	}// ------------------

	public static String getStatusText() {
		return statusText;
	}// ------------------

	/**
	 * Preserves a sheet viewer's position in the event an asynchronous call is initiated to change sheets
	 * 
	 * @param pendingViewPosition
	 */
	public static void setPendingViewPosition( Point pendingViewPosition ) {
		FastCatController.pendingViewPosition = pendingViewPosition;
	}// ------------------

	/**
	 * Call only after setPendingMagnification. The field is a Float that starts null and is reset
	 * to null after FastLink jumps end, and unboxing a null Float throws NullPointerException.
	 */
	public static float getPendingMagnification() {
		return pendingMagnification;
	}// ------------------

	/**
	 * Stored boxed so the FastLink tasks can clear it back to null once a jump has been saved or
	 * cancelled.
	 */
	public static void setPendingMagnification( float pendingMagnification ) {
		FastCatController.pendingMagnification = new Float( pendingMagnification );
	}// ------------------

	public static void setMainFrameVisible( boolean show ) {
		mainFrame.setVisible( show );
	}// ------------------

	/**
	 * Each call replaces the previous card panel. Later status-text and zoom calls then go to the
	 * new panel only.
	 */
	public static void installMainPanel() {
		mainPanel = new MainCardPanel();
		mainFrame.setContent( null, mainPanel );
	}// ------------------

	public static void showStartupCard( FastCatProperties.Screen startupCard ) {

	}// ------------------

	/**
	 * Causes the next panel to be shown in a (de)emphasized manner
	 * 
	 * @param panel
	 *            contains a panel
	 */
	public static void deemphasize( OverlayPanel panel ) {
		// Only the latest panel is tracked. A second call replaces the reference without clearing
		// the first panel's state, so clearDeemphasis restores only the panel from the most recent
		// call.
		panel.setDeemphasized( true );
		overlayPanel = panel;
		panel.repaint();
	}// ------------------

	/**
	 * Removes any deemphasized states
	 */
	public static void clearDeemphasis() {
		// Does nothing when no panel is tracked. Otherwise it clears the panel's state and drops
		// the reference, so a repeated call has no effect.
		if (overlayPanel != null) {
			overlayPanel.setDeemphasized( false );
			overlayPanel = null;
		}

	}// ------------------


	public static void showSoftwareUpdatePanel( boolean show ) {
		mainFrame.showSoftwareUpdatePanel( true );
	}// ------------------


	/**
	 * Always passes an estimate of zero seconds. Use showSpinnerWithEstimate to give the spinner a
	 * duration.
	 */
	public static void showSpinner( String spinnerHost, boolean show ) {
		mainFrame.showSpinner( spinnerHost, show, 0 );
	}// ------------------


	public static void showSpinnerWithEstimate( String spinnerHost, boolean show, int secondsEstimated ) {
		mainFrame.showSpinner( spinnerHost, show, secondsEstimated );
	}// ------------------


	public static void setFrameTitle( final String title ) {
		// Queued on the Swing event thread with invokeLater so background tasks may call it. The
		// title parameter is final so the anonymous Runnable can capture it.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				mainFrame.setFrameTitle( title );
			}// ------------------
		} );
	}// ------------------

	public static void setLoadedProjectName( String loadedProjectName ) {

	}// ------------------


	public static void clearStatusText() {
		mainPanel.setStatusText( "" );
	}// ------------------


	/**
	 * Builds "host - message" from trimmed parts, using an empty string for a null part. For
	 * example, host " A-101 " and message "Floor Plan" give "A-101 - Floor Plan", and a null host
	 * gives " - Floor Plan". The separator is always written.
	 */
	public static void setStatusMessage( String host, String msg ) {
		StringBuilder outBuffer = new StringBuilder();
		outBuffer.append( (host == null ? "" : host.trim()) );
		outBuffer.append( " - " );
		outBuffer.append( (msg == null ? "" : msg.trim()) );
		mainPanel.setStatusText( outBuffer.toString() );
	}// ------------------

	public static void showDesignDetailsViewer( boolean show ) {
		mainFrame.showDesignDetailsViewer( show );
	}// ------------------


	public static void showDesignDetailsViewerIndexLabel( boolean loadingSheets ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.showDesignDetailsViewerIndexLabel() - invoked." );
		}
		mainFrame.showDesignDetailsViewerIndexLabel( loadingSheets );
	}// ------------------


	public static void showShopDetailsViewer( boolean show ) {
		mainFrame.showShopDetailsViewer( show );
	}// ------------------


	public static void showShopDetailsViewerIndexLabel( boolean loadingSheets ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.showShopDetailsViewerIndexLabel() - invoked." );
		}
		mainFrame.showShopDetailsViewerIndexLabel( loadingSheets );
	}// ------------------


	public static void hideVisor() {
		mainFrame.hideVisor();
	}// ------------------


	/**
	 * Launches the Project menu option
	 */
	public static void showProjects() {
		// Creates the shared navigation panel on first use. taskSnapshotView,
		// taskQuickJumpToFastLink, taskMarkupViewSingle and the NOTE_VIEW case call it without a
		// null check, so it must exist before those actions run.
		clearStatusText();
		if (projectNavigationPanel == null) {
			projectNavigationPanel = new ProjectNavigationPanel();
		}
		mainFrame.showProjects();
	}// ------------------

	/**
	 * Launches the Design Grid Viewer Option
	 */
	public static void launchDesignGrid() {
		showDesignGrid( true );
	}// ------------------


	/**
	 * With loadingSheets true, the ribbon first selects this host's card. If the host already has
	 * a current sheet, the status bar shows its number and drawing name, and the key view card is
	 * shown only when loadingSheets is true. With no current sheet, the grid card is shown and
	 * sheet selection is disabled whatever the flag is.
	 */
	public static void showDesignGrid( boolean loadingSheets ) {
		mainFrame.showDesignGrid();
		if (loadingSheets) {
			RibbonManager.getInstance().selectCard( "designGrid" );
		}

		if (mainFrame.getDesignGridViewer().getSheetManager().getCurrentSheet() != null) {

			setStatusMessage( mainFrame.getDesignGridViewer().getSheetManager().getCurrentSheet().getSheetNumber(),
					mainFrame.getDesignGridViewer().getSheetManager().getCurrentSheet().getDrawingName() );
			if (loadingSheets) {
				RibbonManager.getInstance().showCard( "designGrid", "CARD_KEY_VIEW" );
			}
		}
		else {
			RibbonManager.getInstance().showCard( "designGrid", "CARD_GRID_VIEW" );
			RibbonManager.getInstance().setSelectSheetEnabled( "designGrid", false );
		}
	}// ------------------


	/**
	 * Launches the shop Grid Viewer Option
	 */
	public static void launchShopGrid() {
		showShopGrid( true );
	}// ------------------


	/**
	 * Same flow as showDesignGrid, but for the shopGrid host and its viewer.
	 */
	public static void showShopGrid( boolean loadingSheets ) {
		mainFrame.showShopGrid();
		if (loadingSheets) {
			RibbonManager.getInstance().selectCard( "shopGrid" );
		}

		if (mainFrame.getShopGridViewer().getSheetManager().getCurrentSheet() != null) {
			setStatusMessage( mainFrame.getShopGridViewer().getSheetManager().getCurrentSheet().getSheetNumber(),
					mainFrame.getShopGridViewer().getSheetManager().getCurrentSheet().getDrawingName() );
			if (loadingSheets) {
				RibbonManager.getInstance().showCard( "shopGrid", "CARD_KEY_VIEW" );
			}
		}
		else {
			RibbonManager.getInstance().showCard( "shopGrid", "CARD_GRID_VIEW" );
			RibbonManager.getInstance().setSelectSheetEnabled( "shopGrid", false );
		}
	}// ------------------

	/**
	 * Counts drawings in the database through DrawingDAO on every call, with no cached value. It
	 * throws NullPointerException if no project has been selected.
	 */
	public static int getSheetCount() {
		int sheetCount = DrawingDAO.countDrawings( currentProject.getId() );
		return sheetCount;
	}// ------------------

	/**
	 * Launches the Design Index Viewer Option
	 */
	public static void launchDesignIndex() {
		showDesignIndex( true );
	}// ------------------


	/**
	 * Launches the Design Index Viewer Option
	 */
	public static void showDesignIndex( boolean loadingSheets ) {

		mainFrame.showDesignIndex();

		if (loadingSheets) {
			RibbonManager.getInstance().selectCard( "designIndex" );
		}

		// Same decision as showDesignGrid for the designIndex host: a current sheet puts its
		// number and name in the status bar, and no sheet shows the grid card with sheet selection
		// disabled.
		if (mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet() != null) {
			setStatusMessage( mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet().getSheetNumber(),
					mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet().getDrawingName() );

			if (loadingSheets) {
				RibbonManager.getInstance().showCard( "designIndex", "CARD_KEY_VIEW" );
			}
		}
		else {
			RibbonManager.getInstance().showCard( "designIndex", "CARD_GRID_VIEW" );
			RibbonManager.getInstance().setSelectSheetEnabled( "designIndex", false );
		}
	}// ------------------


	public static void launchShopIndex() {
		showShopIndex( true );
	}// ------------------


	/**
	 * Launches the Shop Index Viewer Option
	 */
	public static void showShopIndex( boolean loadingSheets ) {

		mainFrame.showShopIndex();

		if (loadingSheets) {
			RibbonManager.getInstance().selectCard( "shopIndex" );
		}

		// Same decision as showDesignGrid for the shopIndex host and its viewer.
		if (mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet() != null) {
			setStatusMessage( mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet().getSheetNumber(),
					mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet().getDrawingName() );

			if (loadingSheets) {
				RibbonManager.getInstance().showCard( "shopIndex", "CARD_KEY_VIEW" );
			}
		}
		else {
			RibbonManager.getInstance().showCard( "shopIndex", "CARD_GRID_VIEW" );
			RibbonManager.getInstance().setSelectSheetEnabled( "shopIndex", false );
		}
	}// ------------------

	/**
	 * Passing null as the revision makes openDocumentRevision take the last entry of the
	 * document's revision list.
	 */
	public static void openDocument( Integer documentID ) {
		// opens the current revision
		openDocumentRevision( documentID, null );
	}// ------------------


	/**
	 * Looks the document up through DocumentFacade, picks one revision's file path and asks the
	 * platform Desktop to open it with the default application. A null or empty revision list ends
	 * the method silently. Each failure Desktop.open can report becomes its own message dialog.
	 */
	public static void openDocumentRevision( Integer documentID, Integer revisionIndex ) {
		List theRevions = DocumentFacade.getDocument( documentID.intValue() ).getRevisions();

		if (theRevions != null && theRevions.size() > 0) {

			File documentToView = null;
			// With no revision given, the last list element is treated as the current revision.
			if (revisionIndex == null) {
				// CURRENT REV
				String documentRevFullPath = ((DocumentRevisionBean) theRevions.get( theRevions.size() - 1 ))
						.getFullpath();
				documentToView = new File( documentRevFullPath );
			}
			else {
				// Matches on the revision's database id, not its list position. For revision ids
				// 11, 12 and 13 and a revisionIndex of 12, the file of id 12 opens. If several
				// match, the last one wins. If none match, documentToView stays null.
				for (DocumentRevisionBean documentRevisionBean : (List<DocumentRevisionBean>) theRevions) {
					if (documentRevisionBean.getId() == revisionIndex.intValue()) {
						String documentRevFullPath = documentRevisionBean.getFullpath();
						documentToView = new File( documentRevFullPath );
					}
				}
			}

			Desktop desktop = Desktop.getDesktop();

			try {
				desktop.open( documentToView );
			}
			catch (NullPointerException e) {
				// Reached when no revision id matched, because Desktop.open rejects a null file
				// with NullPointerException. The user sees the not-local message and may choose to
				// go to the projects screen.
				if (MessageDialogs.showMessage(
						"The Selected item is not local.\n\nPlease go to the Home screen and "
								+ "click the Synchronize button to synchronize your project's data.",
						"Selected item not Local", MessageDialogs.GO_HOME_OPTION ) == MessageDialogs.GO_HOME) {
					showProjects();
				}
			}
			catch (IllegalArgumentException e) {
				// Desktop.open throws IllegalArgumentException when the file does not exist on
				// disk. That happens for a revision whose data has not been synchronized, so the
				// same go-home prompt is offered.
				if (MessageDialogs.showMessage(
						"The Selected item is not local.\n\nPlease go to the Home screen and "
								+ "click the Synchronize button to synchronize your project's data.",
						"Selected item not Local", MessageDialogs.GO_HOME_OPTION ) == MessageDialogs.GO_HOME) {
					showProjects();
				}
			}
			catch (UnsupportedOperationException e) {
				// Desktop reports UnsupportedOperationException when the platform cannot perform
				// the open action.
				MessageDialogs.showMessage(
						"" + documentToView.getName() + " cannot be opened on this Operating System, please contact Seldazo Support",
						"Error Launching Default Application", -1 );
				e.printStackTrace();
			}
			catch (IOException e) {
				// Desktop reports IOException when no application is associated with the file type
				// or the application fails to launch.
				MessageDialogs.showMessage( "No default application could be located to load [" + documentToView.getName()
						+ "].\nPlease contact your local System Administrator.", "Error Launching Default Application",
						-1 );
				e.printStackTrace();
			}
			catch (SecurityException e) {
				// SecurityException comes from a security manager that denies access to the file
				// or to launching the application.
				MessageDialogs.showMessage(
						"You do not have permission to run the default application for [" + documentToView.getName()
								+ "].\nPlease contact your local System Administrator.",
						"Error Launching Default Application", -1 );
				e.printStackTrace();
			}
		}

	}// ------------------

	/**
	 * Copies the current sheet's classifier into the index viewer only when the value differs. For
	 * example, viewer "A" and sheet "M" set "M", while viewer "M" returns early. A null viewer
	 * classifier always gets set. A current sheet is required, since its classifier is read
	 * without a null check.
	 */
	public static void updateDesignIndexClassifier() {
		String classifier = mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet().getSheetClassifier();

		if (!(mainFrame.getDesignIndexViewer().getSheetClassifier() == null)) {
			if (mainFrame.getDesignIndexViewer().getSheetClassifier().equals( classifier )) {
				return;
			}
		}
		mainFrame.getDesignIndexViewer().setSheetClassifier(
				mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet().getSheetClassifier() );
	}// ------------------

	/**
	 * Same comparison as updateDesignIndexClassifier, applied to the shop index viewer.
	 */
	public static void updateShopIndexClassifier() {
		String classifier = mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet().getSheetClassifier();

		if (!(mainFrame.getShopIndexViewer().getSheetClassifier() == null)) {
			if (mainFrame.getShopIndexViewer().getSheetClassifier().equals( classifier )) {
				return;
			}
		}
		mainFrame.getShopIndexViewer().setSheetClassifier(
				mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet().getSheetClassifier() );
	}// ------------------

	/**
	 * Needs a current sheet in the design index viewer, otherwise it throws NullPointerException.
	 */
	public static String getDesignIndexSheetNumber() {
		return mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet().getSheetNumber();
	}// ------------------


	public static String getShopIndexSheetNumber() {
		return mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet().getSheetNumber();
	}// ------------------

	/**
	 * Display documents Overview when clicking systems document button in Navigation Banner
	 */
	public static void showDocuments() {

		// If a document is already open in the documents viewer, this goes straight to that
		// document and skips the index. Only the index path clears the status text and selects the
		// documents card.
		if (mainFrame.getDocumentsViewer().getCurrentDocument() != null) {
			showSingleDocument();
			return;
		}
		clearStatusText();
		mainFrame.showDocumentsIndex();
		RibbonManager.getInstance().selectCard( "documentsIndex" );
	}// ------------------

	public static void showSingleDocument() {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.showSingleDocument..." );
		}
		clearStatusText();

		// Icon state
		RibbonManager.getInstance().setSheetViewSelected( true ); // turn on sheet view
		RibbonManager.getInstance().setGridViewSelected( false ); // turn off grid view

		mainFrame.showSingleDocument();
		RibbonManager.getInstance().selectCard( "documentsIndex" );

	}// ------------------

	public static void showCommunicator() {
		clearStatusText();
		mainFrame.showCommunicator();
		RibbonManager.getInstance().selectCard( "communicator" );
	}// ------------------


	/**
	 * The bean is final so both steps share one instance. runInBackground fills it through
	 * ProjectFacade, and runInAwt hands it to the frame.
	 */
	public static void showProjectDetails() {

		final ProjectDetailsBean projectDetails = new ProjectDetailsBean();
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {
				ProjectFacade.fillProjectDetails( projectDetails );
			}// ------------------

			@Override
			protected void runInAwt() throws RuntimeException {
				mainFrame.showProjectDetails( projectDetails );
			}// ------------------
		}.execute();
	}

	public static void showDesignGridOverview() {
		clearStatusText();
		mainFrame.showDesignGridOverview();
	}// ------------------


	public static void showDesignIndexOverview() {
		clearStatusText();
		mainFrame.showDesignIndexOverview();
	}// ------------------


	public static void showShopGridOverview() {
		clearStatusText();
		mainFrame.showShopGridOverview();
	}// ------------------


	public static void showShopIndexOverview() {
		clearStatusText();
		mainFrame.showShopIndexOverview();
	}// ------------------


	public static void showDocumentsOverview() {
		mainFrame.showDocumentsIndex();
	}// ------------------


	public static void runViewer() {
	}// ------------------


	public static void refresh( RefreshTarget action ) {
		mainFrame.refresh( action );
	}// ------------------

	public static void cleanup() {

	}// ------------------

	public static void setZoomFactor( float zoomFactor ) {
		mainPanel.setZoomFactor( zoomFactor );
	}// ------------------

	public static void loadPropertiesPanel( SheetBeanWrapper iBean ) {
		System.err.println( "##--## FastCatController.loadPropertiesPanel() - unimplmented Method!" );
	}// ------------------

	public static void setCurrentAsBuiltLayerBean( FtMarkupBean iBean ) {
		System.err.println( "##--## FastCatController.setCurrentAsBuiltLayerBean() - unimplmented Method!" );
	}// ------------------

	public static void resetZoomBox() {
		System.err.println( "##--## FastCatController.resetZoomBox() - unimplmented Method!" );
	}// ------------------

	public static void repaintViewers() {
		mainFrame.repaintViewers();
	}// ------------------

	/**
	 * Requests the full reload. Passing false keeps the spinner text for the whole project and
	 * skips the field request action at the end.
	 */
	public static void updateCurrentProject() {
		reloadCurrentProject( false );
	}// ------------------

	/**
	 * Update Method: Update the whole project
	 */
	public static void reloadProjectSynchronously() {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.reloadCurrentProject() - invoked." );
		}

		// Does the same work as the background step of reloadCurrentProject, but on the calling
		// thread with no spinner. The project id is read first, then facade data is cleared, the
		// user is fetched again, and the login, display name, id and role are rewritten into
		// system properties and UserSession before the project reloads.
		int pid = currentProject.getId();

		ProjectFacade.clearAll();

		String user;
		// The current.user property holds the user id written by an earlier load. The fetched
		// bean's values then replace all three user properties.
		user = System.getProperty( "current.user" );
		FtUserBean p = FtUserService.retrieveUser( user );
		System.setProperty( "current.user.login", String.valueOf( p.getUsername() ) ); // Update user.login
		System.setProperty( "current.username", String.valueOf( p.toString() ) ); // update name to be user in the status bar
		System.setProperty( "current.user", String.valueOf( p.getId() ) ); // update userid for saved objects
		UserSession.setUserId( p.getId() );

		// The role comes from the user's membership in this project. Without one, an error dialog
		// is shown and FastCatApplication.shutdown is called.
		FtUserProjectBean q = p.findUserProjectForID( pid );
		if (q != null) {
			System.setProperty( "current.user.role", Integer.toString( q.getIdRole() ) ); // update user role
			UserSession.setRoleId( q.getIdRole() );
		}
		else {
			MessageDialogs.showError(
					"Error occured loading project...user role not specified.\n\nPlease contact Seldazo Support.",
					"Error occured", -1 );
			FastCatApplication.shutdown();
		}

		// reload project
		ProjectFacade.loadProject( pid );

		mainFrame.refresh( RefreshTarget.ALL ); // lists
	}// ------------------

	/**
	 * 
	 * @param partialUpdateOnly
	 *            also refreshes the inboxes once the update is done
	 */
	public static void reloadCurrentProject( final boolean partialUpdateOnly ) {
		// partialUpdateOnly only picks the spinner text and decides whether runInAwt also calls
		// FieldRequestManager.doAction with 100. The reload in runInBackground is the same full
		// project reload either way, and inboxes are refreshed in both cases.
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.reloadCurrentProject() - invoked." );
		}

		// Any visor panel is closed before the spinner appears.
		FastCatController.getMainFrame().hideVisor();

		// Show the general update panel
		if (partialUpdateOnly) {
			showSpinner( "Updating Inboxes...", true );
		}
		else {
			showSpinner( "Updating Current Project...", true );
		}

		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {
				int pid = currentProject.getId();
				ProjectFacade.clearAll();

				System.getProperty( "current.user.login" );

				FtUserBean p = FtUserService.retrieveUser( System.getProperty( "current.user" ) );

				System.setProperty( "current.user.login", String.valueOf( p.getUsername() ) ); // Update user.login
				System.setProperty( "current.username", String.valueOf( p.toString() ) ); // update name to be user in the status bar
				System.setProperty( "current.user", String.valueOf( p.getId() ) ); // update userid for saved objects

				UserSession.setUserId( p.getId() );
				FtUserProjectBean q = p.findUserProjectForID( pid );
				if (q != null) {
					System.setProperty( "current.user.role", Integer.toString( q.getIdRole() ) ); // update user role
					UserSession.setRoleId( q.getIdRole() );
				}
				else {
					MessageDialogs.showError(
							"Error occured loading project...user role not specified.\n\nPlease contact Seldazo Support.",
							"Error occured", -1 );
					FastCatApplication.shutdown();

				}

				// reload project
				ProjectFacade.loadProject( pid );
				mainFrame.refresh( RefreshTarget.ALL ); // lists

			}// ------------------


			@Override
			protected void runInAwt() throws RuntimeException {
				// Runs after every reload, partial or full. Inboxes are refreshed first, then
				// DisplayUpdater brings the display up to date.
				FieldRequestManager.getInstance().refreshInboxes();
				DisplayUpdater.update();

				if (partialUpdateOnly) {
					if (log.isInfoEnabled()) {
						log.info( ".doWorkInsideAWT() - flying high." );
					}
					FieldRequestManager.getInstance().doAction( 100, (Object) null );
				}

			}// ------------------
		}.execute();

	}// ------------------

	/**
	 * The one entry point for UI commands. It logs each call at WARN level, then routes the action
	 * to its task method. Each task casts the parameter to the type it expects, so a parameter of
	 * the wrong type fails with ClassCastException inside that task. Some cases also suspend the
	 * tool panel before a tool opens or resume it once the tool's action completes.
	 */
	public static void doUIAction( ClientAction clientAction, String host, Object parameter ) {

		if (log.isEnabledFor( Level.WARN )) {
			log.warn( "FastCatController.doUIActioin() - " + "FastCatAction = [" +
					clientAction + "]  " + "for host = [" + host + "] with param = ["
					+ (parameter == null ? "null" : parameter.toString())
					+ "]\n" );
		}

		if (clientAction == ClientAction.TOOLS_NOTES) {

		}

		switch (clientAction) {
		case DEMO_SNAPSHOT_PIN:
			taskDemoSnapshotPin( host, parameter );
			break;
		case DEMO_SNAPSHOT_SAVE:
			taskDemoSnapshotSave( host, parameter );
			break;
		case DEMO_FASTLINK_SAVE:
			taskDemoFastLinkSave( host, parameter );
			break;
		case DOCS_EXPAND_ALL:
			expandDocuments( true, host, parameter );
			break;
		case DOCS_COLLAPSE_ALL:
			expandDocuments( false, host, parameter );
			break;
		case SHEET_EXPAND_ALL:
			expandSheets( true, host, parameter );
			break;
		case SHEET_COLLAPSE_ALL:
			expandSheets( false, host, parameter );
			break;
		case MARKUP_COLORS:
			taskMarkupColors( host, parameter );
			break;
		case MARKUP_COLORS_IN_TOOL:
			taskMarkupColorsInTool( host, parameter );
			break;
		case UPDATE_MARKUP_COLOR:
			taskUpdateMarkupColor( host, parameter );
			break;
		// Each width case disables its own button and enables the other two, so the active width
		// cannot be chosen again. It then stores the fixed thickness for that width in the shared
		// settings and applies it to the host's current view.
		case MARKUP_WIDTH_SMALL:
			RibbonManager.getInstance().setWidthSmallEnabled( host, false );
			RibbonManager.getInstance().setWidthMediumEnabled( host, true );
			RibbonManager.getInstance().setWidthLargeEnabled( host, true );
			setMarkupThickness( host, 2 );
			break;
		case MARKUP_WIDTH_MEDIUM:
			RibbonManager.getInstance().setWidthSmallEnabled( host, true );
			RibbonManager.getInstance().setWidthMediumEnabled( host, false );
			RibbonManager.getInstance().setWidthLargeEnabled( host, true );
			setMarkupThickness( host, 8 );
			break;
		case MARKUP_WIDTH_LARGE:
			RibbonManager.getInstance().setWidthSmallEnabled( host, true );
			RibbonManager.getInstance().setWidthMediumEnabled( host, true );
			RibbonManager.getInstance().setWidthLargeEnabled( host, false );
			setMarkupThickness( host, 16 );
			break;
		case MARKUP_HIGHLIGHT:
			taskMarkupHighlight( host, parameter );
			break;
		case MARKUP_PEN:
			taskMarkupPen( host, parameter );
			break;
		case PROJECT_CHOICE:
			taskProjectChoice( host, parameter );
			break;
		case HIDE_SPELL_CHECK_FOR_CLOUD:
			taskHideSpellCheckForCloud( host, parameter );
			break;
		case SHOW_SPELL_CHECK:
			taskShowSpellCheck( host, parameter );
			break;
		case HIDE_SPELL_CHECK:
			taskHideSpellCheck( host, parameter );
			break;
		case SHOW_MARKUP:
			taskShowMarkup( host, parameter );
			break;
		case HIGHLIGHT_MODE:
			taskHighlightMode( host, parameter );
			break;
		case BEAN_NOTE_REMOVE:
			taskBeanNoteRemove( host, parameter );
			break;
		case LICENSE_VALID:
			taskLicenseValid( host, parameter );
			break;
		case LOGIN_SUCCESSFUL:
			taskLoginSuccessful( host, parameter );
			break;
		case SHOW_CHANGE_PASSWORD:
			taskShowChangePassword( host, parameter );
			break;
		case BEAN_MARKUP_REMOVE:
			taskBeanMarkupRemove( host, parameter );
			break;
		case BEAN_FASTLINK_REMOVE:
			taskBeanFastLinkRemove( host, parameter );
			break;
		case BEAN_FASTLINK_UPDATE_PRIVACY:
			taskBeanFastLinkUpdatePrivacy( host, parameter );
			break;
		case BEAN_SNAPSHOT_REMOVE:
			taskBeanSnapshotRemove( host, parameter );
			break;
		case LOAD_SHEET:
			taskLoadSheet( host, parameter );
			break;
		case LOAD_DOCUMENT:
			taskLoadDocument( host, parameter );
			break;
		case LOAD_DOCUMENT_REVISION:
			taskLoadDocumentRevision( host, parameter );
			break;
		case TOOLS_MARKUP:
			// The tool panel is suspended before markup starts. MARKUP_EXIT, MARKUP_SAVE and
			// MARKUP_CANCEL call resume for it.
			ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
			taskToolsMarkup( host, parameter );
			break;
		case TOOLS_NOTES:
			// Suspended here for note editing. NOTE_SAVE and NOTE_CANCEL call resume.
			ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
			taskToolsNotes( host, parameter );
			break;
		case TOOLS_PRINT:
			taskToolsPrint( host, parameter );
			break;
		case TOOLS_FASTLINK_SELECT:
			taskToolsFastLinkSelect( host, parameter );
			break;
		case TOOLS_PRINT_REV:
			taskToolsPrintRev( host, parameter );
			break;
		case TOOLS_SNAPSHOT:
			// Suspended for snapshot capture. SNAPSHOT_CANCEL, SNAPSHOT_SAVE and FAST_SEND call
			// resume.
			ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
			taskToolsSnapshot( host, parameter );
			break;
		case TOOLS_SNAPSHOT_SELECT:
			taskToolsSnapshotSelect( host, parameter );
			break;
		// Every pin-color case passes a fixed FtFastLinkRevBean color constant in place of the
		// action's parameter, so the parameter sent with these actions is ignored.
		case TOOLS_FASTLINK:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_GREEN );
			break;
		case TOOLS_FASTLINK_BLUE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_BLUE );
			break;
		case TOOLS_FASTLINK_RED:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_RED );
			break;
		case TOOLS_FASTLINK_ROSE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_ROSE );
			break;
		case TOOLS_FASTLINK_YELLOW:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_YELLOW );
			break;
		case TOOLS_FASTLINK_BROWN:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_BROWN );
			break;
		case TOOLS_FASTLINK_D_GREEN:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_D_GREEN );
			break;
		case TOOLS_FASTLINK_D_GRAY:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_D_GRAY );
			break;
		case TOOLS_FASTLINK_D_RED:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_D_RED );
			break;
		case TOOLS_FASTLINK_L_BLUE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_L_BLUE );
			break;
		case TOOLS_FASTLINK_L_PURPLE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_L_PURPLE );
			break;
		case TOOLS_FASTLINK_OLIVE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_OLIVE );
			break;
		case TOOLS_FASTLINK_ORANGE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_ORANGE );
			break;
		case TOOLS_FASTLINK_PINK:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_PINK );
			break;
		case TOOLS_FASTLINK_P_BLUE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_P_BLUE );
			break;
		case TOOLS_FASTLINK_PURPLE:
			taskToolsFastLink( host, FtFastLinkRevBean.PIN_PURPLE );
			break;
		case FASTLINK_CANCEL:
			taskFastLinkCancel( host, parameter );
			break;
		case FASTLINK_CANCEL_QUICK_JUMP:
			taskFastLinkCancelQuickJump( host, parameter );
			break;
		case FASTLINK_VIEW_SINGLE:
			taskFastLinkViewSingle( host, parameter );
			break;
		case FASTLINK_VIEW_MULTIPLE:
			taskFastLinkViewMultiple( host, parameter );
			break;
		case FASTLINK_VIEW_ALL:
			taskFastLinkViewAll( host, parameter );
			break;
		case FASTLINK_SAVE:
			taskFastLinkSave( host, parameter );
			// The resume runs after the task returns. That task may still have queued its own AWT
			// step, so the order of the two resumes depends on when that step runs.
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case FASTLINK_SAVE_SHEET:
			taskFastLinkSaveSheet( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case FASTLINK_GOTO_LINK:
			taskFastLinkGotoLink( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case FASTLINK_GOTO_SHEET:
			taskFastLinkGotoSheet( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case SNAPSHOT_CANCEL:
			taskSnapshotCancel( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case SNAPSHOT_SAVE:
			taskSnapshotSave( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case FAST_SEND:
			taskFastSend( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case SNAPSHOT_VIEW:
			ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
			taskSnapshotView( host, parameter );
			break;
		case SYNC_MODE_DISABLE:
			taskSyncModeDisable( host, parameter );
			break;

		case NOTE_SAVE:
			taskNoteSave( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case NOTE_CANCEL:
			taskNoteCancel( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case SHEET_VIEW_SWITCH_GRID:
			taskSheetViewSwitchGrid( host, parameter );
			taskHighlightMode( host, new Boolean( false ) );
			break;
		case GRID_VIEW_SWITCH_SHEET:
			taskGridViewSwitchSheet( host, parameter );
			break;
		case GRID_LABEL_VIEW:
			taskGridLabelView( host, parameter );
			break;
		case NOTE_DRAW:
			taskNoteDraw( host, parameter );
			break;
		case NOTE_TEXT:
			taskNoteText( host, parameter );
			break;
		case NOTE_CLEAR:
			taskNoteClear( host, parameter );
			break;
		case NOTE_UNDO:
			taskNoteUndo( host, parameter );
			break;
		case NOTE_VIEW:
			// projectNavigationPanel must already exist here. It is taken out of FastLink mode
			// before the note is shown.
			projectNavigationPanel.setModeFastlink( false );
			ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
			taskNoteView( host, parameter );
			taskHighlightMode( host, new Boolean( false ) );
			break;
		case NOTE_HELP:
			taskNoteHelp( host, parameter );
			break;
		case ZOOM_IN:
			taskZoomIn( host, parameter );
			// The resume is posted with invokeLater, so it runs after the events already queued,
			// including any the zoom step has posted.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				}
			} );
			break;
		case ZOOM_OUT:
			taskZoomOut( host, parameter );
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				}
			} );
			break;
		case ZOOM_WINDOW_START:
			taskZoomWindowStart( host, parameter );
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				}
			} );
			break;
		case ZOOM_WINDOW_END:
			taskZoomWindowEnd( host, parameter );
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				}
			} );
			break;
		case ZOOM_PAGE:
			taskZoomPage( host, parameter );
			updateSyncProgress();
			break;
		case ZOOM_FULL:
			taskZoomFull( host, parameter );
			updateSyncProgress();
			break;
		case MARKUP_VIEW_GROUP:
			taskMarkupViewGroup( host, parameter );
			break;
		case MARKUP_EXIT:
			taskMarkupExit( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			taskHighlightMode( host, new Boolean( false ) );
			break;
		case MARKUP_EDIT:
			taskMarkupEdit( host, parameter );
			break;
		case MARKUP_CLEAR:
			taskMarkupClear( host, parameter );
			break;
		case MARKUP_UNDO:
			taskMarkupUndo( host, parameter );
			break;
		case MARKUP_SAVE:
			taskMarkupSave( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			taskHighlightMode( host, new Boolean( false ) );
			break;
		case MARKUP_CANCEL:
			taskMarkupCancel( host, parameter );
			ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
			break;
		case MARKUP_HELP:
			taskMarkupHelp( host, parameter );
			break;
		case MARKUP_VIEW_SINGLE:
			taskMarkupViewSingle( host, parameter );
			break;
		case MARKUP_VIEW_MULTIPLE:
			taskMarkupViewMultiple( host, parameter );
			break;
		case MARKUP_VIEW_ALL:
			taskMarkupViewAll( host, parameter );
			break;

		case NEW_FRFI:
			taskNewFrfi( host, parameter );
			break;
		case NEW_SR:
			taskNewSr( host, parameter );
			break;
		case SHOW_CONTACTS:
			taskShowContacts( host, parameter );
			break;
		case REPLYTO_FRFI:
			taskReplyToFrfi( host, parameter );
			break;
		case REPLYTO_SR:
			taskReplyToSr( host, parameter );
			break;
		case MENU_FRFI:
			taskMenuFrfi( host, parameter );
			break;
		case MENU_SR:
			taskMenuSr( host, parameter );
			break;
		case SEND_RECEIVE:
			taskSendReceive( host, parameter );
			break;
		case UPDATE_PROJECT:
			taskUpdateProject( host, parameter );
			break;
		case EDIT_UNSENT_FRFI:
			taskEditUnsentFrfi( host, parameter );
			break;
		case EDIT_UNSENT_SR:
			taskEditUnsentSr( host, parameter );
			break;
		case SYSTEM_SHUTDOWN:
			taskSystemShutdown( host, parameter );
			break;
		case SELECT_PROJECT:
			taskSelectProject( host, parameter );
			break;
		case SHOW_LISCENSE:
			taskShowLicense( host, parameter );
			break;
		case SUBMIT_LISCENSE:
			taskSubmitLicense( host, parameter );
			break;
		case SHOW_LOGIN:
			taskShowLogin( host, parameter );
			break;
		case SHOW_VERSION:
			taskShowVersion( host, parameter );
			break;
		case SHOW_ABOUT:
			if (log.isInfoEnabled()) {
				log.info( "FastCatController.doUIActioin - getting ready to sleep for [" +
						System.getProperty( "SYSTEM.TIMEOUT.IN.MINUTES" ) + "] minutes." );
			}
			taskShowAbout( host, parameter );
			break;
		case HIDE_ABOUT:
			taskHideAbout( host, parameter );
			break;
		case SCAN_PROJECT:
			taskScanProject( host, parameter );
			break;
		case SHOW_PROJECT:
			taskShowProject( host, parameter );
			break;
		case QUICK_JUMPTO:
			taskQuickJump( host, parameter );
			break;
		case QUICK_JUMP_TO_DOCUMENT:
			taskQuickJumpToDocument( host, parameter );
			break;
		case QUICK_JUMP_TO_FASTLINK:
			taskQuickJumpToFastLink( host, parameter );
			break;
		case SHOW_PROJECT_NAVIGATION:
			taskShowProjectNavigation( host, parameter );
			break;
		case HIDE_PROJECT_NAVIGATION:
			taskHideProjectNavigation( host, parameter );
			break;
		case SHOW_FASTLINK_NAVIGATION:
			taskShowFastLinkNavigation( host, parameter );
			break;
		case UPDATE_SOFTWARE_NOW:
			taskUpdateSoftwareNow( host, parameter );
			break;
		case UPDATE_SOFTWARE_LATER:
			taskUpdateSoftwareLater( host, parameter );
			break;
		case SHOW_PROJECT_DOWNLOAD:
			taskShowProjectDownload( host, parameter );
			break;
		case LOGOUT:
			taskLogout( host, parameter );
			break;
		case SHOW_GLOBAL_NAVIGATION:
			taskShowGlobalNavigation( host, parameter );
			break;
		case HIDE_GLOBAL_NAVIGATION:
			taskHideGlobalNavigation( host, parameter );
			break;
		case NAVIGATE_TO:
			taskNavigateTo( host, parameter );
			break;
		case UPDATE_PROPERTIES_PANEL_ACTIVATION:
			taskUpdatePropertiesPanelActivation( host, parameter );
			break;
		case VIEW_REVISION:
			taskViewRevision( host, parameter );
			break;
		case REV_SWITCH_SHEET:
			taskRevSwitchSheet( host, parameter );
			break;
		case MARKUP_MENU:
			taskMarkupMenu( host, parameter );
			break;
		case MARKUP_MENU_CANCEL:
			taskMarkupMenuCancel( host, parameter );
			break;
		case CLOUD_START:
			taskCloudStart( host, parameter );
			break;
		case CLOUD_UNDO:
			taskCloudUndo( host, parameter );
			break;
		case CLOUD_CLEAR:
			taskCloudClear( host, parameter );
			break;
		case CLOUD_REDRAW:
			taskCloudRedraw( host, parameter );
			break;
		case CLOUD_DRAW_MODE:
			taskCloudDrawMode( host, parameter );
			break;
		case CLOUD_TEXT_MODE:
			taskCloudTextMode( host, parameter );
			break;
		case CLOUD_SAVE:
			taskCloudSave( host, parameter );
			break;
		case CLOUD_CANCEL:
			taskCloudCancel( host, parameter );
			break;
		case MARKUP_EDIT_CLOUD:
			taskMarkupEditCloud( host, parameter );
			break;
		case NOTE_SPELL:
			taskNoteSpell( host, parameter );
			break;
		case UPDATE_OPACITY_LEVEL_FASTLINK:
			taskUpdateOpacityLevelFastLink( host, parameter );
			break;
		case LAUNCH_SUPPORT_UPLOAD_TOOL:
			taskLaunchSupportUploadTool( host, parameter );
			break;
		case LAUNCH_PROJECT_REPAIR_TOOL:
			taskLaunchProjectRepairTool( host, parameter );
			break;
		case PRINT_PREVIEW_GO:
			taskPrintPreviewGo( host, parameter );
			break;
		case PRINT_PREVIEW_CANCEL:
			taskPrintPreviewCancel( host, parameter );
			break;
		case PRINT_PREVIEW_LAUNCH:
			taskPrintPreviewLaunch( host, parameter );
			break;
		// Actions without a case only log a warning. There is no exception and no message to the
		// user.
		default:
			if (log.isEnabledFor( Level.WARN ))
				log.warn( "FastCatController.doUIActioin() - " );

			break;
		}
	}// ------------------

	private static void expandSheets( boolean expand, String host, Object parameter ) {
		// Only the two index hosts expand or collapse. Any other host, the grids included, does
		// nothing, and a null host throws NullPointerException.
		if (host.equals( "designIndex" ))
			mainFrame.expandDesignIndex( expand );
		else if (host.equals( "shopIndex" )) {
			mainFrame.expandShopIndex( expand );
		}
	}// ------------------

	private static void expandDocuments( boolean expand, String host, Object parameter ) {
		// host and parameter are not consulted. The documents view always expands or collapses as
		// a whole.
		mainFrame.expandDocuments( expand );
	}// ------------------

	private static void setMarkupThickness( String host, int thickness ) {
		// The thickness goes into the shared settings first, so later markup on any host starts
		// with it. Then the whole settings object is applied to this host's current view.
		getMarkupSettings().setThickness( thickness );
		getSheetManager( host ).getCurrentView().applyMarkupSettings( getMarkupSettings() );
	}// ------------------

	private static void taskUpdateMarkupColor( String host, Object parameter ) {
		getMainFrame().hideVisor();
		// parameter must be the color String. The visor holding the color picker is closed before
		// the color is stored and applied.
		getMarkupSettings().setColor( (String) parameter );
		getSheetManager( host ).getCurrentView().applyMarkupSettings( getMarkupSettings() );
	}// ------------------

	private static void taskMarkupColors( String host, Object parameter ) {
		// Builds a new panel on every call. This variant and taskMarkupColorsInTool differ only in
		// the extra true constructor argument used for the in-tool picker.
		markupDialog = new ToolSelectionPanel( false, 2 );
		markupDialog.setHost( host );
		getMainFrame().showVisor( markupDialog );
	}// ------------------

	private static void taskMarkupColorsInTool( String host, Object parameter ) {
		markupDialog = new ToolSelectionPanel( false, 2, true );
		markupDialog.setHost( host );
		getMainFrame().showVisor( markupDialog );
	}// ------------------

	private static void taskMarkupPen( String host, Object parameter ) {
		// Pen and highlight act as a pair: the chosen mode's button is disabled and the other one
		// enabled. Only the alpha string in the shared settings changes. taskMarkupHighlight
		// writes the other value.
		RibbonManager.getInstance().setPenEnabled( host, false );
		RibbonManager.getInstance().setHighlightEnabled( host, true );
		getMarkupSettings().setAlpha( "D8" );
		getSheetManager( host ).getCurrentView().applyMarkupSettings( getMarkupSettings() );
	}// ------------------

	private static void taskMarkupHighlight( String host, Object parameter ) {
		RibbonManager.getInstance().setPenEnabled( host, true );
		RibbonManager.getInstance().setHighlightEnabled( host, false );
		getMarkupSettings().setAlpha( "78" );
		getSheetManager( host ).getCurrentView().applyMarkupSettings( getMarkupSettings() );
	}// ------------------

	private static void taskPrintPreviewLaunch( final String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskPRINT_PREVIEW_LAUNCH - invoked." );
		}

		// Turns on print mode for the host's sheet manager and preview for its viewport, then
		// shows the preview card. The cast needs the sheet manager's viewport to be a
		// GridViewport. Print mode stays on until the print thread of taskPrintPreviewGo or
		// taskPrintPreviewCancel clears it.
		FastCatController.getMainFrame().hideVisor();
		getSheetManager( host ).setPrintMode( true );

		((GridViewport) (getSheetManager( host ).getViewport()))
				.setPrintPreview( true );

		RibbonManager.getInstance().showCard( host,
				"CARD_KEY_PRINT_PREVIEW" );

	}// ------------------

	private static void taskPrintPreviewGo( final String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskPRINT_PREVIEW_GO - host =  [" + host + "]" );
		}

		((GridViewport) getSheetManager( host ).getViewport()).setPrintPreview( false );

		// A loaded revision decides which card comes back: the revision view when one is present,
		// the key view otherwise. taskPrintPreviewCancel applies the same rule.
		if (getSheetManager( host ).getCurrentRevision() != null) {
			RibbonManager.getInstance().showCard( host, "CARD_REV_VIEW" );
		}
		else {
			RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
		}

		// Capture and printing run on a new plain Thread, so the caller returns at once. In the
		// meantime the frame and the viewport show wait cursors and the host's ribbon is disabled.
		new Thread() {
			@Override
			public void run() {
				FastCatController.getMainFrame().hideVisor();

				final JFrame fastcatGUI = FastCatController.getMainFrame();
				fastcatGUI.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

				JViewport gridViewport = FastCatController.getSheetManager( host ).getScrollPane().getViewport();
				// The viewport's own cursor is kept so it can be put back after printing. The
				// frame is simply reset to the default cursor.
				Cursor originalCursor = gridViewport.getCursor();
				gridViewport.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

				RibbonManager.getInstance()
						.setHostEnabled( host, false );

				log.info( "PrintSelectionPanel - doButtonPrintView -- call captureComponentViewAsBufferedImage" );
				SheetBeanWrapper curSheet = FastCatController.getSheetManager( host ).getCurrentSheet();
				// The capture receives the sheet number, the markups selected in the info panels
				// and every markup of the sheet, so it can decide which ones to draw into the
				// image.
				ArrayList selectedMarkups = FastCatController.getSheetManager( host ).getSheetInfoPanels()
						.getSelectedMarkUps();
				ArrayList allMarkups = curSheet.getMarkupBeanList();
				BufferedImage img = ImageCapture.captureComponentViewAsBufferedImage( gridViewport,
						curSheet.getSheetNumber(), selectedMarkups, allMarkups );
				log.info( "PrintSelectionPanel - doButtonPrintView -- After call to captureComponentViewAsBufferedImage" );

				PrintUtils.printViewableArea( img );

				fastcatGUI.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				RibbonManager.getInstance()
						.setHostEnabled( host, true );

				FastCatController.getSheetManager( host ).getScrollPane().getViewport().setCursor(
						originalCursor );

				// Print mode is cleared only here, after printing, and the scroll pane is
				// repainted afterwards.
				FastCatController.getSheetManager( host ).setPrintMode( false );
				FastCatController.getSheetManager( host ).getScrollPane().repaint();

			}
		}.start();
	}// ------------------

	private static void taskPrintPreviewCancel( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskPRINT_PREVIEW_CANCEL - host =  [" + host + "]" );
		}

		((GridViewport) getSheetManager( host ).getViewport()).setPrintPreview( false );
		// Clears preview and print mode on the calling thread. The panels are then re-enabled
		// through a nested doUIAction call.
		getSheetManager( host ).setPrintMode( false );

		if (getSheetManager( host ).getCurrentRevision() != null) {
			RibbonManager.getInstance().showCard( host, "CARD_REV_VIEW" );
		}
		else {
			RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
		}

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
	}// ------------------

	private static void taskLaunchProjectRepairTool( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLAUNCH_PROJECT_REPAIR_TOOL - [" + parameter + "]" );
		}
		// The parameter's text must parse as an int, otherwise NumberFormatException escapes
		// before anything else happens. For example, an Integer 42 purges project 42.
		final Integer projectId = Integer.parseInt( parameter.toString() );

		// Set to true before the task starts. The result of writing the script replaces it, and
		// that result alone picks between the completion and the error dialog. Both branches then
		// call shutdown.
		projectPurged = true;

		getMainFrame().showBusyMessage( "Purging local instance of project...", true );
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {
				projectPurged = DBUtilities.writeProjectRepairScript( projectId.intValue() );
			}// ------------------

			@Override
			protected void runInAwt() throws RuntimeException {
				if (projectPurged) {
					MessageDialogs.showMessage(
							"Local instance of project has been purged," +
									"\nPlease restart SELDAZO for changes to take effect.",
							"Project Purge Complete",
							-1 );
				}
				else {
					MessageDialogs.showMessage(
							"Please contact Seldazo Support to resolve this issue.",
							"Error During Project Purge",
							-1 );
				}

				FastCatApplication.shutdown();
			}// ------------------
		}.execute();

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLAUNCH_PROJECT_REPAIR_TOOL - [" + projectId + "]" );
		}

	}// ------------------

	private static void taskLaunchSupportUploadTool( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLAUNCH_SUPPORT_UPLOAD_TOOL - " +
					"invoked with param = [" + parameter + "]" );
		}

		// A null parameter reaches the upload tool as null, not as the text "null".
		SupportTools.launchUploadTool( parameter == null ? null : parameter.toString() );
	}// ------------------

	private static void taskUpdateOpacityLevelFastLink( String host, Object parameter ) {
		// parameter must be a Boolean, and its text "true" or "false" goes into the
		// SYSTEM.opaque.level property. A null host stores the property but skips the repaint.
		System.setProperty( "SYSTEM.opaque.level", ((Boolean) parameter).toString() );
		if (host != null && getSheetManager( host ).getCurrentView() != null) {
			getSheetManager( host ).getCurrentView()
					.repaint();
		}
	}// ------------------


	private static void taskHideSpellCheckForCloud( String host, Object parameter ) {
		// The cloud variant goes through the host's sheet manager. taskHideSpellCheck goes through
		// the main frame and passes the host along.
		String searchText = (String) parameter;
		getSheetManager( host ).hideSpellCheck( searchText );
	}// ------------------

	private static void taskHideSpellCheck( String host, Object parameter ) {
		String searchText = (String) parameter;
		mainFrame.hideSpellCheck( searchText, host );
	}// ------------------

	private static void taskShowSpellCheck( String host, Object parameter ) {
		// parameter must be the spell checker dialog that the frame is to show.
		SpellCheckerDialog scd = (SpellCheckerDialog) parameter;
		mainFrame.showSpellCheck( scd, true );
	}// ------------------

	private static void taskNoteSpell( String host, Object parameter ) {
		getSheetManager( host ).spellCheckNote();
	}// ------------------

	private static void taskCloudSave( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_SAVE() - invoked with host = [" + host + "]" );
		}

		// When saveMarkupLayer(true) returns false, the cloud card stays and the panels stay
		// disabled. Only a successful save returns to the key view and re-enables the panels.
		if (getSheetManager( host ).saveMarkupLayer( true )) {
			RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
			doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
		}
	}// ------------------

	private static void taskViewRevision( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskVIEW_REVISION - invoked." + parameter );
		}
		// parameter must be an FtDrawingRevBean. DisplayUpdater runs after the revision is shown.
		getSheetManager( host ).viewSheetRevision( (FtDrawingRevBean) parameter );
		DisplayUpdater.update();
	}// ------------------

	/**
	 * Called in response to a user initiated navigation click, for jump to sheet and document events.
	 * 
	 * @param host
	 * @param parameter
	 */
	private static void taskNavigateTo( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNAVIGATE_TO - invoked." );
		}
		// parameter must be an Integer sheet id, since a null value throws NullPointerException
		// when it is unboxed.
		int sheetID = ((Integer) parameter).intValue();
		getSheetManager( host ).loadSelectedSheet( Integer.valueOf( sheetID ) );
	}// ------------------


	private static void taskHideGlobalNavigation( String host, Object parameter ) {
		mainFrame.hideVisor();
	}// ------------------


	private static void taskShowGlobalNavigation( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_GLOBAL_NAVIGATION - invoked." );
		}

		// Only the panel for the requested host is rebuilt. The other three keep their previous
		// instances. An unrecognized host builds no panel.
		if (host.equals( "designGrid" )) {
			designGridNav = new NavigationPanel( "designGrid" );
		}
		else if (host.equals( "designIndex" )) {
			designIndexNav = new NavigationPanel( "designIndex" );
		}
		if (host.equals( "shopGrid" )) {
			shopGridNav = new NavigationPanel( "shopGrid" );
		}
		else if (host.equals( "shopIndex" )) {
			shopIndexNav = new NavigationPanel( "shopIndex" );
		}

		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {
				// Arrow states and starting values come from the host's current sheet, so a sheet
				// must be loaded. Grid hosts seed the panel with the floor name, and index hosts
				// seed it with the sheet number.
				boolean states[] = getSheetManager( host ).getNavigationAvailability();

				if (host.equals( "designGrid" )) {
					designGridNav.setArrowStates( states );
					designGridNav.setStartingValues( getSheetManager( host ).getCurrentSheet().getSheetClassifier(),
							getSheetManager( host ).getCurrentSheet().getFloorName() );
				}
				else if (host.equals( "designIndex" )) {
					designIndexNav.setArrowStates( states );
					designIndexNav.setStartingValues( getSheetManager( host ).getCurrentSheet().getSheetClassifier(),
							getSheetManager( host ).getCurrentSheet().getSheetNumber() );
				}
				else if (host.equals( "shopGrid" )) {
					shopGridNav.setArrowStates( states );
					shopGridNav
							.setStartingValues( getSheetManager( host ).getCurrentSheet().getSheetClassifier(),
									getSheetManager( host ).getCurrentSheet().getFloorName() );
				}
				else if (host.equals( "shopIndex" )) {
					shopIndexNav.setArrowStates( states );
					shopIndexNav.setStartingValues(
							getSheetManager( host ).getCurrentSheet().getSheetClassifier(),
							getSheetManager( host ).getCurrentSheet().getSheetNumber() );
				}
			}// ------------------

			protected void runInAwt() throws RuntimeException {
				// The visor shows the panel only after runInBackground has filled it.
				if (host.equals( "designGrid" )) {
					mainFrame.showVisor( designGridNav );
				}
				else if (host.equals( "designIndex" )) {
					mainFrame.showVisor( designIndexNav );
				}
				else if (host.equals( "shopGrid" )) {
					mainFrame.showVisor( shopGridNav );
				}
				else if (host.equals( "shopIndex" )) {
					mainFrame.showVisor( shopIndexNav );
				}
			}// ------------------
		}.execute();

	}// ------------------

	private static void taskLogout( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLOGOUT - invoked." );
		}

		// Tears the interface down to the splash screen: the frame content is disposed, the ribbon
		// singleton is reset and rebuilt, the frame is reinitialized and the navigation panel is
		// dropped so the next session builds a new one. An exception anywhere in this sequence is
		// printed and skipped.
		try {
			FastCatController
					.getMainFrame().disposeContent();
			RibbonManager.getInstance()
					.reset();
			RibbonManager.resetInstance();
			RibbonManager.getInstance()
					.initialize();

			FastCatController.mainFrame.resetWelcomePanel();
			FastCatController.mainFrame.showScreen( FastCatProperties.Screen.SPLASH );
			FastCatController.mainFrame.reinitialize();
			projectNavigationPanel = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even after a caught exception above. The user properties are blanked before the
		// login screen appears.
		System.setProperty( "current.user", "" );
		System.setProperty( "current.user.login", "" );
		System.setProperty( "current.username", "" );
		System.setProperty( "current.user.role", "" );
		mainFrame.showLoginScreen();
	}// ------------------


	private static void taskLicenseValid( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLICENSE_VALID - invoked." );
		}
		// parameter must be a LicenseManagementBean. The message starts with the congratulations
		// text. Types 0 to 2 add the demo text and the expiration date, formatted as weekday,
		// month, day, year and 24-hour time. Type 3 adds the full-version text, and any other type
		// adds nothing.
		LicenseManagementBean lmb = (LicenseManagementBean) parameter;

		StringBuilder message = new StringBuilder();
		message.append( UIResources.getString( "LicenseManager.dialog.message.congrats" ) );
		switch (lmb.getType()) {
		case 0:
		case 1:
		case 2:
			message.append( UIResources.getString( "LicenseManager.dialog.message.version.demo" ) );
			message.append( (" " + new SimpleDateFormat( "EEE, MMM d, yyyy @ HH:mm:ss" ).format( lmb.getExpirationDate() )) );
			message.append( "\n" );
			break;
		case 3:
			message.append( UIResources.getString( "LicenseManager.dialog.message.version.full" ) );
			break;
		default:
			break;
		}

		FastCatController.mainFrame.getGlassPane();

		MessageDialogs.showMessage( message.toString(), UIResources.getString( "LicenseManager.dialog.message.dialog.title" ),
				-1 );

		// Licensing completes and startup continues only after the message dialog returns.
		FastCatController.mainFrame.completeLicensing();

		FastCatApplication.getInstance().continueStartup();

	}// ------------------


	private static void taskUpdateSoftwareLater( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskUPDATE_SOFTWARE_LATER - invoked." + parameter );
		}

		// Non-Boolean parameters end the task here, without disabling sync.
		if (!(parameter instanceof Boolean))
			return;
		boolean show = (Boolean) parameter;

		doUIAction( ClientAction.SYNC_MODE_DISABLE, host, parameter );

		if (show) {
			doUIAction( ClientAction.SHOW_PROJECT, null, null );
		}
		else
			FastCatController.mainFrame.showProjects();
	}// ------------------


	private static void taskSyncModeDisable( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSYNC_MODE_DISABLE - invoked." + parameter );
		}

		// host and parameter are only logged. Sync stays disabled for the rest of the session, the
		// communicator card is disabled, and an existing communicator is told to refresh its sync
		// state.
		syncDisabled = true;

		// Icon state
		RibbonManager.getInstance().disableCard( "communicator" );
		if (mainFrame.getCommunicator() != null) {
			mainFrame.getCommunicator()
					.refreshSyncState();
		}

	}// ------------------


	private static void taskUpdateSoftwareNow( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskUPDATE_SOFTWARE_NOW - invoked." );
		}
		SoftwareUpdater.updateNow();
	}// ------------------


	private static void taskLoginSuccessful( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLOGIN_SUCCESSFUL() - invoked." );
		}
		// display the software update UI.
		if (SoftwareUpdater.isUpdateAvailable()) {
			if (log.isInfoEnabled()) {
				log.info( "FastCatController.taskLOGIN_SUCCESSFUL() - showSoftwareUpdatePanel." );
			}
			// When an update is available, the update panel is shown and project loading does not
			// start here. From that panel, taskUpdateSoftwareLater reaches SHOW_PROJECT. Without
			// an update, SHOW_PROJECT runs at once.
			FastCatController.mainFrame.showSoftwareUpdatePanel( true );
		}
		else {
			doUIAction( ClientAction.SHOW_PROJECT, null, null );
		}
	}// ------------------


	private static void taskShowChangePassword( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOWCHANGEPASSWORD() - invoked." );
		}
		// Only a String parameter is passed to the frame as the password key. Anything else is
		// ignored.
		if (parameter instanceof String) {
			String passwordKey = (String) parameter;
			FastCatController.mainFrame.showChangePassword( passwordKey );
		}
	}// ------------------


	private static void taskBeanNoteRemove( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskBEAN_NOTE_REMOVE() - invoked." );
		}
		FtNoteBean note = (FtNoteBean) parameter;
		getSheetManager( host ).removeNote( note );
	}// ------------------

	private static void taskProjectChoice( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskPROJECT_CHOICE() - invoked." );
		}
		// Uses the same teardown as taskLogout but keeps the user signed in. Facade data is
		// cleared and SHOW_PROJECT is queued. The project screen is then shown right away, while
		// SHOW_PROJECT picks between opening a project directly and listing projects in its own
		// task.
		getMainFrame().disposeContent();
		RibbonManager.getInstance()
				.reset();
		RibbonManager.resetInstance();
		RibbonManager.getInstance()
				.initialize();

		ProjectFacade.clearAll();

		FastCatController.mainFrame.resetWelcomePanel();
		FastCatController.mainFrame.reinitialize();
		projectNavigationPanel = null;
		doUIAction( ClientAction.SHOW_PROJECT, null, null );
		getMainFrame().showScreen( FastCatProperties.Screen.PROJECT );
	}// ------------------


	private static void taskHighlightMode( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.tasktaskHIGHLIGHT_MODE() - invoked." );
		}
	}// ------------------

	private static void taskShowMarkup( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_MARKUP() - invoked." );
		}
		// Uses the controller-wide showMarkup flag. To change the result, toggle the flag before
		// sending SHOW_MARKUP.
		getSheetManager( host ).checkAllMarkups( showMarkup );
	}// ------------------


	public static void toggleShowMarkup() {
		showMarkup = !showMarkup;
	}// ------------------

	private static void taskMarkupMenu( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_MENU() - invoked." );
		}

		// Panels are disabled before the markup card and menu appear. MARKUP_MENU_CANCEL
		// re-enables them.
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );
		RibbonManager.getInstance().showCard( host, "CARD_KEY_MARKUP" );
		getSheetManager( host ).showMarkupMenu();
	}// ------------------


	private static void taskBeanMarkupRemove( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskBEAN_MARKUP_REMOVE() - invoked." );
		}

		// parameter must be an ArrayList of markups to remove.
		ArrayList markups = (ArrayList) parameter;

		getSheetManager( host ).removeMarkups( markups );
	}// ------------------

	private static void taskBeanSnapshotRemove( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskBEAN_SNAPSHOT_REMOVE() - invoked." );
		}
		FtSnapshotBean snap = (FtSnapshotBean) parameter;
		getSheetManager( host ).removeSnapshot( snap );

	}// ------------------


	private static void taskBeanFastLinkRemove( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskBEAN_FASTLINK_REMOVE() - invoked." );
		}

		ArrayList links = (ArrayList) parameter;
		// Before removal, a list holding exactly one non-null FastLink with a negative id is
		// logged through DateUtil.logEvent. Other list sizes skip that check, and a null list
		// still reaches removeFastLinks.
		if (links != null && links.size() == 1) {
			if (links.get( 0 ) != null) {
				if (((FtFastLinkBean) links.get( 0 ))
						.getId() < 0L) {
					DateUtil.logEvent( 3000 );
				}
			}
		}

		getSheetManager( host ).removeFastLinks( links );
	}// ------------------


	private static void taskBeanFastLinkUpdatePrivacy( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskBEAN_FASTLINK_UPDATE_PRIVACY() - invoked." );
		}

		FtFastLinkBean fastlink = (FtFastLinkBean) parameter;

		// The single FastLink is wrapped in a list and sent through removeFastLinks, the same call
		// used by BEAN_FASTLINK_REMOVE.
		ArrayList<FtFastLinkBean> links = new ArrayList<FtFastLinkBean>();
		links.add( fastlink );

		getSheetManager( host ).removeFastLinks( links );
	}// ------------------


	private static void taskQuickJump( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskQuick_JUMP() - invoked." );
		}

		mainFrame.hideVisor();

		// With a null host, parameter is an Integer sheet id. The sheet is looked up and its set
		// type name becomes the destination host, so a sheet whose set type is shopIndex loads in
		// the shop index viewer.
		String destinationHost = null;
		if (host == null) {
			destinationHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet(
					((Integer) parameter).intValue() ) );
		}
		else {
			destinationHost = host;
		}

		// collapse the already open layer
		if (destinationHost.equals( "designGrid" ) || destinationHost.equals( "shopGrid" )) {
			// Grid hosts drop the layer icons of the open layer before the new sheet loads. Index
			// hosts skip this step.
			getSheetManager( destinationHost ).removeLayerIcons();
		}

		RibbonManager.getInstance().showCard( destinationHost, "CARD_KEY_VIEW" );

		// Quick jump to the sheet
		getSheetManager( destinationHost ).loadSelectedSheet( (Integer) parameter );
	}// ------------------


	/**
	 * Navigates to a specific document rather than a sheet
	 * 
	 * @param host
	 * @param parameter
	 *            an integer holding the database id of the document
	 */
	private static void taskQuickJumpToDocument( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskQuick_JUMP_TO_DOCUMENT( String host, Object parameter ) - " +
					Integer.parseInt( parameter.toString() ) );
		}
		// parameter must be the Integer document id. The current revision opens through
		// openDocument.
		openDocument( (Integer) parameter );
	}// ------------------


	private static void taskShowProject( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_PROJECT - invoked." );
		}

		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {
				// The user's project list is loaded in runInBackground, and any command-line
				// narrowing happens in the same step, before runInAwt reads the list.
				projectList = ProjectFacade.getProjectListForCurrentUser();

				// if a project was passed in by the user command line, narrow the list down to it
				String passedProjectID = System.getProperty( "command.arg.project" );

				// Narrows the list only when the command.arg.project property is non-blank, parses
				// as an int and matches a project id. "12" matching project 12 leaves a
				// one-element list, "abc" is logged and leaves the full list, and an id with no
				// match also leaves the full list.
				if (passedProjectID != null) {

					if (passedProjectID.trim()
							.length() > 0) {
						try {
							int arg = Integer.parseInt( passedProjectID );
							ArrayList<ProjectDetailsBean> thisOne = null;
							// loop through projects to find the one that matches
							for (ProjectDetailsBean pdb : projectList) {
								if (pdb.getId() == arg) {
									if (log.isInfoEnabled()) {
										log.info(
												"FastCatController.taskSHOW_PROJECT() - found a project that matched the passed id." );
									}
									thisOne = new ArrayList<ProjectDetailsBean>( 1 );
									thisOne.add( pdb );
									break;
								}
							}

							if (thisOne != null) {
								projectList = thisOne;
							}

						}
						catch (NumberFormatException nfe) {
							if (log.isEnabledFor( Level.ERROR )) {
								log.error(
										"FastCatController.taskSHOW_PROJECT() - couldn't parse passed projectID of ["
												+ passedProjectID + "]" );
							}
						}

					}

				}
			}

			protected void runInAwt() throws RuntimeException {
				// Exactly one project, whether narrowed or the user's only one, may open directly.
				// This happens only when getProjectStatus returns 4, and every other case shows
				// the selection screen.
				if (projectList != null && projectList.size() == 1) {
					ProjectDetailsBean pdb = projectList.get( 0 );

					if (ProjectFacade.getProjectStatus( pdb ) == 4) {

						// The user role must be set before the project is loaded
						FtUserBean ftUser = FtUserService.retrieveUser(
								System.getProperty( "current.user" ) );

						// The role is looked up for this project before SELECT_PROJECT runs. With
						// no membership, an error is shown and shutdown is called.
						FtUserProjectBean q = ftUser.findUserProjectForID( pdb.getId() );
						if (q != null) {
							System.setProperty( "current.user.role", Integer.toString( q.getIdRole() ) );
							UserSession.setRoleId( q.getIdRole() );
						}
						else {
							MessageDialogs.showError(
									"Error occured loading project...user role not specified.\n\nPlease contact Seldazo Support.",
									"Error occured", -1 );
							FastCatApplication.shutdown();
						}

						// Sends the bean with a null host. taskSelectProject ignores anything that
						// is not a ProjectDetailsBean.
						doUIAction( ClientAction.SELECT_PROJECT, null, pdb );
					}
					else
						mainFrame.showProjectSelection();
				} // more than one
				else {
					mainFrame.showProjectSelection();
				}

			}// ------------------

		}.execute();

	}// ------------------


	/*
	 * Downloads the specified project
	 */
	private static void taskShowProjectDownload( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_PROJECT_DOWNLOAD() - invoked." );
		}
		// Parameters that are not ProjectDetailsBean are ignored. The download is given the frame
		// as its parent.
		if (!(parameter instanceof ProjectDetailsBean))
			return;
		DownloadManager.downloadProject( (ProjectDetailsBean) parameter, mainFrame );
	}// ------------------

	private static void taskShowProjectNavigation( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_PROJECT_NAVIGATION() - invoked. + parameter: " + parameter );
		}
		// Builds the panel on first use. Later calls take it out of FastLink mode and reset it.
		if (projectNavigationPanel == null) {
			projectNavigationPanel = new ProjectNavigationPanel();
		}
		else {
			projectNavigationPanel.setModeFastlink( false );
			projectNavigationPanel.resetThePanel();
		}

		// Boolean true opens the panel as an overlay with the fixed arguments 1 and true, and
		// false shows its selection view in place. A null or non-Boolean parameter only prepares
		// the panel.
		if (parameter != null) {
			if (parameter instanceof Boolean) {
				boolean doOverLay = (Boolean) parameter;
				if (doOverLay) {
					mainFrame.showOverlay( projectNavigationPanel, Integer.valueOf( 1 ), true );
				}
				else {
					projectNavigationPanel.showNavPanel( "selection" );
				}
			}
		}
	}// ------------------


	private static void taskHideProjectNavigation( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskHIDE_PROJECT_NAVIGATION() - invoked." );
		}

		mainFrame.hideVisor();

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskHIDE_PROJECT_NAVIGATION - invoked. did i see this???" );
		}
		if (projectNavigationPanel != null) {
			projectNavigationPanel.resetThePanel();
		}
		// Hiding the navigation also drops any pin color chosen for a pending FastLink.
		pendingFastLinkColor = null;
	}// ------------------


	private static void taskShowFastLinkNavigation( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_FASTLINK_NAVIGATION() - invoked. + parameter: " + parameter );
		}
		if (projectNavigationPanel == null) {
			projectNavigationPanel = new ProjectNavigationPanel();
		}

		// Unlike taskShowProjectNavigation, fields and panel are reset on every call, including
		// the first, before FastLink mode is turned on.
		projectNavigationPanel.resetFields();
		projectNavigationPanel.resetThePanel();
		projectNavigationPanel.setModeFastlink( true );

		if (parameter != null) {
			if (parameter instanceof Boolean) {
				boolean doOverLay = (Boolean) parameter;
				if (doOverLay) {
					mainFrame.showOverlay( projectNavigationPanel, Integer.valueOf( 1 ), true );
				}
				else {
					projectNavigationPanel.showNavPanel( "selection" );
				}
			}
		}
	}// ------------------


	private static void taskShowLogin( final String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_LOGIN() - invoked." );
		}

		// Only a String parameter reaches showLogin. Any other value passes null.
		String incomingUser = null;
		if (parameter != null) {
			if (parameter instanceof String) {
				incomingUser = (String) parameter;
			}
		}

		mainFrame.showLogin( incomingUser );
		// Old log files are purged in runInBackground while the login screen is up. runInAwt has
		// no work.
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {
				if (log.isInfoEnabled()) {
					log.info( "Purging Old Log Files..." );
				}
				FileStore.purgeOldLogFiles();
			}// close method

			@Override
			protected void runInAwt() throws RuntimeException {

			}// close method
		}.execute();

	}// ------------------

	private static void taskShowLicense( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_LISCENSE() - mainFrame.isVisible() = [" +
					mainFrame.isVisible() + "]" );
		}
		mainFrame.showLicense();
	}// ------------------


	private static void taskShowVersion( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_VERSION() - mainFrame.isVisible() = [" +
					mainFrame.isVisible() + "]" );
		}
		mainFrame.showVersion();
	}// ------------------

	private static void taskShowAbout( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_ABOUT() - mainFrame.isVisible() = [" + mainFrame.isVisible()
					+ "]" );
		}

		mainFrame.showAbout();
	}// ------------------


	private static void taskHideAbout( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskHIDEABOUT() - mainFrame.isVisible() = [" + mainFrame.isVisible()
					+ "]" );
		}

		FastCatController.getMainFrame().hideVisor();
	}// ------------------

	private static void taskScanProject( String host, Object parameter ) {

		FastCatController.getMainFrame().hideVisor();
		DownloadManager.scanCurrentProject();

	}// ------------------


	private static void taskSubmitLicense( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSUBMIT_LISCENSE() - invoked." );
		}

		if ((Boolean) parameter) {
		}

	}// ------------------

	// Select a project, called from banner and ready state change
	private static void taskSelectProject( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSELECT_PROJECT() - invoked." );
		}
		// Parameters that are not ProjectDetailsBean are ignored and currentProject keeps its
		// value. Otherwise currentProject is replaced before the task starts, so runInBackground
		// loads this project.
		if (!(parameter instanceof ProjectDetailsBean))
			return;
		currentProject = (ProjectDetailsBean) parameter;

		// AWT Update
		mainFrame.showBusyMessage( "Loading your selected project", false );

		/**
		 * Loading the lists and Field Request Manager may take some time.
		 */
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {

				// Loading the project, opening the field request manager and refreshing every list
				// all happen in runInBackground.
				ProjectFacade.loadProject( currentProject.getId() );

				FieldRequestManager.getInstance();
				FieldRequestManager.open();

				FastCatController.refresh( RefreshTarget.ALL );
			}// ------------------


			@Override
			protected void runInAwt() throws RuntimeException {
				// runInAwt posts another invokeLater, so hiding the visor, showing the projects
				// screen and enabling the ribbon cards all happen in a later event.
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						mainFrame.hideVisor();
						FastCatController.showProjects();
						FastCatController.setLoadedProjectName( currentProject.getName() );
						RibbonManager.getInstance().setCardsEnabled( true ); // turn on versions
					}// ------------------
				} );

			}// ------------------
		}.execute();

	}// ------------------


	private static void taskSystemShutdown( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSYSTEM_SHUTDOWN() - invoked." );
		}

		// The documents viewer saves its state only when a frame exists, so shutdown also works
		// before construct has run.
		if (mainFrame != null)
			mainFrame.getDocumentsViewer().saveState();

		FastCatApplication.shutdown();
	}// ------------------

	private static void taskSnapshotView( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSNAPSHOT_VIEW - invoked." );
		}
		// projectNavigationPanel must exist. FastLink mode and the snapshot-viewing flag are both
		// cleared before the snapshot is shown.
		projectNavigationPanel.setModeFastlink( false );
		setSnapshotViewing( false );

		SheetBeanWrapper sheet = null;
		FtSnapshotBean snapshot = ((FtSnapshotBean) parameter);
		// parameter must be an FtSnapshotBean. With no host, the snapshot's sheet is loaded into
		// the viewer named by its set type and the visor is closed. With a host, the snapshot is
		// shown in that host's current sheet.
		if (host == null) {
			sheet = ProjectFacade.getSingleSheet(
					(int) snapshot.getIdSheet() );
			if (log.isInfoEnabled()) {
				log.info( "FastCatController.taskSNAPSHOT_VIEW() -sheet:" + sheet.getFullPath() );
			}
			host = ProjectFacade.getSetTypeName( sheet );
		}

		if (sheet == null) {
			getSheetManager( host ).viewSnapshot( snapshot, mainFrame );
		}
		else {
			getSheetManager( host ).loadSheetAndView( sheet, null, snapshot, null );
			mainFrame.hideVisor();
		}
	}// ------------------


	private static void taskDemoSnapshotPin( final String host, Object parameter ) {
		// If for whatever reason the UI is open, close it
		mainFrame.hideVisor();

		// host is copied into a final local so runInAwt can use it. The color is stored in
		// pendingFastLinkColor, which runInAwt reads.
		final String hostCopy = new String( host );
		pendingFastLinkColor = (Integer) parameter;

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskDEMO_SNAPSHOT_PIN parameter = [" + parameter + "]" );
		}

		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {

			}// ------------------

			protected void runInAwt() throws RuntimeException {
				// Same steps as taskToolsFastLink. runInBackground is empty, so the task only
				// delays this work to runInAwt.
				ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
				getSheetManager( hostCopy ).setFastLinkColor( pendingFastLinkColor );
				getSheetManager( hostCopy )
						.setViewMode( ViewMode.fastlink_mode );
				getSheetManager( hostCopy ).setInteractive( true );
				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, hostCopy, new Boolean( false ) );
				RibbonManager.getInstance().showCard( hostCopy, "CARD_KEY_FASTLINK" );
			}// ------------------
		}.execute();

	}// ------------------


	private static void taskDemoSnapshotSave( String host, Object parameter ) {

		// Ignores host and derives the sheet's host from the current sheet of the active sheet
		// manager. The snapshot-viewing flag is set to true before saving, and
		// taskDemoFastLinkSave clears it after linking.
		String sheetHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet(
				getMainFrame().getActiveSheetManager().getCurrentSheet().getSheetID() ) );

		setSnapshotViewing( true );
		getSheetManager( sheetHost ).saveSnapshotCurrent( false );
	}// ------------------

	private static void taskDemoFastLinkSave( final String host, Object parameter ) {
		final FtSnapshotBean snapshot = (FtSnapshotBean) parameter;
		// Needs a pending FastLink. Its title and view restriction are copied from the saved
		// snapshot, and the revision is pointed at the snapshot id with link type 2, which
		// taskFastLinkGotoLink sends to SNAPSHOT_VIEW. The target position and magnification are
		// zeroed.
		FtFastLinkBean fastLink = getPendingFastLink();
		fastLink.setTitle( snapshot.getTitle() );
		fastLink.setViewRestricted( snapshot.getViewRestricted() );
		fastLink.getCurrentRevision()
				.setLinkTo_id( snapshot.getId() );
		fastLink.getCurrentRevision()
				.setLinkTo_type( 2 );
		fastLink.getCurrentRevision()
				.setLinkTo_x( 0 );
		fastLink.getCurrentRevision()
				.setLinkTo_y( 0 );
		fastLink.getCurrentRevision()
				.setLinkTo_magnification( 0.0F );

		final String sheetHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet(
				(int) snapshot
						.getIdSheet() ) );
		// When saveFastLinkChoice returns false the task stops, and the pending FastLink and
		// snapshot-viewing flag stay set.
		if (!getSheetManager( sheetHost ).saveFastLinkChoice( fastLink, false ))
			return;

		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {

			}// ------------------

			protected void runInAwt() throws RuntimeException {
				getSheetManager( sheetHost ).setInteractive( false );

				RibbonManager.getInstance().showCard( sheetHost, "CARD_KEY_VIEW" );
				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, sheetHost, new Boolean( true ) );
				ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				pendingFastLink = null;
				setSnapshotViewing( false );
			}// ------------------
		}.execute();

	}// ------------------


	/**
	 * Within this class, only taskDemoSnapshotSave sets it to true. taskSnapshotView,
	 * taskToolsSnapshot and taskDemoFastLinkSave set it back to false.
	 */
	private static boolean snapshotViewing = false;

	public static void setSnapshotViewing( boolean capturingSnapshots ) {
		snapshotViewing = capturingSnapshots;
	}// ------------------


	public static boolean isSnapshotViewing() {
		return snapshotViewing;
	}// ------------------


	private static void taskSnapshotSave( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSNAPSHOT_SAVE - invoked with host with the most = ["
					+ host + "]" );
		}

		// Same as taskFastSend except for the false argument to saveSnapshotCurrent. The
		// properties panels are re-enabled afterwards.
		getSheetManager( host ).saveSnapshotCurrent( false );

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
	}// ------------------


	private static void taskFastSend( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFAST_SEND - invoked." );
		}

		@SuppressWarnings( "unused" )
		FtSnapshotBean snapshot = (FtSnapshotBean) parameter;
		@SuppressWarnings( "unused" )
		int pos = 0;

		// Passes true where taskSnapshotSave passes false. parameter is still cast, so it must be
		// an FtSnapshotBean or null.
		getSheetManager( host ).saveSnapshotCurrent( true );

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
	}// ------------------


	private static void taskSnapshotCancel( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSNAPSHOT_CANCEL - invoked." );
		}

		// A null or blank host, or one for which getSheetManager returns null, only closes the
		// visor. An unrecognized non-blank host makes getSheetManager throw
		// IllegalArgumentException. Both normal paths re-enable the panels.
		if (host == null || host.trim()
				.length() == 0 || getSheetManager( host ) == null) {

			mainFrame.hideVisor();
			doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
			return;
		}
		getSheetManager( host ).setSnapshotFrameVisible( false );
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );

	}// ------------------


	/**
	 * Shows the snapshot selection panel, or goes straight to snapshot creation
	 * 
	 * @param host
	 * @param parameter
	 */
	private static void taskToolsSnapshotSelect( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_SNAPSHOT_SELECT - invoked with host = [" + host + "]" );
		}
		// With print preview set, the snapshot selection panel is offered. Otherwise
		// TOOLS_SNAPSHOT runs directly, and that case also suspends the tool panel.
		if (isPrintPreview()) {
			snapshotSelectPanel = new SnapshotSelectionPanel( false );
			snapshotSelectPanel.setHost( host );
			getMainFrame().showVisor( snapshotSelectPanel );
		}
		else {
			doUIAction( ClientAction.TOOLS_SNAPSHOT, host, null );
		}
	}// ------------------


	private static void taskToolsSnapshot( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_SNAPSHOTS - invoked." );
		}
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_SNAPSHOT - [" +
					(parameter == null ? "null" : parameter) + "]" );
		}

		setSnapshotViewing( false );
		// A non-null parameter must be a String, which is passed on as the second argument of
		// createSnapshotForCurrentSheet.
		getSheetManager( host ).createSnapshotForCurrentSheet( mainFrame,
				(parameter == null ? null : (String) parameter) );
	}// ------------------


	private static void taskToolsPrint( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_PRINT - invoked." );
		}

		// Each request builds a new print panel for the host. TOOLS_PRINT_REV uses the identical
		// steps.
		printPanel = new PrintSelectionPanel( host );
		getMainFrame().showVisor( printPanel );
	}// ------------------


	private static void taskToolsFastLinkSelect( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_FASTLINK_SELECT - invoked with host = [" + host + "]" );
		}

		markupDialog = new ToolSelectionPanel( false );
		markupDialog.setHost( host );

		getMainFrame().showVisor( markupDialog );
	}// ------------------


	private static void taskToolsPrintRev( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_PRINT_REV - invoked." );
		}
		printPanel = new PrintSelectionPanel( host );
		getMainFrame().showVisor( printPanel );
	}// ------------------


	public static void disposePrintPanel() {
		if (printPanel != null) {
			printPanel.removeAll();
			printPanel = null;

		}
	}// ------------------

	private static void taskToolsFastLink( final String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_FASTLINK - invoked." );
		}

		// Puts the host's sheet into FastLink mode: the tool panel is suspended, the stored pin
		// color and the fastlink view mode are applied, interaction is enabled, the panels are
		// disabled and the FastLink card is shown. All of this happens in runInAwt. A null host
		// throws NullPointerException when it is copied.
		final String fastLinkHost = new String( host );
		pendingFastLinkColor = (Integer) parameter;

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_FASTLINK - incoming fastlink color = [" + parameter + "]" );
		}

		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {

			}// ------------------

			protected void runInAwt() throws RuntimeException {
				ToolPanelState.getInstance().suspend( mainFrame.getToolPanel() );
				getSheetManager( fastLinkHost ).setFastLinkColor( pendingFastLinkColor );
				getSheetManager( fastLinkHost )
						.setViewMode( ViewMode.fastlink_mode );
				getSheetManager( fastLinkHost ).setInteractive( true );
				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, fastLinkHost, new Boolean( false ) );
				RibbonManager.getInstance().showCard( fastLinkHost, "CARD_KEY_FASTLINK" );
			}// ------------------
		}.execute();

	}// ------------------

	/**
	 * 
	 * @param host
	 * @param parameter
	 *            not used
	 */
	private static void taskFastLinkCancel( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_CANCEL() - invoked." );
		}

		// runInBackground clears the pending FastLink and its color. runInAwt then leaves
		// interactive mode, clears the color, redisplays the FastLinks selected in the view and
		// calls undo on the view. It also restores the key view card and the panels, resumes the
		// tool panel, closes the visor and resets any navigation panel.
		final String cancelHost = new String( host );
		new BackgroundTask() {

			protected void runInBackground() throws RuntimeException {
				pendingFastLink = null;
				pendingFastLinkColor = null;
			}// ------------------

			protected void runInAwt() throws RuntimeException {
				getSheetManager( cancelHost ).setInteractive( false );
				getSheetManager( cancelHost ).setFastLinkColor( (Integer) null );
				ArrayList selectedFastLinks = getSheetManager( cancelHost ).getCurrentView().getSelectedFastLinks();
				taskFastLinkViewMultiple( cancelHost, selectedFastLinks );
				getSheetManager( cancelHost ).getCurrentView().undo();
				RibbonManager.getInstance().showCard( cancelHost, "CARD_KEY_VIEW" );
				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, cancelHost, new Boolean( (true) ) );
				ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				mainFrame.hideVisor();
				if (projectNavigationPanel != null) {
					projectNavigationPanel.resetThePanel();
				}
			}// ------------------
		}.execute();

	}// ------------------


	private static void taskFastLinkCancelQuickJump( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_CANCEL_QUICK_JUMP() - invoked." );
		}

		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {}// ------------------

			protected void runInAwt() throws RuntimeException {
				// Needs the pending FastLink, position and magnification that taskFastLinkGotoLink
				// saved. The FastLink's own sheet is reloaded at that position and zoom, then all
				// three fields are cleared.
				String sheetHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet(
						(int) pendingFastLink.getIdSheet() ) );

				// only a return back to the previous state, the view is restored
				getSheetManager( sheetHost ).loadFastLinkSheet( pendingFastLink, pendingViewPosition, pendingMagnification
						.floatValue() );
				getSheetManager( sheetHost ).setInteractive( false );
				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, sheetHost, new Boolean( (true) ) );
				ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				RibbonManager.getInstance().showCard( sheetHost, "CARD_KEY_VIEW" );

				pendingFastLink = null;
				pendingViewPosition = null;
				pendingMagnification = null;
			}// ------------------
		}.execute();
	}// ------------------


	private static void taskQuickJumpToFastLink( String host, Object parameter )

	{
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskQuick_JUMP_TO_FASTLINK() - invoked" );
		}

		// prints the calling stack to see where this code path is entered from
		try {
			throw new NullPointerException( "who called me?" );
		}
		catch (Exception safe) {
			safe.printStackTrace();
		} // catch

		// projectNavigationPanel must already exist. Its FastLink mode is switched off before the
		// target sheet loads.
		mainFrame.hideVisor();
		projectNavigationPanel.setModeFastlink( false );
		String sheetHost = host;

		if (host == null)
		{
			sheetHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet( ((Integer) parameter).intValue() ) );
		}

		getSheetManager( sheetHost ).loadSelectedSheet(
				(Integer) parameter ); // int id
		RibbonManager.getInstance().showCard( sheetHost, "CARD_KEY_QUICK_JUMP_TO_FASTLINK" );
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, sheetHost, new Boolean( (false) ) );
	}// ------------------


	private static void taskFastLinkGotoSheet( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_GO_TO_SHEET() - invoked." );
		}
		mainFrame.hideVisor();

		String sheetHost = null;

		// With no host, parameter is an Integer sheet id and the host comes from that sheet's set
		// type.
		if (host == null)
		{
			sheetHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet( ((Integer) parameter).intValue() ) );
		}
		else {
			sheetHost = host;
		}

		// A null host name means the target could not be placed in a viewer. It is reported as not
		// local, and choosing go-home shows the projects screen. Otherwise the pending FastLink's
		// sheet revision loads, and the card and panels are enabled again.
		if (sheetHost != null) {
			getSheetManager( sheetHost ).loadFastLinkSheetRev( pendingFastLink );
			RibbonManager.getInstance().showCard( sheetHost, "CARD_KEY_VIEW" );
			RibbonManager.getInstance().setCardEnabled( sheetHost, true );
			doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, sheetHost, new Boolean( true ) );
		}
		else {
			int answer = MessageDialogs.showMessage(
					"The intended FASTLink target is not local.\n\nPlease go to the Home screen and "
							+
							"click the Synchronize button to synchronize your project's data.",
					"FASTLink Target not Local", MessageDialogs.GO_HOME_OPTION );
			if (answer == MessageDialogs.GO_HOME) {
				showProjects();
			}
		}
	}// ------------------

	/**
	 * @param host
	 *            session container for where the action occurs
	 * @param parameter
	 *            associated with the action; a fastlink collection
	 */
	private static void taskFastLinkViewMultiple( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_VIEW_MULTIPLE() - invoked by host:" + host );
		}

		ArrayList fastlinks = (ArrayList) parameter;
		// false asks for the given FastLinks only. taskFastLinkViewAll passes true for the same
		// call.
		getSheetManager( host ).viewFastLinks( fastlinks, false );
	}// ------------------

	/**
	 * @param host
	 *            session container for where the action occurs
	 * @param parameter
	 *            associated with the action; a fastlink collection
	 */
	private static void taskFastLinkViewAll( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_VIEW_ALL() - invoked by host:" + host );
		}
		ArrayList fastlinks = (ArrayList) parameter;
		getSheetManager( host ).viewFastLinks( fastlinks, true );
	}// ------------------


	/**
	 * @param host
	 *            session container for where the action occurs
	 * @param parameter
	 *            associated with the action; a single fastlink
	 */
	private static void taskFastLinkViewSingle( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_VIEW_SINGLE() - invoked by host:" + host );
		}
		// The panels are enabled before the FastLink is shown. parameter must be a single
		// FtFastLinkBean.
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
		FtFastLinkBean l = (FtFastLinkBean) parameter;
		getSheetManager( host ).viewFastLink( l );

	}// ------------------


	private static void taskFastLinkSave( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_SAVE() - invoked." );
		}

		// The navigation panel is reset and the visor closed before saving.
		if (projectNavigationPanel != null)
			projectNavigationPanel.resetThePanel();
		mainFrame.hideVisor();
		FtFastLinkBean fl = (FtFastLinkBean) parameter;

		// When saveFastLink returns false the task stops, so the sheet stays interactive and the
		// pending FastLink is kept.
		if (!getSheetManager( host ).saveFastLink( fl ))
			return;

		final String saveHost = new String( host );
		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {}// ----------------

			protected void runInAwt() throws RuntimeException {

				getSheetManager( saveHost ).setInteractive( false );
				RibbonManager.getInstance().showCard( saveHost, "CARD_KEY_VIEW" );
				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, saveHost, new Boolean( true ) );
				ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
				pendingFastLink = null;
			}// ----------------
		}.execute();
	}// ------------------

	/**
	 * Links the pending fastlink to the currently loaded sheet and view position
	 * 
	 * @param host
	 *            not used
	 * @param parameter
	 *            not used
	 */
	private static void taskFastLinkSaveSheet( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_SAVE_SHEET() - invoked." );
		}

		// Turns the pending FastLink into a link to the sheet now shown in the active viewer. The
		// FastLink's own sheet picks the viewer that saves it and restores its view, which may
		// differ from the active viewer. Needs a pending FastLink, view position and
		// magnification.
		int destinationSchetID = (int) pendingFastLink.getIdSheet();
		final String destinationSheetHost = ProjectFacade.getSetTypeName( ProjectFacade.getSingleSheet( destinationSchetID ) );

		SheetBeanWrapper currentlyLoadedSheet = getMainFrame().getActiveSheetManager().getCurrentSheet();
		String drawingTitle = null;
		FtFastLinkRevBean curRev = pendingFastLink.getCurrentRevision();

		// The title joins the sheet number and drawing name with "--", so sheet "A-101" with
		// drawing "Floor Plan" gives "A-101--Floor Plan".
		drawingTitle = currentlyLoadedSheet.getSheetNumber();
		drawingTitle += "--" + currentlyLoadedSheet.getDrawingName();

		// Enable View Restriction
		pendingFastLink.setTitle( drawingTitle );
		// The link is marked view-restricted and given link type 0, which taskFastLinkGotoLink
		// sends to FASTLINK_GOTO_SHEET.
		pendingFastLink.setViewRestricted( 1 );

		// Revision data
		curRev.setLinkTo_id( currentlyLoadedSheet.getSheetID() );
		curRev.setLinkTo_type( 0 );

		// The currently loaded viewport info:
		Point curViewPosition = getMainFrame().getActiveSheetManager().getViewport().getViewPosition();
		// The target stores the active viewport's top-left view position and the view's cumulative
		// zoom, so following the link opens the same area at the same scale.
		curRev.setLinkTo_x( curViewPosition.x );
		curRev.setLinkTo_y( curViewPosition.y );
		curRev.setLinkTo_magnification( getMainFrame().getActiveSheetManager().getCurrentView()
				.getCumulativeZoom() );

		// Saved to the FastLink's own sheet under its sheet id. The lines after this return that
		// sheet to the view saved when the jump started.
		getSheetManager( destinationSheetHost ).saveFastLinkToSheet( pendingFastLink, false,
				new Integer( destinationSchetID ) );

		// revert the zoom and viewport back to the way it was when the link was created
		getSheetManager( destinationSheetHost ).loadFastLinkSheet( pendingFastLink, pendingViewPosition, pendingMagnification
				.floatValue() );

		getSheetManager( destinationSheetHost ).setInteractive( false );

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, destinationSheetHost, new Boolean( true ) );
		ToolPanelState.getInstance().resume( mainFrame.getToolPanel() );
		RibbonManager.getInstance().showCard( destinationSheetHost, "CARD_KEY_VIEW" );
		// Clearing all three pending fields ends the jump. A later cancel would find nothing to
		// restore.
		pendingFastLink = null;
		pendingViewPosition = null;
		pendingMagnification = null;
	}// ------------------


	/**
	 * 
	 * @param host
	 *            not used
	 * @param parameter
	 * @see FastCatController#taskQuickJumpToFastLink(String, Object)
	 */
	private static void taskFastLinkGotoLink( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskFASTLINK_GOTO_LINK() - invoked." );
		}

		// Without a pending FastLink nothing happens. Callers set one with setPendingFastLink
		// before sending FASTLINK_GOTO_LINK.
		if (pendingFastLink == null) {
			return;
		}

		DateUtil.logEvent( 3003 );

		FtFastLinkRevBean curRev = pendingFastLink.getCurrentRevision();
		int linkType = curRev.getLinkTo_type();
		long targetId = curRev.getLinkTo_id();

		// A copy of the point is stored, so later scrolling does not change the saved position.
		pendingViewPosition = new Point( FastCatController.getMainFrame().getActiveSheetManager()
				.getViewport()
				.getViewPosition() );

		// The active view's zoom is saved next to the position. Cancel and save-sheet restore both
		// of them.
		pendingMagnification = new Float(
				FastCatController.getMainFrame().getActiveSheetManager()
						.getCurrentView()
						.getCumulativeZoom() );

		// The link type picks the kind of target. Each value listed in a case group leads to that
		// group's action, and values in no group do nothing.
		switch (linkType) {
		case 0: case 5: case 10: case 15: case 20: case 25: case 30: case 35:
		case 40: case 45: case 50: case 55: case 60: case 65: case 70: case 80:
			// Forwards the target id with a null host, so taskFastLinkGotoSheet finds the viewer
			// from the sheet. The pending fields are kept because that task and a later save or
			// cancel still read them.
			doUIAction( ClientAction.FASTLINK_GOTO_SHEET, null, Integer.valueOf( (int) targetId ) );
			break;
		case 1: case 6: case 11: case 16: case 21: case 26: case 31: case 36:
		case 41: case 46: case 51: case 56: case 61: case 66: case 71: case 81: {
			// Goes through every document in every category of the current project and opens each
			// one whose id matches the target. The pending fields are cleared whether or not a
			// match was found.
			ArrayList proj_cattegories = DocumentFacade.getCategories( ProjectFacade
					.getProjectId() );
			if (proj_cattegories != null && proj_cattegories.size() > 0) {
				for (int i = 0; i < proj_cattegories.size(); i++) {
					CategoryBean cat = (CategoryBean) proj_cattegories.get( i );
					List lb = cat.getDocuments();
					for (int j = 0; j < lb.size(); j++) {
						DocumentBean db = (DocumentBean) lb.get( j ); // get 1 document in each category
						if (db.getId() == targetId)
							doUIAction( ClientAction.QUICK_JUMP_TO_DOCUMENT, null, new Integer( db.getId() ) );
					}
				}

			}

			pendingFastLink = null;
			pendingViewPosition = null;
			pendingMagnification = null;
			break;
		}
		case 2: case 7: case 12: case 17: case 22: case 27: case 32: case 37:
		case 42: case 47: case 52: case 57: case 62: case 67: case 72: case 82:
		case 200: {
			// Loads every snapshot of the FastLink's project without sorting and shows each one
			// whose id matches. Type 200 is handled here as well.
			ArrayList p = SnapshotDAO.getSnapshotsForProjectNoSort(
					(int) pendingFastLink
							.getIdProj(), null );
			if (p != null && p.size() > 0) {
				ListIterator li = p.listIterator();
				while (li.hasNext()) {
					FtSnapshotBean fslb = (FtSnapshotBean) li.next();
					if (fslb.getId() == targetId) {
						doUIAction( ClientAction.SNAPSHOT_VIEW, null, fslb );
					}
				}
			}
			pendingFastLink = null;
			pendingViewPosition = null;
			pendingMagnification = null;

			break;
		}
		case 3: case 8: case 13: case 18: case 23: case 28: case 33: case 38:
		case 43: case 48: case 53: case 58: case 63: case 68: case 73: case 83: {
			// Loads the notes of the FastLink's project and shows each matching note through
			// NOTE_VIEW, which needs the navigation panel to exist.
			ArrayList notesList = NoteDao.getProjectNotesWithSession(
					(int) pendingFastLink
							.getIdProj(), null );

			if (notesList != null && notesList.size() > 0) {
				ListIterator noteCI = notesList.listIterator();
				while (noteCI.hasNext()) {
					FtNoteBean note = (FtNoteBean) noteCI.next();
					if (note.getId() == targetId) {
						doUIAction( ClientAction.NOTE_VIEW, null, note );
					}
				}
			}
			pendingFastLink = null;
			pendingViewPosition = null;
			pendingMagnification = null;

			break;
		}
		case 4: case 9: case 14: case 19: case 24: case 29: case 34: case 39:
		case 44: case 49: case 54: case 59: case 64: case 69: case 74: case 84: {
			ArrayList list = MarkupDAO.loadMarkupsForProjectInSession(
					(int) pendingFastLink
							.getIdProj(),
					null );

			if (list != null && list.size() > 0) {
				ListIterator markupCI = list.listIterator();
				while (markupCI.hasNext()) {
					FtMarkupBean m = (FtMarkupBean) markupCI.next();
					// Each markup's vectors are parsed into lines before the id test, so every
					// loaded markup gets converted, not only the match.
					m.setLines( VectorParser
							.toLines( m.getVectors() ) );
					if (m.getId() == targetId) {
						doUIAction( ClientAction.MARKUP_VIEW_SINGLE, null, m );
					}
				}
			}
			pendingFastLink = null;
			pendingViewPosition = null;
			pendingMagnification = null;
			break;
		}
		case 1000:
			// The FastLink's title is used as a URI for the default browser. I/O and
			// unsupported-action failures are logged and shown to the user, and a malformed URI is
			// only logged. When Desktop is not supported nothing happens, and the pending fields
			// stay set on this path.
			if (Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop()
							.browse( new URI( pendingFastLink.getTitle() ) );
				}
				catch (IOException | UnsupportedOperationException ioe) {
					log.error( "FastCatController.taskFASTLINK_GOTO_LINK - could not parse URL[" +
							pendingFastLink.getTitle() + "]", ioe );
					MessageDialogs.showMessage( "No default application could be located to load [" + pendingFastLink.getTitle()
							+ "].\nPlease contact your local System Administrator.", "Error Launching Default Application", -1 );
				}
				catch (URISyntaxException use) {
					log.error( "FastCatController.taskFASTLINK_GOTO_LINK - could not parse URL[" +
							pendingFastLink.getTitle() + "]", use );
				}
			}
			break;
		default:
			break;
		}

	}// ------------------

	/**
	 * Turns on or off drawing labels.
	 */
	private static void taskGridLabelView( String sheetMangerHost, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskGRID_LABEL_VIEW() - parameter = [" + parameter + "]" );
		}

		// parameter must be a Boolean. The switch goes to the viewer itself, not to its sheet
		// manager.
		boolean b = ((Boolean) parameter).booleanValue();
		getSheetViewer( sheetMangerHost ).setLabelsEnabled( b );
	}// ------------------


	public static SheetManager getSheetManager( String host ) {

		// Logs at WARN level on every call. It maps one of the four sheet hosts to its viewer's
		// sheet manager, throws IllegalArgumentException for any other string, documentsIndex
		// included, and throws NullPointerException for a null host.
		log.warn( "FastCatController.getSheetManager(" + host + ")" );
		if (host.equals( "designGrid" )) {
			return mainFrame.getDesignGridViewer().getSheetManager();
		}
		else if (host.equals( "designIndex" )) {
			return mainFrame.getDesignIndexViewer().getSheetManager();
		}
		else if (host.equals( "shopGrid" )) {
			return mainFrame.getShopGridViewer().getSheetManager();
		}
		else if (host.equals( "shopIndex" )) {
			return mainFrame.getShopIndexViewer().getSheetManager();
		}
		else
			throw new IllegalArgumentException( "Invalid host specified." );
	}// ------------------

	/**
	 * Like getSheetManager, but returns the viewer and also accepts documentsIndex.
	 */
	public static SheetViewer getSheetViewer( String host ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.getSheetManager( String host )" );
		}

		if (host.equals( "designGrid" )) {
			return mainFrame.getDesignGridViewer();
		}
		else if (host.equals( "designIndex" )) {
			return mainFrame.getDesignIndexViewer();
		}
		else if (host.equals( "shopGrid" )) {
			return mainFrame.getShopGridViewer();
		}
		else if (host.equals( "shopIndex" )) {
			return mainFrame.getShopIndexViewer();
		}
		else if (host.equals( "documentsIndex" )) {
			return mainFrame.getDocumentsViewer();

		}
		else
			throw new IllegalArgumentException( "Invalid host specified." );

	}// ------------------


	private static void taskLoadDocument( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLOAD_DOCUMENT( String host, Object parameter ) - " +
					Integer.parseInt( parameter.toString() ) );
		}
		Integer documentID = (Integer) parameter;
		// parameter must be an Integer document id. Only the documentsIndex host opens it, and
		// other hosts ignore the request.
		if (host.equals( "documentsIndex" )) {
			openDocument( documentID );
		}
	}// ------------------


	private static void taskLoadDocumentRevision( String host, Object parameter ) {
		// the width carries the document id, the height the revision id
		Dimension dimension = (Dimension) parameter;
		Integer documentID = Integer.valueOf( dimension.width );
		Integer documentRev = Integer.valueOf( dimension.height );
		// For example, Dimension(42, 7) opens the revision with id 7 of document 42. Hosts other
		// than documentsIndex ignore the request.
		if (host.equals( "documentsIndex" )) {
			openDocumentRevision( documentID, documentRev );
		}
	}// ------------------


	private static void taskLoadSheet( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskLOAD_SHEET( String host, Object parameter ) - " +
					Integer.parseInt( parameter.toString() ) );
		}

		RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );

		// The parameter's text must parse as an int. The key view card is shown before the sheet
		// loads.
		getSheetManager( host ).loadSelectedSheet(
				Integer.valueOf( Integer.parseInt( parameter.toString() ) ) ); // int id

		// The first load on a sheet manager only marks it loaded and returns. Later loads also
		// relaunch the host's screen, which selects its card and updates the status bar.
		if (!getSheetManager( host ).isSheetLoaded()) {
			getSheetManager( host ).markSheetLoaded();
			return;
		}

		// The design hosts and the shop hosts are tested in two separate chains. Each host matches
		// at most one branch, and an unknown host relaunches nothing.
		if (host.equals( "designGrid" )) {
			launchDesignGrid();
		}
		else if (host.equals( "designIndex" )) {
			launchDesignIndex();
		}
		if (host.equals( "shopGrid" )) {
			launchShopGrid();
		}
		else if (host.equals( "shopIndex" )) {
			launchShopIndex();
		}

	}// ------------------


	private static void taskNewFrfi( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNEW_FRFI - invoked." );
		}
		// This task and the other FRFI and SR tasks below ignore host and parameter. Each forwards
		// to the field request manager with the matching type constant or fixed action code.
		FieldRequestManager.getInstance().newMessage( FieldRequestManager.TYPE_FRFI );
	}// ------------------


	private static void taskNewSr( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNEW_SR - invoked." );
		}
		FieldRequestManager.getInstance().newMessage( FieldRequestManager.TYPE_SR );
	}// ------------------


	private static void taskShowContacts( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHOW_CONTACTS - invoked." );
		}
		FieldRequestManager.getInstance().doAction( 300, (Object) null );
	}// ------------------


	private static void taskReplyToFrfi( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskREPLYTO_FRFI - invoked." );
		}
		FieldRequestManager.getInstance().replyToMessage( FieldRequestManager.TYPE_FRFI );
	}// ------------------


	private static void taskReplyToSr( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskREPLYTO_SR - invoked." );
		}
		FieldRequestManager.getInstance().replyToMessage( FieldRequestManager.TYPE_SR );
	}// ------------------


	private static void taskMenuFrfi( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMENUFRFI - invoked." );
		}
		FieldRequestManager.getInstance().doAction( 100, (Object) null );
	}// ------------------


	private static void taskMenuSr( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMENU_SR - invoked." );
		}
		FieldRequestManager.getInstance().doAction( 200, (Object) null );
	}// ------------------


	private static void taskSendReceive( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSEND-RECEIVE - invoked." );
		}

		FieldRequestManager.getInstance().updateInboxes( true );
	}// ------------------


	private static void taskUpdateProject( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskUPDATE_PROJECT - invoked." );
		}

		// A null parameter synchronizes the current project, which must then be set. Otherwise
		// parameter must be an Integer project id, and the flag true is passed on every call.
		int projectID = 0;
		if (parameter == null) {
			projectID = currentProject.getId();
		}
		else {
			projectID = (Integer) parameter;
		}
		VersionManager.getInstance().synchronize( projectID, true );

	}// ------------------


	private static void taskEditUnsentFrfi( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskEDIT_UNSENT_FRFI- invoked." );
		}
		FieldRequestManager.getInstance().editUnsentMessage( FieldRequestManager.TYPE_FRFI );
	}// ------------------


	private static void taskEditUnsentSr( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskEDIT_UNSENT_SR invoked." );
		}
		FieldRequestManager.getInstance().editUnsentMessage( FieldRequestManager.TYPE_SR );
	}// ------------------


	private static void taskNoteSave( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_SAVE() - invoked." );
		}
		// When saveBookmark returns false, the notes card and the disabled panels stay. doUIAction
		// resumes the tool panel either way.
		if (getSheetManager( host ).saveBookmark()) {
			RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );

			doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( (true) ) );

		}

	}// ------------------


	/**
	 * The <code>reset</code> parameter avoids frequent data reloads that may slow the interface.
	 * 
	 * @param reset
	 */
	public static void resetProjectLists( boolean reset ) {

		// Creates the navigation panel if needed and passes reset on to it. The field request
		// manager is reinitialized on every call, whatever reset is.
		if (projectNavigationPanel == null) {
			projectNavigationPanel = new ProjectNavigationPanel();
		}

		projectNavigationPanel.resetTheLists( reset );

		FieldRequestManager.getInstance().initialize();

	}// ------------------


	public static void addNewlyCreatedNote( String sheetHost, FtNoteBean note ) {
		// With no navigation panel, the new note is not added to the panel and the field request
		// manager is not told either. The markup and snapshot variants below behave the same way.
		if (projectNavigationPanel == null)
			return;
		projectNavigationPanel.addNewlyCreatedNote( sheetHost, note );
		FieldRequestManager.getInstance().addNote( note );
	}// ------------------


	public static void addNewlyCreatedMarkup( String sheetHost, FtMarkupBean markup ) {
		if (projectNavigationPanel == null)
			return;
		projectNavigationPanel.addNewlyCreatedMarkup( sheetHost, markup );
		FieldRequestManager.getInstance().addMarkup( markup );
	}// ------------------


	public static void addNewlyCreatedSnapshot( String sheetHost, FtSnapshotBean snapshot ) {

		if (projectNavigationPanel == null)
			return;
		projectNavigationPanel.addNewlyCreatedSnapshot( sheetHost, snapshot );
		FieldRequestManager.getInstance().addSnapshot( snapshot );
	}// ------------------


	private static void taskToolsMarkup( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_MARKUP() - invoked with parameter = [" + parameter + "]" );
		}

		// Enters line markup: the panels are disabled, the visor closed, the selected markup rows
		// saved for later, and the line markup card shown with the width, color, undo and clear
		// buttons.
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );

		// Get the selected array of mark ups
		getMainFrame().hideVisor();
		selectedMarkupIndices = getSheetManager( host ).getSheetInfoPanels().getSelectedMarkupIndices();

		RibbonManager.getInstance().showCard( host,
				"CARD_KEY_LINE_MARKUP" );

		ToolbarOptions opts = new ToolbarOptions();
		opts.setShowPen( false );
		opts.setShowGroup( false );
		opts.setShowText( false );
		opts.setShowWidth( true );
		opts.setShowColor( true );
		opts.setShowUndo( true );
		opts.setShowClear( true );
		RibbonManager.getInstance().applyMarkupOptions( host, opts );

		if (markupSettings == null) {
			markupSettings = new MarkupSettings();
		}
		// The ribbon's color style comes from the shared settings, so the last color and alpha
		// chosen on any host carry over.
		RibbonManager.getInstance().setMarkupStyle( host, markupSettings.getColor(),
				markupSettings.getAlpha() );

		setMarkupSettings( getMarkupSettings() );

		// The sheet manager switches into line markup through chooseMode with false as the first
		// argument. taskMarkupEditCloud passes true there.
		getSheetManager( host ).chooseMode( Boolean.valueOf( false ), true );

		taskHighlightMode( host, Boolean.valueOf( false ) );
	}// ------------------


	private static void taskCloudStart( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_START() - invoked. kjm host = [" + host + "]" );
		}

		// Like taskToolsMarkup, this saves the selected rows and disables the panels, but it shows
		// the cloud card. It sets draw mode 10, the same value CLOUD_DRAW_MODE sets, and the cloud
		// view mode.
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );

		selectedMarkupIndices = getSheetManager( host ).getSheetInfoPanels().getSelectedMarkupIndices();

		RibbonManager.getInstance().showCard( host,
				"CARD_KEY_CLOUD_MARKUP" );

		RibbonManager.getInstance().setDrawMode( host, 10 );

		getSheetManager( host ).setViewMode( ViewMode.cloud_mode );

		taskHighlightMode( host, Boolean.valueOf( false ) );
	}// ------------------


	private static void taskToolsNotes( final String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskTOOLS_NOTES() - invoked." );
		}

		final String noteHost = new String( host );
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {

			}// ------------------


			@Override
			protected void runInAwt() throws RuntimeException {

				// Calls viewNote with a null note. The panels are disabled, the notes card shown
				// and draw mode 6 set, all inside runInAwt.
				getSheetManager( noteHost ).viewNote( (FtNoteBean) null, noteHost );

				doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, noteHost, new Boolean( false ) );

				RibbonManager.getInstance().showCard( noteHost, "CARD_KEY_NOTES" );

				RibbonManager.getInstance().setDrawMode( noteHost, 6 );
			}// ------------------
		}.execute();

	}// ------------------

	private static void taskNoteView( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_VIEW() host:" + host );
		}

		SheetBeanWrapper sheet = null;
		FtNoteBean note = ((FtNoteBean) parameter);
		// With no host, the note's sheet is looked up and its set type names the viewer. That
		// sheet is then loaded with the note and the visor closed.
		if (host == null) {
			sheet = ProjectFacade.getSingleSheet( (int) note.getIdSheet() );
			host = ProjectFacade.getSetTypeName( sheet );
		}

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );

		// The panels are disabled before this point, with the resolved host. With a host given,
		// the note opens on that host's current sheet.
		if (sheet == null) {
			getSheetManager( host ).viewNote( note, host );
		}
		else {
			getSheetManager( host ).loadSheetAndView( sheet, note, null, null );
			mainFrame.hideVisor();
		}

	}// ------------------


	private static void taskNoteCancel( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_CANCEL() - invoked." );
		}
		// Hides the note, then sets the zoom-box cursor to match whether the zoom box is still
		// active, before the key view and panels return.
		getSheetManager( host ).hideBookmark();

		getSheetManager( host ).setZoomBoxCursor(
				getSheetManager( host ).isZoomBoxActive() );

		RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );

		// Enable the nav panel
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );

	}// ------------------


	private static void taskSheetViewSwitchGrid( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskSHEET_VIEW_SWITCH_GRID() - invoked." );
		}

		String destinationHost = host;
		// documentsIndex marks both ribbon toggles selected and shows the documents overview. The
		// other hosts show their grid card and overview, and an unknown host gets the grid card
		// without any overview.
		if (destinationHost.equals( "documentsIndex" )) {
			RibbonManager.getInstance().setSheetViewSelected( true ); // turn on sheet view
			RibbonManager.getInstance().setGridViewSelected( true );
			showDocumentsOverview();
		}
		else {
			RibbonManager.getInstance().showCard( host, "CARD_GRID_VIEW" );
			if (destinationHost.equals( "designGrid" )) {
				showDesignGridOverview();
			}
			else if (destinationHost.equals( "designIndex" )) {
				showDesignIndexOverview();
			}
			else if (destinationHost.equals( "shopGrid" )) {
				showShopGridOverview();
			}
			else if (destinationHost.equals( "shopIndex" )) {
				showShopIndexOverview();
			}
		}
	}// ------------------


	private static void taskGridViewSwitchSheet( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskGRID_VIEW_SWITCH_SHEET() - invoked. host: " + host );
		}

		// only switches when a sheet or document is already loaded for the host
		String destinationHost = host;
		// A sheet host relaunches its viewer, which selects its card and updates the status bar,
		// then shows the key view card. An unknown host does nothing.
		if (destinationHost.equals( "documentsIndex" )) {
			if (mainFrame.getDocumentsViewer().getCurrentDocument() != null) {
				showSingleDocument();
			}
		}
		else if (destinationHost.equals( "designGrid" )) {
			if (mainFrame.getDesignGridViewer().getSheetManager().getCurrentSheet() != null) {
				launchDesignGrid();
				RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
			}
		}
		else if (destinationHost.equals( "designIndex" )) {
			if (mainFrame.getDesignIndexViewer().getSheetManager().getCurrentSheet() != null) {
				launchDesignIndex();
				RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
			}
		}
		else if (destinationHost.equals( "shopGrid" )) {
			if (mainFrame.getShopGridViewer().getSheetManager().getCurrentSheet() != null) {
				launchShopGrid();
				RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
			}
		}
		else if (destinationHost.equals( "shopIndex" )) {
			if (mainFrame.getShopIndexViewer().getSheetManager().getCurrentSheet() != null) {
				launchShopIndex();
				RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
			}
		}
	}// ------------------


	private static void taskRevSwitchSheet( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskREV_SWITCH_SHEET() - invoked." );
		}

		// Reloads the sheet, enables the panels, restores the key view card and then runs
		// DisplayUpdater.
		getSheetManager( host ).reloadSheet();
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( (true) ) );

		// Icon state
		RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );

		DisplayUpdater.update();

	}// ------------------


	private static void taskNoteDraw( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_DRAW() - invoked." );
		}
		// Icon state
		RibbonManager.getInstance().setNoteDrawSelected( host, true );
		// Note drawing and note text are opposites: draw sets both ribbon states to true and text
		// sets both to false before the sheet manager changes input mode.
		RibbonManager.getInstance().setNoteDrawRadio( host, true );
		getSheetManager( host ).startNoteDrawing();
	}// ------------------


	private static void taskNoteText( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_TEXT() - invoked." );
		}

		// Icon state
		RibbonManager.getInstance().setNoteDrawSelected( host, false );
		RibbonManager.getInstance().setNoteDrawRadio( host, false );
		getSheetManager( host ).startNoteText();
	}// ------------------


	private static void taskNoteClear( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_CLEAR() - invoked." );
		}
		// The note is cleared only when showConfirm returns 0. Any other answer leaves it as it
		// was.
		int response = MessageDialogs.showConfirm(
				"This will reset all drawings in this note.  This may erase previously saved work.\n\nDo you wish to continue?",
				"Please confirm", 0 );
		if (response != 0) {
			return;
		}
		getSheetManager( host ).clearNote();
	}// ------------------


	private static void taskNoteUndo( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_UNDO() - invoked." );
		}
		getSheetManager( host ).undoNote();
	}// ------------------

	private static void taskNoteHelp( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskNOTE_HELP() - invoked." );
		}
	}// ------------------


	private static void taskZoomIn( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskZOOM_IN() - invoked." );
		}
		getSheetManager( host ).zoomStep( true );
	}// ------------------


	private static void taskZoomOut( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskZOOM_OUT() - invoked." );
		}
		getSheetManager( host ).zoomStep( false );
	}// ------------------


	private static void taskZoomWindowStart( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskZOOM_WINDOW() - invoked." );
		}
		// Each call flips the zoom-box flag and sets the cursor to the new value. Inactive becomes
		// active with the zoom cursor, and active becomes inactive without it. Interaction is
		// enabled and startZoomBox is called in both directions.
		getSheetManager( host ).setInteractive( true );
		getSheetManager( host ).setZoomBoxActive(
				!getSheetManager( host ).isZoomBoxActive() );
		// toggle state icon
		getSheetManager( host ).setZoomBoxCursor(
				getSheetManager( host ).isZoomBoxActive() );

		// take control of clicking
		getSheetManager( host ).startZoomBox();
	}// ------------------


	private static void taskZoomWindowEnd( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskZOOM_WINDOW() - invoked." );
		}
	}// ------------------


	private static void taskZoomPage( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskZOOM_PAGE() - invoked." );
		}
		getSheetManager( host ).zoomFitSheet();
	}// ------------------


	private static void taskZoomFull( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskZOOM_FULL() - invoked." );
		}
		getSheetManager( host ).zoomFitWithMargin();
	}// ------------------

	private static void taskMarkupViewGroup( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_VIEW_GROUP() - invoked." );
		}

		// The toolbar shows only the group button. All drawing controls are hidden before the
		// markups are displayed again.
		ToolbarOptions opts = new ToolbarOptions();
		opts.setShowPen( false );
		opts.setShowGroup( true );
		opts.setShowText( false );
		opts.setShowWidth( false );
		opts.setShowColor( false );
		opts.setShowUndo( false );
		opts.setShowClear( false );
		RibbonManager.getInstance().applyMarkupOptions( host, opts );

		getSheetManager( host ).redisplayMarkups();
	}// ------------------


	private static void taskMarkupExit( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_EXIT() - invoked." );
		}
		// Returns to the default mode and sets the cursor to the zoom-box state. It shows the key
		// view, selects the saved markup rows again and enables the panels. Nothing is saved here,
		// unlike taskMarkupSave.
		getSheetManager( host ).chooseDefaultMode( false );

		getSheetManager( host ).setZoomBoxCursor(
				getSheetManager( host ).isZoomBoxActive() );

		RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
		getSheetManager( host ).reloadMarkupList( selectedMarkupIndices );
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
	}// ------------------


	private static void taskMarkupEditCloud( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_EDIT_CLOUD - invoked." );
		}

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );

		ToolbarOptions opts = new ToolbarOptions();
		opts.setShowPen( false );
		opts.setShowGroup( false );
		opts.setShowText( false );
		opts.setShowCloud( true );
		opts.setShowWidth( false );
		opts.setShowColor( false );
		opts.setShowUndo( true );
		opts.setShowClear( true );
		RibbonManager.getInstance().applyCloudOptions( host, opts );

		// Cloud editing passes true as the first chooseMode argument. taskMarkupEdit passes false
		// with the same remaining arguments.
		getSheetManager( host ).chooseMode( Boolean.valueOf( true ), true, true );
	}// ------------------

	private static void taskMarkupEdit( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_EDIT() - invoked." );
		}

		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );

		ToolbarOptions opts = new ToolbarOptions();
		opts.setShowPen( false );
		opts.setShowGroup( false );
		opts.setShowText( false );
		opts.setShowWidth( true );
		opts.setShowColor( true );
		opts.setShowUndo( true );
		opts.setShowClear( true );
		RibbonManager.getInstance().applyMarkupOptions( host, opts );

		// Shows the same toolbar as taskToolsMarkup, but keeps the current selection rows, since
		// this task does not update selectedMarkupIndices.
		getSheetManager( host ).chooseMode( Boolean.valueOf( false ), true, true );
	}// ------------------


	private static void taskMarkupClear( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_CLEAR() - invoked." );
		}
		// The view is cleared only when showConfirm returns 0. The cloud clear and redraw tasks
		// use the same confirmation rule.
		int response = MessageDialogs.showConfirm(
				"This will reset all drawings in this markup.  This may erase previously saved work.\n\nDo you wish to continue?",
				"Please confirm", 0 );
		if (response != 0) {
			return;
		}

		getSheetManager( host ).getCurrentView().clear();

	}// ------------------


	private static void taskMarkupUndo( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_UNDO() - invoked." );
		}

		getSheetManager( host ).getCurrentView().undo();
	}// ------------------


	private static void taskMarkupSave( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.task MARKUP_SAVE() - invoked." );
		}

		// Only a successful save reloads the markup list with the saved rows, restores the key
		// view and enables the panels. doUIAction resumes the tool panel either way.
		boolean saved = getSheetManager( host ).saveMarkup();

		if (saved) {
			getSheetManager( host ).reloadMarkupList( selectedMarkupIndices );
			RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
			doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
		}

	}// ------------------


	private static void taskMarkupCancel( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_CANCEL() - invoked." );
		}

		// Only reloads the markup list with the saved rows. The mode, card and panels are left
		// unchanged here.
		getSheetManager( host ).reloadMarkupList( selectedMarkupIndices );
	}// ------------------

	/**
	 * Fast Menu cancel markup button from nav; similar functionality to exit button
	 */
	private static void taskMarkupMenuCancel( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_MENU_CANCEL() - invoked." );
		}
		// Same as taskMarkupExit, except the saved rows go to applySelectedLayers instead of
		// reloadMarkupList.
		getSheetManager( host ).chooseDefaultMode( false );

		getSheetManager( host ).setZoomBoxCursor(
				getSheetManager( host ).isZoomBoxActive() );

		RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
		getSheetManager( host ).applySelectedLayers( selectedMarkupIndices );
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
	}// ------------------

	/**
	 * Fast Menu cancel cloud button from nav; similar functionality to exit button
	 */
	private static void taskCloudCancel( String host, Object parameter ) {

		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_CANCEL() - invoked." );
		}
		// Same as taskMarkupMenuCancel but without the zoom-box cursor step.
		getSheetManager( host ).chooseDefaultMode( false );
		RibbonManager.getInstance().showCard( host, "CARD_KEY_VIEW" );
		getSheetManager( host ).applySelectedLayers( selectedMarkupIndices );
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( true ) );
	}// ------------------


	private static void taskCloudUndo( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_UNDO() - invoked." );
		}

		getSheetManager( host ).getCurrentView().undo();
	}// ------------------


	private static void taskCloudClear( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_CLEAR() - invoked." );
		}

		int response = MessageDialogs.showConfirm(
				"This will reset all drawings in this markup.  This may erase previously saved work.\n\nDo you wish to continue?",
				"Please confirm", 0 );
		if (response != 0) {
			return;
		}

		getSheetManager( host ).getCurrentView().clear();
	}// ------------------


	private static void taskCloudRedraw( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_REDRAW() - invoked." );
		}

		// After confirmation, the draw mode is set back to the value taskCloudDrawMode uses, then
		// the view is redrawn.
		int response = MessageDialogs.showConfirm(
				"This will reset all drawings in this markup but keep the text message.  It may erase previously saved work.\n\nDo you wish to continue?",
				"Please confirm", 0 );

		if (response != 0) {
			return;
		}

		taskCloudDrawMode( host, parameter );
		getSheetManager( host ).getCurrentView().redraw();
	}// ------------------


	private static void taskCloudTextMode( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_TEXT_MODE() - invoked." );
		}
		// Text mode sets draw mode 9, and taskCloudDrawMode sets 10.
		RibbonManager.getInstance().setDrawMode( host, 9 );
	}// ------------------


	private static void taskCloudDrawMode( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskCLOUD_DRAW_MODE - invoked." );
		}
		RibbonManager.getInstance().setDrawMode( host, 10 );
	}// ------------------


	private static void taskMarkupViewSingle( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_VIEW_SINGLE - invoked." );
		}
		// projectNavigationPanel must exist. The panels are disabled before the host is resolved,
		// so with no host this call gets null. taskUpdatePropertiesPanelActivation ignores the
		// host.
		projectNavigationPanel.setModeFastlink( false );
		doUIAction( ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean( false ) );

		SheetBeanWrapper sheet = null;
		FtMarkupBean markup = ((FtMarkupBean) parameter);
		// parameter must be an FtMarkupBean. With no host, the markup's sheet is looked up and its
		// set type picks the viewer.
		if (host == null) {
			sheet = ProjectFacade.getSingleSheet( (int) markup.getIdSheet() );
			host = ProjectFacade.getSetTypeName( sheet );

			if (log.isInfoEnabled()) {
				log.info( "FastCatController.taskMARKUP_VIEW_SINGLE() -\n\n\n\n" + " host = [" + host +
						"] " + "\n\n\n\n" );
			}
		}

		// The selected rows are saved before the markup is shown, so a later exit, save or cancel
		// can select them again.
		selectedMarkupIndices = getSheetManager( host ).getSheetInfoPanels().getSelectedMarkupIndices();

		for (int number : selectedMarkupIndices) {
			if (log.isInfoEnabled()) {
				log.info( "FastCatController.taskMARKUP_VIEW_SINGLE - index =  [" + number + "]" );
			}
		}

		// Without a looked-up sheet the markup is shown on the current sheet. Otherwise the visor
		// closes and the sheet loads with the markup.
		if (sheet == null)
			getSheetManager( host ).viewMarkup( markup );
		else {
			mainFrame.hideVisor();
			getSheetManager( host ).loadSheetAndView( sheet, null, null, markup );
		}
	}// ------------------


	private static void taskMarkupViewMultiple( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_VIEW_MULTIPLE() - invoked by host:" + host );
		}
		ArrayList markups = (ArrayList) parameter;
		// false asks for the given markups only. taskMarkupViewAll passes true for the same call.
		getSheetManager( host ).viewMarkups( markups, false );
	}// ------------------


	private static void taskMarkupViewAll( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_VIEW_ALL() - invoked by host:" + host );
		}
		ArrayList markups = (ArrayList) parameter;
		getSheetManager( host ).viewMarkups( markups, true );
	}// ------------------


	private static void taskMarkupHelp( String host, Object parameter ) {
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskMARKUP_HELP() - invoked." );
		}

	}// ------------------


	private static void taskUpdatePropertiesPanelActivation( String host, Object parameter ) {
		// the host is not used, the activation applies to all viewers
		if (log.isInfoEnabled()) {
			log.info( "FastCatController.taskUPDATE_PROPERTIES_PANEL_ACTIVATION - invoked. Host: " + host );
		}

		// A Boolean switches both the properties panel and the navigation panel of all four sheet
		// viewers together. Any other value is only logged.
		if (parameter instanceof Boolean) {
			mainFrame.getDesignIndexViewer()
					.setPropertiesPanelEnabled( ((Boolean) parameter).booleanValue() );
			mainFrame.getDesignGridViewer()
					.setPropertiesPanelEnabled( (Boolean) parameter );

			mainFrame.getShopGridViewer()
					.setPropertiesPanelEnabled( (Boolean) parameter );

			mainFrame.getShopIndexViewer()
					.setPropertiesPanelEnabled( (Boolean) parameter );

			mainFrame.getDesignGridViewer()
					.setNavigationPanelEnabled( (Boolean) parameter );

			mainFrame.getDesignIndexViewer()
					.setNavigationPanelEnabled( (Boolean) parameter );

			mainFrame.getShopIndexViewer()
					.setNavigationPanelEnabled( (Boolean) parameter );

			mainFrame.getShopGridViewer()
					.setNavigationPanelEnabled( (Boolean) parameter );
		}
		else {
			if (log.isInfoEnabled()) {
				log.error( "FastCatController.taskUPDATE_PROPERTIES_PANEL_ACTIVATION - parameter not instance of Boolean!" );
			}
		}

	}// ------------------

	public static boolean isAvailable() {
		return true;
	}// ------------------


	public static void suspendUpdates() {}// ------------------


	public static MainFrame getMainFrame() {
		return mainFrame;
	}// ------------------

	public static void updateSyncProgress() {
	}// ------------------

	public static boolean isSyncDisabled() {
		return syncDisabled;
	}// ------------------

	public static boolean isShowMarkup() {
		return showMarkup;
	}// ------------------

	public static void setShowMarkup( boolean showMarkup ) {
		FastCatController.showMarkup = showMarkup;
	}// ------------------

	public static void setPanelEnabled( boolean panelEnabled ) {
		FastCatController.panelEnabled = panelEnabled;
	}// ------------------


	public static boolean isPanelEnabled() {
		return panelEnabled;
	}// ------------------

	/**
	 * Informs the user about a pending crash report if there is one and shuts the system down.
	 */
	public static void restartAfterCrash() {

		// The restart message appears only when a crash report exists. Shutdown runs either way
		// through SYSTEM_SHUTDOWN, which first saves the documents viewer state.
		if (SupportTools.hasCrashReport()) {
			MessageDialogs.showMessage( "Please restart Seldazo.\n\nDuring startup, a crash report will be submitted.",
					"Seldazo Will Now Restart", -1 );
		}
		doUIAction( ClientAction.SYSTEM_SHUTDOWN, null, null );
	}// ------------------

	public static boolean isPendingFlag() {
		return pendingFlag;
	}// ------------------


	public static void setPendingFlag( boolean pendingFlag ) {
		FastCatController.pendingFlag = pendingFlag;
	}// ------------------


	public static int[] getSelectedMarkupIndices() {
		return selectedMarkupIndices;
	}// ------------------


	public static void setSelectedMarkupIndices( int selectedMarkupIndices[] ) {
		FastCatController.selectedMarkupIndices = selectedMarkupIndices;
	}// ------------------


	public static boolean isMarkupActive() {
		return false;
	}// ------------------


	public static void setMarkupEditing( boolean markupEditing ) {
		FastCatController.markupEditing = markupEditing;
	}// ------------------

	public static boolean isMarkupLocked() {
		return markupLocked;
	}// ------------------


	public static void setMarkupLocked( boolean locked ) {
		FastCatController.markupLocked = locked;
	}// ------------------


	public static boolean isRendering() {
		return rendering;
	}// ------------------


	public static void setRendering( boolean rendering ) {
		FastCatController.rendering = rendering;
	}// ------------------


	public static boolean isPrintPreview() {
		return printPreview;
	}// ------------------


	public static void setPrintPreview( boolean printPreview ) {
		FastCatController.printPreview = printPreview;
	}// ------------------


	public static boolean isCloudMode() {
		return cloudMode;
	}// ------------------


	public static void setCloudMode( boolean cloudMode ) {
		FastCatController.cloudMode = cloudMode;
	}// ------------------

	private static boolean documentsLoading;

	public static boolean isDocumentsLoading() {
		return documentsLoading;
	}// ------------------


	public static void setDocumentsLoading( boolean documentsLoading ) {
		FastCatController.documentsLoading = documentsLoading;
	}// ------------------

	public static Level getLogLevel() {
		// Falls back to WARN on first use when no level was set, and keeps that value after that.
		if (logLevel == null) {
			logLevel = Level.WARN;
		}

		return logLevel;
	}// ------------------


	public static void setLogLevel( Level level ) {
		logLevel = level;
	}// ------------------

	public static boolean isSheetLoaded() {
		return sheetLoaded;
	}// ------------------


	public static void setSheetLoaded( boolean sheetLoaded ) {
		FastCatController.sheetLoaded = sheetLoaded;
	}// ------------------


	public static MarkupSettings getMarkupSettings() {
		// Creates the shared settings lazily. Every markup task reads and changes this one
		// instance.
		if (markupSettings == null) {
			markupSettings = new MarkupSettings();
		}
		return markupSettings;
	}// ------------------


	public static void setMarkupSettings( MarkupSettings mSettings ) {
		markupSettings = mSettings;
	}// ------------------


	public static boolean isPenMode() {
		return FastCatController.getMarkupSettings()
				.getAlpha() == "D8";
	}// ------------------

	public static String getStatusHost() {
		return statusHost;
	}// ------------------


	public static void setStatusHost( String statusHost ) {
		FastCatController.statusHost = statusHost;
	}// ------------------

	/** Called when a view has finished changing its zoom (or cursor, or selected markup): repaints the viewers. */
	public static void onZoomDone() {
		repaintViewers();
	}// ------------------


	/**
	 * A thumbnail was pressed: the busy message names its sheet until the sheet shows in its viewer (the thumbnail
	 * itself stays in its overview).
	 */
	public static void showOverlay( java.awt.Component panel ) {
		// A ThumbnailPanel supplies its document name, so "A-101" gives "Loading A-101...". Any
		// other component gives "Loading the sheet...".
		String name = panel instanceof com.seldazo.client.ui.widgets.ThumbnailPanel
				? ((com.seldazo.client.ui.widgets.ThumbnailPanel) panel).getDocumentName() : "the sheet";
		mainFrame.showBusyMessage( "Loading " + name + "...", false );
	}// ------------------

	/** Takes the report of an earlier sync or scan (the visor) off the screen before a new sync starts. */
	public static void clearSyncViews() {
		// Posted with invokeLater so callers off the event thread can use it. The visor hides in a
		// later event.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				mainFrame.hideVisor();
			}
		} );
	}// ------------------

}
