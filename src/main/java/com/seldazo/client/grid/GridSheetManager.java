package com.seldazo.client.grid;

import com.seldazo.client.model.toolbar.MarkupToolState;
import com.seldazo.client.core.view.ViewFactory;
import com.seldazo.client.core.view.ViewType;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.controller.FeatureGate;
import com.seldazo.client.launch.FastCatProperties;
import com.seldazo.client.ui.nav.classifier.ClassifierHost;
import com.seldazo.client.ui.SheetLayers;
import com.seldazo.client.ui.panels.NameDialog;
import com.seldazo.client.ui.panels.SheetInformationPanels;
import com.seldazo.client.ui.widgets.FastCatTabbedPane;
import com.seldazo.client.ui.widgets.GridViewport;
import com.seldazo.client.ui.widgets.LayerIcon;
import com.seldazo.client.ui.MainFrame;
import com.seldazo.client.ui.widgets.notes.NoteFrame;
import com.seldazo.client.ui.widgets.notes.NoteFrameFactory;
import com.seldazo.client.ui.widgets.imageview.ImageView;
import com.seldazo.client.ui.widgets.imageview.SheetView;
import com.seldazo.client.ui.widgets.imageview.ViewMode;
import com.seldazo.client.ui.widgets.panels.SnapshotEditDialog;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.util.NameGenerator;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtNoteRevBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.wrappers.AsBuiltLayerBeanWrapper;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.ui.capture.ImageCapture;
import com.seldazo.common.ui.widgets.canvas.CanvasAction;
import com.seldazo.common.ui.widgets.canvas.LineEncoder;
import com.seldazo.common.ui.widgets.canvas.interaction.InteractionManager;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.resources.images.ImageManager;
import com.seldazo.client.ui.widgets.MessageDialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GridSheetManager extends JPanel implements SheetManager {

	private static Logger logger = Logger.getLogger(GridSheetManager.class);

	private static final String SNAPSHOTS_TITLE = "Snapshots";
	
	/**
	 * Reported through isSheetLoaded. The locality checks clear it when a sheet cannot be opened,
	 * and only markSheetLoaded or setSheetLoadedFlag set it again.
	 */
	private boolean sheetLoaded;

	/**
	 * The seven sheet panes are fixed objects, but the role each one plays (current, previous,
	 * next, up, down, forward or back) changes as keyAliases is rotated, so these field names only
	 * match their role until the first move.
	 */
	private JScrollPane scrollCurrent;

	private JScrollPane scrollPrev;

	private JScrollPane scrollNext;

	private JScrollPane scrollUp;

	private JScrollPane scrollDown;

	private JScrollPane scrollFwd;

	private JScrollPane scrollBack;
	
	/**
	 * Used only while a revision is displayed; whenever revisionView is non-null, the sizing,
	 * scrolling, zoom and capture code reads this pane instead of the current sheet pane.
	 */
	private JScrollPane scrollRevisions;

	/**
	 * Shown under EMPTY_KEY; it paints a captured still of the visible pane while panes are
	 * swapped or rescaled, so the user does not see half-built views.
	 */
	private ImagePanel imagePanel;

	/**
	 * Maps card name to pane and is fixed after construction; it is always indexed with a card
	 * name taken from keyAliases, never with a role key directly.
	 */
	private HashMap<String, JScrollPane> scrollPanesByKey;

	/**
	 * Maps role to card name, for example TEMPKEY_CURRENT to KEY_ONE at start. The move methods
	 * swap three of its values at a time, so a preloaded pane becomes the current one without any
	 * component being re-added.
	 */
	private HashMap<String, String> keyAliases;

	/**
	 * Role keys, used only as keys of keyAliases.
	 */
	private static final String CURRENT_TEMP_KEY = "TEMPKEY_CURRENT";

	private static final String FWD_TEMP_KEY = "TEMPKEY_FWD";

	private static final String BACK_TEMP_KEY = "TEMPKEY_BACK";

	private static final String PREV_TEMP_KEY = "TEMPKEY_PREV";

	private static final String NEXT_TEMP_KEY = "TEMPKEY_NEXT";

	private static final String UP_TEMP_KEY = "TEMPKEY_UP";

	private static final String DOWN_TEMP_KEY = "TEMPKEY_DOWN";
	
	/**
	 * Card names for the CardLayout; each of ONE to SEVEN is also the key of one scroll pane in
	 * scrollPanesByKey.
	 */
	private static final String EMPTY_KEY = "KEY_EMPTY";

	private static final String ONE_KEY = "KEY_ONE";

	private static final String TWO_KEY = "KEY_TWO";

	private static final String THREE_KEY = "KEY_THREE";

	private static final String FOUR_KEY = "KEY_FOUR";

	private static final String FIVE_KEY = "KEY_FIVE";

	private static final String SIX_KEY = "KEY_SIX";

	private static final String SEVEN_KEY = "KEY_SEVEN";

	/**
	 * Card of the revision pane; it is never part of the alias rotation.
	 */
	private static final String REVISIONS_KEY = "KEY_REVISIONS";

	// --------------------------------------- navigation keys --------------------------------------
	
	private static final String CURRENT_NAV_KEY = "CURRENT";
	
	/**
	 * Keys of navigationKeys; each entry holds the "x:y:z" key of the sheet found in that
	 * direction by the last createBackgroundLoadTasks call.
	 */
	private static final String UP_NAV_KEY = "UP";
	
	private static final String DOWN_NAV_KEY = "DOWN";

	private static final String NEXT_NAV_KEY = "NEXT";

	private static final String PREV_NAV_KEY = "PREV";

	private static final String FWD_NAV_KEY = "FWD";

	private static final String BACK_NAV_KEY = "BACK";
	
	/**
	 * Entries are overwritten on each search but never removed, so a direction in which nothing
	 * was found keeps the key stored by an earlier search; navigationLoaded tells which entries
	 * belong to the latest search.
	 */
	private HashMap<String, String> navigationKeys;
	
	/**
	 * Sheet shown in the current pane. Many methods cast its view to ImageView or JDesktopPane and
	 * dereference it without a check, so it must be set before they run.
	 */
	private SheetBeanWrapper currentSheet;
	
	/**
	 * Revision being viewed. viewSheetRevision sets it together with revisionView, and
	 * clearCurrentRevision clears both.
	 */
	private FtDrawingRevBean currentRevision;

	/**
	 * When non-null, this view takes precedence over the current sheet's view in getCurrentView,
	 * getScrollPane, getViewport and every zoom and scroll helper.
	 */
	private SheetView revisionView;

	private CardLayout cardLayout;
	
	/**
	 * Note frame placed on the current pane's desktop. The expand, collapse, refresh, hide and
	 * restore delegates dereference it, so a frame must have been created first.
	 */
	private NoteFrame bookmarkFrame;

	/**
	 * Note being viewed or created; null means a new note in viewNote.
	 */
	private FtNoteBean currentNote;
	
	/**
	 * Six flags in the order forward, back, up, down, next, previous. A flag is true when the
	 * search in that direction found a sheet.
	 */
	private boolean[] navigationLoaded;

	/**
	 * Load tasks in the same six slots as navigationLoaded; a slot stays null when nothing was
	 * found in that direction.
	 */
	private BackgroundTask[] backgroundTasks;

	private ArrayList<AsBuiltLayerBeanWrapper> asBuiltLayers;
	
	/**
	 * Snapshot dialog built by buildSnapshotFrame or createSnapshotForCurrentSheet and shown
	 * through the main frame; saveSnapshot reads its snapshot when none is passed in.
	 */
	private SnapshotEditDialog snapshotPanel;

	/**
	 * Scroll target computed by determineCenterPoint; zoomAndScrollSheet uses it and then clears
	 * it.
	 */
	private Point centerPoint;

	/**
	 * Set to the origin by the fit methods; zoomFitSheet scrolls there once the fit is done.
	 */
	private Point fitViewPoint;

	/**
	 * Last fit factor; it is read only for logging in buildLayerIcons.
	 */
	private Float lastKnownScale;

	/**
	 * Stays null until the first buildLayerIcons call; removeLayerIcons does nothing before then.
	 */
	private ArrayList<LayerIcon> layerIcons;

	/**
	 * Whether the zoom-box tool is on; used to restore the viewport cursor after saves.
	 */
	private boolean zoomBoxActive;
	
	private boolean interactive = false;

	/**
	 * Markup being viewed or edited. When it is set, saveMarkupLayer writes a new revision of it
	 * instead of asking for a name. Any switch to view-only mode through applyViewMode clears it.
	 */
	private FtMarkupBean currentMarkup;

	/**
	 * Zoom to apply after a load; the value -100 means fit the sheet instead, as checked in
	 * loadSelectedSheetWrapper.
	 */
	private float pendingZoom;
	
	/**
	 * View position to restore after a load or a revision switch, already shifted by
	 * calculateNewViewPoint.
	 */
	private Point pendingScroll;

	/**
	 * Info panels for this host; their markup selection decides which markups are drawn after each
	 * save.
	 */
	private SheetInformationPanels sheetInfoPanels;

	private JPanel cardPanel;

	/**
	 * Markups last passed to viewMarkups. redisplayMarkups shows them again, and the ribbon tool
	 * states only check whether it is non-null.
	 */
	private ArrayList<FtMarkupBean> markupList;

	private ArrayList<FtFastLinkBean> fastLinkList;

	private ArrayList<String> selectedLayerNames;

	/**
	 * Receives the selected layer names, the sheet classifier and the classifier index after each
	 * load or move.
	 */
	private ClassifierHost classifierHost;

	private int classifierIndex;

	/**
	 * True from the moment a snapshot save task is started until its background half finishes.
	 */
	private boolean snapshotDirty = false;

	private boolean fastLinkDirty = false;

	/**
	 * Host name. "designGrid" and "shopGrid" choose which sheet layer and grid screen are used;
	 * for any other name those steps are skipped.
	 */
	private String host;

	/**
	 * Pin colour chosen for the next FastLink. It picks the cursor in fastlink mode and the type
	 * recoding in saveFastLinkToSheet, and it is cleared when the manager leaves interactive mode.
	 */
	private Integer fastLinkColor;
	
	/**
	 * Selection passed to the info panels after a markup save; when a selection exists, the index
	 * of a newly created markup is appended.
	 */
	protected int[] selectedMarkupIndexes;
	
	/**
	 * Dead-centre point of the sheet or revision shown before a switch; together with the new one
	 * it drives calculateNewViewPoint.
	 */
	private Point previousDeadCenter;
	
	private boolean hasPendingScroll;

	/**
	 * Scroll position held over while a revision is shown. The next loadSelectedSheetWrapper uses
	 * it in place of the computed scroll and then clears it.
	 */
	private Point savedViewPoint;

	/**
	 * Fit factor cached by getZoomFit; 0 means not yet computed. Only loadCurrentSheet resets it.
	 */
	float cachedZoomFit = 0;

	/**
	 * One-shot flag set by setSkipViewSave. The next loadSelectedSheetWrapper then starts at fit
	 * zoom instead of carrying over the old zoom and position, and clears the flag.
	 */
	private boolean skipViewSave;
	
	private String lastKey;
	
	private int statusCode;

	private String lastSheetKey;


	public GridSheetManager(ClassifierHost classifierHost, String name) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager -- Constructor - invoked.  Host: " + name);
		}

		this.classifierHost = classifierHost;
		this.host = name;
		
		// The info panels are created once per host; loadSelectedSheetWrapper places them into the
		// main frame's tabs on every load.
		sheetInfoPanels = new SheetInformationPanels(getHost());

		cardLayout = new CardLayout();

		cardPanel = new JPanel(cardLayout);

		imagePanel = new ImagePanel();
		imagePanel.setBackground(new Color(107, 117, 122));
		
		// Each pane gets a GridViewport that holds this manager; applyViewMode casts the current
		// viewport back to GridViewport to switch drawing on and off.
		scrollCurrent = MainFrame.createScrollPane(false);
		scrollCurrent.setViewport(new GridViewport(this));

		scrollPrev = MainFrame.createScrollPane(false);
		scrollPrev.setViewport(new GridViewport(this));

		scrollNext = MainFrame.createScrollPane(false);
		scrollNext.setViewport(new GridViewport(this));

		scrollUp = MainFrame.createScrollPane(false);
		scrollUp.setViewport(new GridViewport(this));

		scrollDown = MainFrame.createScrollPane(false);
		scrollDown.setViewport(new GridViewport(this));

		scrollFwd = MainFrame.createScrollPane(false);
		scrollFwd.setViewport(new GridViewport(this));

		scrollBack = MainFrame.createScrollPane(false);
		scrollBack.setViewport(new GridViewport(this));

		scrollRevisions = MainFrame.createScrollPane(false);
		scrollRevisions.setViewport(new GridViewport(this));

		// Card names map to panes once and for all here; only keyAliases changes later.
		scrollPanesByKey = new HashMap<String, JScrollPane>(6);
		scrollPanesByKey.put(ONE_KEY, scrollCurrent);
		scrollPanesByKey.put(TWO_KEY, scrollPrev);
		scrollPanesByKey.put(THREE_KEY, scrollNext);
		scrollPanesByKey.put(FOUR_KEY, scrollUp);
		scrollPanesByKey.put(FIVE_KEY, scrollDown);
		scrollPanesByKey.put(SIX_KEY, scrollFwd);
		scrollPanesByKey.put(SEVEN_KEY, scrollBack);
		scrollPanesByKey.put(REVISIONS_KEY, scrollRevisions);

		// Each role starts on its own card: CURRENT on KEY_ONE, PREV on KEY_TWO, NEXT on
		// KEY_THREE, UP on KEY_FOUR, DOWN on KEY_FIVE, FWD on KEY_SIX and BACK on KEY_SEVEN. The
		// revision card has no alias.
		keyAliases = new HashMap<String, String>(6);
		keyAliases.put(CURRENT_TEMP_KEY, ONE_KEY);
		keyAliases.put(PREV_TEMP_KEY, TWO_KEY);
		keyAliases.put(NEXT_TEMP_KEY, THREE_KEY);
		keyAliases.put(UP_TEMP_KEY, FOUR_KEY);
		keyAliases.put(DOWN_TEMP_KEY, FIVE_KEY);
		keyAliases.put(FWD_TEMP_KEY, SIX_KEY);
		keyAliases.put(BACK_TEMP_KEY, SEVEN_KEY);

		// This card is added first, and CardLayout shows its first card until another is chosen,
		// so the still-image card is what appears before any sheet loads.
		cardPanel.add(imagePanel, EMPTY_KEY);

		// Each pane is wrapped in its own BorderLayout panel so it fills its card.
		JPanel sc = new JPanel(new BorderLayout());
		sc.add(scrollCurrent, BorderLayout.CENTER);
		cardPanel.add(sc, ONE_KEY);

		JPanel sp = new JPanel(new BorderLayout());
		sp.add(scrollPrev, BorderLayout.CENTER);
		cardPanel.add(sp, TWO_KEY);

		JPanel sn = new JPanel(new BorderLayout());
		sn.add(scrollNext, BorderLayout.CENTER);
		cardPanel.add(sn, THREE_KEY);

		JPanel su = new JPanel(new BorderLayout());
		su.add(scrollUp, BorderLayout.CENTER);
		cardPanel.add(su, FOUR_KEY);

		JPanel sd = new JPanel(new BorderLayout());
		sd.add(scrollDown, BorderLayout.CENTER);
		cardPanel.add(sd, FIVE_KEY);

		JPanel sf = new JPanel(new BorderLayout());
		sf.add(scrollFwd, BorderLayout.CENTER);
		cardPanel.add(sf, SIX_KEY);

		JPanel sb = new JPanel(new BorderLayout());
		sb.add(scrollBack, BorderLayout.CENTER);
		cardPanel.add(sb, SEVEN_KEY);
		
		JPanel rev = new JPanel(new BorderLayout());
		rev.add(scrollRevisions, BorderLayout.CENTER);
		cardPanel.add(rev, REVISIONS_KEY);

		JPanel emptyPanel = new JPanel();
		cardPanel.add(emptyPanel, "empty");
		
		// Filled by createBackgroundLoadTasks; it stays empty until a sheet with grid z above 0 is
		// loaded.
		navigationKeys = new HashMap<String, String>();
		
		setLayout(new BorderLayout());
		add(cardPanel, BorderLayout.CENTER);
	}

	private void loadCurrentSheet() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetLoad() - invoked:" + currentSheet);
		}
		// Resetting the cache makes the next getZoomFit call measure the new sheet's image rather
		// than the previous one.
		cachedZoomFit = 0;
		currentSheet.load();
		// Only builds the neighbour tasks; they run when a caller later invokes
		// runBackgroundTasks.
		loadConnectedSheetsInBackground();
	}

	private void loadConnectedSheetsInBackground() {
		if (logger.isDebugEnabled()) {
			logger.debug("GridSheetManager.doLoadConnectedSheetsInBackGround()");
		}

		// Sheets with grid z of 0 or below get no neighbour search, so backgroundTasks,
		// navigationLoaded and navigationKeys keep whatever the previous sheet left in them.
		if (currentSheet.getGridZ() > 0) {
			createBackgroundLoadTasks(currentSheet.getNavigationKey());
		}
	}

	private void scaleCurrentSheet(float factor, boolean smooth) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetScale( )");
		}

		// The viewport size is passed along with the factor to setCumulativeZoom. The revision
		// view is scaled instead of the sheet whenever one is shown.
		if (getRevisionView()!=null) {
			int visibleWidth = scrollRevisions.getViewport().getWidth();
			int visibleHeight = scrollRevisions.getViewport().getHeight();
			getRevisionView().setCumulativeZoom(factor, visibleWidth, visibleHeight, smooth);
		}
		else {
			int visibleWidth = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth();
			int visibleHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight();
			currentSheet.getView().setCumulativeZoom(factor, visibleWidth, visibleHeight, smooth);
		}
		
		// The controller and ribbon updates are posted to the event thread, so this method can be
		// called from a background half. A RuntimeException there is logged, and onZoomDone still
		// runs afterwards.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
				    // This changes the zoom for either the sheet or the revision, but not both at once
					if (getRevisionView() != null) {
						FastCatController.setZoomFactor(getRevisionView().getCumulativeZoom());
					}
					else {
						FastCatController.setZoomFactor(((ImageView) currentSheet.getView()).getCumulativeZoom());
					}
					// The ribbon receives the new zoom and the fit factor; the fit factor is
					// computed and cached on first use.
					RibbonManager.getInstance().updateGridButtons(
							host, 
							getCurrentView().getCumulativeZoom(),
							getZoomFit());
				} 
				catch (RuntimeException ex) {
					if (logger.isEnabledFor(Level.ERROR)) {
						logger.error("GridSheetManager.doCurrentSheetScale.run() - ", ex);
					}
				}
				
				FastCatController.onZoomDone();
			}
		});
		
	}

	public ImageView getRevisionView() {
		// Returns null when no revision is shown; that null test decides between revision and
		// sheet in most helpers.
		return ((ImageView)revisionView);
	}
	
	private void setCurrentSheetLayers(ArrayList<FtMarkupBean> selectedLayers) {
		if (logger.isDebugEnabled()) {
			logger.debug("GridSheetManager.doCurrentSheetSetLayers( ArrayList<AsBuiltLayerBeanWrapper> selectedLayers )");
		}

		// Targets getCurrentView, so while a revision is shown the markups go onto the revision
		// view; nothing happens when there is no view at all.
		if (getCurrentView() != null) {
			getCurrentView().setMarkups(selectedLayers);
			getCurrentView().repaint();
		}
	}

	protected void determineCenterPoint(float factor) {
		if (logger.isDebugEnabled()) {
			logger.debug("GridSheetManager.doDetermineCenterPoint( float factor )");
		}

		float visibleWidth;
		float visibleHeight;

		if (getRevisionView()!=null) {
			// Sizes come from the viewport rather than the scroll pane, so scrollbars are not
			// counted.
			visibleWidth = new Integer(scrollRevisions.getViewport().getWidth()).floatValue();
			visibleHeight = new Integer(scrollRevisions.getViewport().getHeight()).floatValue();
		}
		else {
			visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth()).floatValue();
			visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight()).floatValue();
		}
		
		float halfVisibleWidth = visibleWidth / 2;
		float halfVisibleHeight = visibleHeight / 2;

		float centerX, centerY;
		// The centre of the visible area in view coordinates is half the viewport plus the current
		// view position.
		if (getRevisionView()!=null) {
			centerX = halfVisibleWidth + scrollRevisions.getViewport().getViewPosition().x;
			centerY = halfVisibleHeight + scrollRevisions.getViewport().getViewPosition().y;
		}
		else {
			centerX = halfVisibleWidth + scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition().x;
			centerY = halfVisibleHeight + scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition().y;
		}

		// After scaling by factor, that centre lies at centre times factor; subtracting half the
		// viewport gives the top-left that keeps it centred. Example: an 800x600 viewport at view
		// position (1000,500) with factor 2 gives a centre of (1400,800) and a target of
		// (2400,1300).
		centerPoint = new Point(new Float((centerX * factor) - (visibleWidth / 2)).intValue(), new Float((centerY * factor)
				- (visibleHeight / 2)).intValue());
	}

	public void scaleCurrentSheetToFit() {
		// Sends -1, the same card state zoomStep sends when the zoom reaches the fit limit.
		setCardState(-1);

		float visibleWidth;
		float visibleHeight;

		// Unlike determineCenterPoint, this measures the whole scroll pane, scrollbars included.
		if (getRevisionView()!=null) {
			visibleWidth = new Integer(scrollRevisions.getWidth()).floatValue();
			visibleHeight = new Integer(scrollRevisions.getHeight()).floatValue();
		}
		else {
			visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getWidth()).floatValue();
			visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHeight()).floatValue();
		}
		
		// Both sizes are zero before the pane has been laid out; in that case the main frame's
		// content size, less 35 and 148 pixels, is used. If only one size is zero, the minimum
		// below comes out as 0.
		if (visibleWidth == 0 && visibleHeight == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("GridSheetManager.doCurrentSheetScaleToFit() -  using the preferred size!");
			}
			Dimension size = FastCatController.getMainFrame().getContentSize();
			visibleWidth = size.width - 35;
			visibleHeight = size.height - 148;
		}

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetScaleToFit() - visibleWidth = [" + visibleWidth + "], visibleHeight = [" + visibleHeight
					+ "]");
		}

		// The fit uses the original image size, so the result does not depend on the current zoom.
		Dimension size = getCurrentView().getOriginalImageSize();

		float scaleX = visibleWidth / (new Integer(size.width).floatValue());
		float scaleY = visibleHeight / (new Integer(size.height).floatValue());
		
		// The smaller ratio makes the whole image fit. Example: a 1000x800 pane and a 4000x2000
		// image give 0.25 and 0.4, so 0.25 is used.
		float factor = Math.min(scaleX, scaleY);

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetScaleToFit - using [" + factor + "]");
		}

		fitViewPoint = new Point(0, 0);
		lastKnownScale = factor;

		scaleCurrentSheet(factor, true);
		
		FastCatController.onZoomDone();
	}

	private void setCurrentSheetViewport() {
		logger.info("GridSheetManager.doCurrentSheetSetViewport()");
		// Installs the view into whichever pane the CURRENT role maps to at this moment, so it
		// must run after any alias rotation.
		scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).setViewportView((JDesktopPane) currentSheet.getView());
	}

	private void selectDrawing(SheetBeanWrapper sheetIn) {
		// Reads currentSheet, not its argument; loadSelectedSheetWrapper assigns currentSheet to
		// the same sheet before calling it.
		sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
	}

	private void refreshSelectedDrawing() {
		// Used after a move: updates the info panels, the classifier and the status bar for the
		// sheet that was just made current.
		sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
		classifierHost.updateClassifier(selectedLayerNames, currentSheet.getSheetClassifier(), classifierIndex);
		FastCatController.setStatusMessage(currentSheet.getSheetNumber(), currentSheet.getDrawingName());
	}

	private void scrollToPoint(Point pt) {
		// Treats pt as a view coordinate and converts it in scrollViewportToPoint.
		scrollViewportToPoint(pt, false);
	}
	
	private void scrollViewportToPoint(Point pt, boolean absolute) {
		JViewport currentViewPort = null;

		int horizontalScrollHeight;

		if (getRevisionView()!=null) {
			currentViewPort = scrollRevisions.getViewport();
			horizontalScrollHeight = scrollRevisions.getHorizontalScrollBar().getHeight();
		}
		else {
			currentViewPort = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport();
			horizontalScrollHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHorizontalScrollBar().getHeight();
		}
		
		int visibleWidth = currentViewPort.getWidth();
		int visibleHeight = currentViewPort.getHeight();

		int x =0;
		int y=0;
		
		// JViewport.scrollRectToVisible takes the rectangle relative to the visible area. In
		// relative mode pt is a view coordinate and the current view position is subtracted, so pt
		// becomes the new top-left as far as the view's bounds allow; absolute mode passes pt
		// through unchanged as that offset. Example: position (200,100) and pt (500,400) give a
		// rectangle at (300,300).
		if (absolute) {
			x =pt.x;
			y=pt.y;
		}
		else {
			x = pt.x - currentViewPort.getViewPosition().x;
			y = pt.y - currentViewPort.getViewPosition().y;
		}
		
		// The rectangle is as large as the viewport, so the whole visible area moves rather than
		// just bringing pt into view.
		Rectangle region = new Rectangle(x, y, visibleWidth, visibleHeight);

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetScrollToPoint - scrolling to [" + region + "]");
		}

		if (getRevisionView()!=null ) {
			scrollRevisions.getViewport().scrollRectToVisible(region);
		}
		else {
		    scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().scrollRectToVisible(region);
		}

		int nuVisibleWidth = currentViewPort.getWidth();
		int nuVisibleHeight = currentViewPort.getHeight();

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetScrollToPoint.doWorkInsideAWT() - currentViewPort.getWidth()  = ["
					+ currentViewPort.getWidth() + "]");
			logger.info("GridSheetManager.doCurrentSheetScrollToPoint.doWorkInsideAWT() - currentViewPort.getHeight() = ["
					+ currentViewPort.getHeight() + "]");
		}

		// onZoomDone is reported after every scroll made here, including scrolls that no zoom
		// caused.
		FastCatController.onZoomDone();
	}

	/**
	 * Scales the revision view so that it fits into the visible area.
	 */
	private void scaleRevisionToFit() {
		float visibleWidth;
		float visibleHeight;

		if (getRevisionView()!=null) {
			visibleWidth = new Integer(scrollRevisions.getWidth()).floatValue();
			visibleHeight = new Integer(scrollRevisions.getHeight()).floatValue();
		}
		else {
			visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getWidth()).floatValue();
			visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHeight()).floatValue();
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetRevisionScaleToFit() - visibleWidth = [" + visibleWidth + "], visibleHeight = ["
					+ visibleHeight + "]");
		}

		// The image size is read from revisionView directly, so a revision must already be loaded.
		Dimension size = ((ImageView) revisionView).getOriginalImageSize();

		float scaleX = visibleWidth / (new Integer(size.width).floatValue());
		float scaleY = visibleHeight / (new Integer(size.height).floatValue());
		float factor = Math.min(scaleX, scaleY);

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCurrentSheetRevisionScaleToFit() - using [" + factor + "]");
		}

		fitViewPoint = new Point(0, 0);
		lastKnownScale = factor;

		// scaleCurrentSheet applies the factor to the revision view whenever one is set.
		scaleCurrentSheet(factor, true);
	}

	public void clearBookmarks() {
		// Called before most view changes, so a note frame does not stay on a pane that is being
		// replaced.
		removeExistingBookmarks();
	}

	private void runBackgroundTasks() {
		// Posted to the event thread, so it runs after the caller's current AWT work. The array is
		// read at that later time, so tasks built by a newer createBackgroundLoadTasks call in
		// between are the ones that run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (backgroundTasks != null) {
					for (BackgroundTask b : backgroundTasks) {
						if (b != null) {
							b.execute();
						}
					}
				}
			}
		});
	}

	private void flipToEmpty(boolean showImage) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doFlipToEmpty() - invoked with showImage = [" + showImage + "]");
		}

		// A capture of the visible pane is painted on the still card, so the user keeps seeing the
		// old picture while panes are rescaled or swapped. With showImage false the still card
		// keeps its last image, which flipToCurrent sets to null, so usually only the background
		// shows.
		if (showImage) {
			if (getRevisionView()!=null) {
				imagePanel.setImage(ImageCapture.captureScrollPane(scrollRevisions));
			}
			else {
				imagePanel.setImage(ImageCapture.captureScrollPane(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY))));
			}
		}

		cardLayout.show(cardPanel, EMPTY_KEY);
	}

	private void flipToCurrent() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.zoomByFactor().doFlipToCurrent()");
		}

		cardLayout.show(cardPanel, keyAliases.get(CURRENT_TEMP_KEY));

		// Dropping the still image releases the captured bitmap once the live pane is back on
		// screen.
		imagePanel.setImage(null);
	}
	
	private void createBackgroundLoadTasks(String key) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doCreateBackgroundLoadTasks( String key )");
		}

		// New arrays on every call, so tasks built for the previous sheet are never run for the
		// new one. Slots: 0 forward, 1 back, 2 up, 3 down, 4 next, 5 previous.
		navigationLoaded = new boolean[6];
		backgroundTasks = new BackgroundTask[6];

		navigationKeys.put(CURRENT_NAV_KEY, key);

		// The key must be "x:y:z" with integer parts. Fewer than three parts throw
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] keys = key.split(":");

		final int gridX = Integer.parseInt(keys[0]);
		final int gridY = Integer.parseInt(keys[1]);
		final int gridZ = Integer.parseInt(keys[2]);

		// Each direction steps up to 25 grid positions and takes the first sheet found, so gaps in
		// the grid are skipped. Example: from 4:2:3 the forward search tries 4:2:2, then 4:2:1,
		// then 4:2:0 and onwards until a sheet exists.
		final int maxSearchColumns = 25;

		// ------------------------------------ forward
		// task-----------------------------------------
		boolean fwdFound = false;
		// Forward means decreasing z.
		int nuGridZ = gridZ;
		for (int fwdSearchColumn = 0; fwdSearchColumn < maxSearchColumns; fwdSearchColumn++) {
			nuGridZ--;
			final SheetBeanWrapper fwdSheet = getSheetAt(gridX, gridY, nuGridZ);
			if (fwdSheet != null) {
				fwdFound = true;
				// The task loads the sheet and puts its view into the pane the FWD role maps to
				// when the task runs; the lookup happens inside the task, so a rotation in between
				// changes which pane receives the view.
				backgroundTasks[0] = new BackgroundTask(true) {
					protected void runInBackground() throws RuntimeException{
						fwdSheet.load();
						scrollPanesByKey.get(keyAliases.get(FWD_TEMP_KEY)).setViewportView((JDesktopPane) fwdSheet.getView());
					}

					protected void runInAwt() {

					}
				};
				// Recorded so moveToFwdSheet and resetAllPanels can find this sheet again by key.
				navigationKeys.put(FWD_NAV_KEY, fwdSheet.getNavigationKey());
				break;
			}
		}
		navigationLoaded[0] = fwdFound;

		// ------------------------------------ back
		// task-----------------------------------------

		boolean backFound = false;
		// Back means increasing z.
		nuGridZ = gridZ;
		for (int backSearchColumn = 0; backSearchColumn < maxSearchColumns; backSearchColumn++) {
			nuGridZ++;
			final SheetBeanWrapper backSheet = getSheetAt(gridX, gridY, nuGridZ);
			if (backSheet != null) {
				backFound = true;
				backgroundTasks[1] = new BackgroundTask(true) {
					protected void runInBackground() throws RuntimeException{
						backSheet.load();
						scrollPanesByKey.get(keyAliases.get(BACK_TEMP_KEY)).setViewportView((JDesktopPane) backSheet.getView());
					}

					protected void runInAwt() {

					}
				};
				navigationKeys.put(BACK_NAV_KEY, backSheet.getNavigationKey());
				break;
			}
		}
		navigationLoaded[1] = backFound;

		// ------------------------------------ up task-----------------------------------------
		boolean upFound = false;
		// Up means increasing y.
		int nuGridY = gridY;
		for (int upSearchColumn = 0; upSearchColumn < maxSearchColumns; upSearchColumn++) {
			nuGridY++;
			final SheetBeanWrapper upSheet = getSheetAt(gridX, nuGridY, gridZ);
			if (upSheet != null) {
				upFound = true;
				backgroundTasks[2] = new BackgroundTask(true) {
					protected void runInBackground() throws RuntimeException{
						upSheet.load();
						scrollPanesByKey.get(keyAliases.get(UP_TEMP_KEY)).setViewportView((JDesktopPane) upSheet.getView());
					}

					protected void runInAwt() {

					}
				};
				navigationKeys.put(UP_NAV_KEY, upSheet.getNavigationKey());
				break;
			}
		}
		navigationLoaded[2] = upFound;

		// ------------------------------------ down task-----------------------------------------
		boolean downFound = false;
		// Down means decreasing y.
		nuGridY = gridY;
		for (int downSearchColumn = 0; downSearchColumn < maxSearchColumns; downSearchColumn++) {
			nuGridY--;
			final SheetBeanWrapper downSheet = getSheetAt(gridX, nuGridY, gridZ);
			if (downSheet != null) {
				downFound = true;

				backgroundTasks[3] = new BackgroundTask(true) {
					protected void runInBackground() throws RuntimeException{
						downSheet.load();
						scrollPanesByKey.get(keyAliases.get(DOWN_TEMP_KEY)).setViewportView((JDesktopPane) downSheet.getView());
					}

					protected void runInAwt() {

					}
				};
				navigationKeys.put(DOWN_NAV_KEY, downSheet.getNavigationKey());
				break;
			}
		}
		navigationLoaded[3] = downFound;

		// ------------------------------------ next task-----------------------------------------

		boolean nextFound = false;
		// Next means increasing x.
		int nuGridX = gridX;
		for (int nextSearchColumn = 0; nextSearchColumn < maxSearchColumns; nextSearchColumn++) {
			nuGridX++;
			final SheetBeanWrapper nextSheet = getSheetAt(nuGridX, gridY, gridZ);
			if (nextSheet != null) {
				nextFound = true;
				backgroundTasks[4] = new BackgroundTask(true) {
					protected void runInBackground() throws RuntimeException{
						nextSheet.load();
						scrollPanesByKey.get(keyAliases.get(NEXT_TEMP_KEY)).setViewportView((JDesktopPane) nextSheet.getView());
					}

					protected void runInAwt() {

					}
				};
				navigationKeys.put(NEXT_NAV_KEY, nextSheet.getNavigationKey());
				break;
			}
		}
		navigationLoaded[4] = nextFound;

		// ------------------------------------ prev task-----------------------------------------

		boolean prevFound = false;
		// Previous means decreasing x.
		int nuGridX2 = gridX;
		for (int prevSearchColumn = 0; prevSearchColumn < maxSearchColumns; prevSearchColumn++) {
			nuGridX2--;
			final SheetBeanWrapper prevSheet = getSheetAt(nuGridX2, gridY, gridZ);
			if (prevSheet != null) {
				prevFound = true;
				backgroundTasks[5] = new BackgroundTask(true) {
					protected void runInBackground() throws RuntimeException{
						prevSheet.load();
						scrollPanesByKey.get(keyAliases.get(PREV_TEMP_KEY)).setViewportView((JDesktopPane) prevSheet.getView());
					}

					protected void runInAwt() {

					}
				};
				navigationKeys.put(PREV_NAV_KEY, prevSheet.getNavigationKey());
				break;
			}
		}
		navigationLoaded[5] = prevFound;
	}

	private void createBookmarkFrame(FtNoteBean note, boolean editable) {
		bookmarkFrame = null;
		// The frame is only created here; showBookmarkFrame adds it to the pane and shows it.
		bookmarkFrame = NoteFrameFactory.create(note,editable);
	}
	
	private void showBookmarkFrame(boolean requestFocus) {
		// The frame goes onto the desktop pane that is the current pane's view. When there is no
		// view, the frame is made visible without being added anywhere.
		JDesktopPane deskPane = (JDesktopPane)  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getView();
		if (deskPane != null) {
			deskPane.add(bookmarkFrame);
		}
		else {
			System.out.println("deskpane is null!");
		}
		
		// Revalidating lets the desktop pane lay out its new child.
		scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).revalidate();
		bookmarkFrame.setVisible(true);
		bookmarkFrame.toFront();
	}

	private void buildSnapshotFrame(FtSnapshotBean ssb, JFrame topFrame) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doSnapshotFrameBuild ");
		}

		try {
			// ImageIO.read returns null when no reader handles the file, and that case leaves
			// snapshotPanel null below.
			ssb.setBaseImage(ImageIO.read(new File(ssb.getImagePath())));

			if (ssb.getBaseImage() != null) {
				// An open snapshot dialog is closed before a new one replaces it.
				if (snapshotPanel != null && snapshotPanel.isVisible()) {
					FastCatController.getMainFrame().closeDialog();
					snapshotPanel = null;
				}
				// Editability comes from the access check on the snapshot's view restriction and
				// its creator.
				boolean editable = UserSession.checkAccess(UserSession.AccessRight.edit, ssb.getViewRestricted(), (int)ssb.getIdCreator());
				snapshotPanel = new SnapshotEditDialog(topFrame, editable, ssb.getTitle());
			} else {
				snapshotPanel = null;
			}
		} catch (IOException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("GridSheetManager.doSnapshotFrameBuild - unable to load snapshot from filesystem... " + e);
			}
			e.printStackTrace();
		}
	}

	@Override
	public void setSnapshotFrameVisible(final boolean visible) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doSnapshotFrameVisible() - invoked with snapshotPanel = [" + snapshotPanel + "]"
					+ " visible=" + visible);
		}

		// Does nothing when there is no snapshot dialog. The work is posted to the event thread,
		// and hiding also flips back to the current pane's card.
		if (snapshotPanel != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(!visible) {
						FastCatController.getMainFrame().closeDialog();
						flipToCurrent();
					}
					else{
						FastCatController.getMainFrame().showDialog(snapshotPanel);
					}
					
				}
			});
		}
	}

	public void clearCurrentViewport() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doClearCurrentViewport() - invoked.");
		}

		// JScrollPane.removeAll removes the pane's own children, including the viewport and
		// scrollbars, not only the sheet view.
		scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).removeAll();
	}

	@Override
	public void viewMarkup(final FtMarkupBean markup) {
		// Stored first, so the ribbon code below and a later saveMarkupLayer see the markup that
		// is being viewed.
		currentMarkup = markup;
		
		removeLayerIcons();
		// Freezes the picture before rescaling begins.
		flipToEmpty(true);
		
		final ArrayList<FtMarkupBean> layerList = new ArrayList<FtMarkupBean>(1);
		layerList.add(markup);

		// The zoom runs in the background half, and scrolling and ribbon changes run on the event
		// thread, so the scroll is applied at the new zoom.
		new BackgroundTask() {
			protected void runInBackground() throws RuntimeException {
				scaleCurrentSheet(markup.getCurrentRevision().getMarkupMagnification(), true);
			}

			@Override
			protected void runInAwt() {
				// The saved position and magnification were taken from the view position and zoom
				// when the markup was created, so together they restore that view.
				scrollToPoint(new Point(markup.getCurrentRevision().getMarkupPosX(), markup.getCurrentRevision().getMarkupPosY()));
				// Only this markup is drawn; setMarkupsOnView also forces view-only mode on the
				// view.
				setMarkupsOnView(layerList);
				flipToCurrent();
				
				// Only the designGrid and shopGrid hosts have a sheet layer to raise.
				if (host.equals("designGrid")) {
					SheetLayers.getInstance().showSheet(FastCatProperties.SheetType.DESIGN_SHEET);
				}
				else if (host.equals("shopGrid")) {
					SheetLayers.getInstance().showSheet(FastCatProperties.SheetType.SHOP_SHEET);
				}
				
				boolean editable = UserSession.checkAccess(UserSession.AccessRight.edit, currentMarkup.getViewRestricted(), (int)currentMarkup.getIdCreator());
				
				// A cloud markup has a cloud height above 0 and gets the cloud card; other markups
				// get the line card. In both cases editability comes from the access check, and
				// the tool state starts with every drawing tool off.
				if (currentMarkup.getCurrentRevision()
						.getCloudHeight() > 0) {
					RibbonManager.getInstance().showCard(host, "CARD_KEY_CLOUD_MARKUP");
					MarkupToolState state = new MarkupToolState();
					state.setHasMarkups( getMarkupList() != null);			
					state.setEnabled(true);
					state.setEditable(editable);
					// Now that we are in view mode reset the toolbar to its initial state with no tools active.
					state.setCloudEnabled(false);
					state.setLineEnabled(false);
					state.setRevisionEnabled(false);
					state.setNoteEnabled(false);
					state.setSnapshotEnabled(false);
					RibbonManager.getInstance().updateRevStateFromModel(host,state );
				} 
				else {
						RibbonManager.getInstance().showCard(host, "CARD_KEY_LINE_MARKUP");
						MarkupToolState state = new MarkupToolState();
						state.setHasMarkups( getMarkupList() != null);			
						state.setEnabled(true);
						state.setEditable(editable);
						// Now that we are in view mode reset the toolbar to its initial state with no tools active.
						state.setCloudEnabled(false);
						state.setLineEnabled(false);
						state.setRevisionEnabled(false);
						state.setNoteEnabled(false);
						RibbonManager.getInstance().updateStateFromModel(host,state );
				}
			}
		}.execute();
	}

	@Override
	public void viewFastLink(final FtFastLinkBean fastLink) {
		flipToEmpty(true);

		final ArrayList<FtFastLinkBean> linkList = new ArrayList<FtFastLinkBean>(1);
		linkList.add(fastLink);

		// All the work is in runInAwt and the background half is empty, so zoom and scroll happen
		// in one event-thread step.
		new BackgroundTask() {
			
			@Override
			protected void runInBackground() throws RuntimeException {
			}
			
			@Override
			protected void runInAwt() {
				// The link's origin magnification and view position restore the view in which the
				// link was placed.
				scaleCurrentSheet(fastLink.getCurrentRevision().getOrigin_magnification(), true);
				scrollToPoint(new Point(fastLink.getCurrentRevision().getOrigin_view_x(), fastLink.getCurrentRevision().getOrigin_view_y()));
				setFastLinksOnView(linkList);
				flipToCurrent();
				if (host.equals("designGrid")) {
					SheetLayers.getInstance().showSheet(FastCatProperties.SheetType.DESIGN_SHEET);
				} else if (host.equals("shopGrid")) {
					SheetLayers.getInstance().showSheet(FastCatProperties.SheetType.SHOP_SHEET);
				}
			}
		}.execute();
	}

	@Override
	public void redisplayMarkups() {
		viewMarkups(markupList, false);
	}
	
	@Override
	public void viewMarkups(final ArrayList<FtMarkupBean> markUpList, final boolean zoomFit) {
		// Stored so redisplayMarkups can show the same list again.
		markupList = markUpList;
		// calculateViewportArea only logs sizes.
		calculateViewportArea();
		clearBookmarks();

		new BackgroundTask() {
			
			@Override
			protected void runInBackground() throws RuntimeException {
				// The optional fit happens in the background half, before the markups are set on
				// the event thread.
				if (zoomFit) {
					scaleCurrentSheetToFit();
				}
			}
			
			@Override
			protected void runInAwt() {
				setMarkupsOnView(markupList);
			}
		}.execute();
	}

	@Override
	public void viewFastLinks(final ArrayList<FtFastLinkBean> selectedLinks, final boolean zoomFit) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskViewMultipleFastLinks - selectedLinks = [" + (selectedLinks == null ? "null" : selectedLinks.size()) + "]"
					+ ", zoomfit = [" + zoomFit + "]");
		}
		
		// Kept in fastLinkList and shown after an optional fit, as in viewMarkups.
		fastLinkList = selectedLinks;
		calculateViewportArea();
		clearBookmarks();

		new BackgroundTask() {
			
			@Override
			protected void runInBackground() throws RuntimeException {
				if (zoomFit) {
					scaleCurrentSheetToFit();
				}
			}
			
			@Override
			protected void runInAwt() {
				setFastLinksOnView(fastLinkList);
			}
		}.execute();
	}

	public void removeLayerIcons() {
		// Nothing has been placed until the first buildLayerIcons call.
		if (layerIcons == null) {
			return;
		}

		// Clears the whole drag layer of the host's sheet, not only the icons. layerIcons itself
		// is kept, so later calls keep clearing the layer.
		if (host.equals("designGrid")) {
			SheetLayers.getInstance().removeFromLayer(FastCatProperties.SheetType.DESIGN_SHEET, JLayeredPane.DRAG_LAYER);
		} else if (host.equals("shopGrid")) {
			SheetLayers.getInstance().removeFromLayer(FastCatProperties.SheetType.SHOP_SHEET, JLayeredPane.DRAG_LAYER);
		}
	}
	
	private void buildLayerIcons(ArrayList<FtMarkupBean> layers) {
		layerIcons = new ArrayList<LayerIcon>();

		int halfVisibleWidth = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth() / 2;
		int halfVisibleHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight() / 2;

		// getLocationOnScreen throws IllegalComponentStateException when the viewport is not
		// showing, so this needs a visible pane.
		Point viewportLocationOnScreen = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getLocationOnScreen();

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.buildLayerIcons() - lastKnownScale = [" + lastKnownScale + "]"
					+ ", viewportLocationOnScreen = [" + viewportLocationOnScreen + "]");
		}
		
		for (FtMarkupBean layer : layers) {
			float centerX = new Float(layer.getCurrentRevision().getMarkupPosX());
			float centerY = new Float(layer.getCurrentRevision().getMarkupPosY());

			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.buildLayerIcons() --> center values = (" + centerX + ", " + centerY + ")");
			}

			float scaleFactor = layer.getCurrentRevision().getMarkupMagnification();

			// The position saved at the markup's magnification is rescaled to the current zoom and
			// then offset by the viewport's screen location. Example: a markup at (400,300) saved
			// at 2.0 and viewed at 0.5 gives a ratio of 0.25 and (100,75); with the viewport at
			// screen point (50,120) the icon lands at (150,195).
			float diff = ((ImageView) currentSheet.getView()).getCumulativeZoom() / scaleFactor;

			int tx = (int) (centerX * diff);
			int ty = (int) (centerY * diff);

			int nuX = tx + viewportLocationOnScreen.x;
			int nuY = ty + viewportLocationOnScreen.y;

			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.buildLayerIcons() ----> final values = (" + nuX + ", " + nuY + ")");
			}

			// Each icon keeps a reference to its markup.
			LayerIcon icon = new LayerIcon(layer.getTitle());
			icon.setIconX(nuX);
			icon.setIconY(nuY);
			icon.setMarkup(layer);
			layerIcons.add(icon);
		}
	}

	private void placeLayerIcons() {
		for (LayerIcon icon : layerIcons) {
			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.doSetLayerIcons() - placing layerIcon @ (" + icon.getIconX() + ", " + icon.getIconY() + ")");
			}

			// Each icon gets a fixed 100 by 100 bound at its computed point and goes into the
			// host's drag layer; icons for other hosts are sized but not added.
			icon.setBounds(icon.getIconX(), icon.getIconY(), 100, 100);

			if (host.equals("designGrid")) {
				SheetLayers.getInstance().addToLayer(FastCatProperties.SheetType.DESIGN_SHEET, icon, JLayeredPane.DRAG_LAYER.intValue());
			} else if (host.equals("shopGrid")) {
				SheetLayers.getInstance().addToLayer(FastCatProperties.SheetType.SHOP_SHEET, icon, JLayeredPane.DRAG_LAYER.intValue());
			}
		}
	}

	@Override
	public void viewNote(final FtNoteBean noteBean, final String hostName) {
		clearBookmarks();
		flipToEmpty(true);
		
		// The passed bean is kept; a null bean means a new note.
		currentNote = noteBean;

		// Decided before the task, because the background half replaces a null currentNote with a
		// new bean.
		final boolean newNote = ((currentNote == null) ? true : false);

		new BackgroundTask() {

			@Override
			protected void runInBackground() throws RuntimeException {
				// ------------------- does note exist ---------------------------------
				if (currentNote == null) {
					// ------------------------create a new note bean --------------------------
					currentNote = createNoteBean();
				} else {
					// An existing note gets a new revision copied field by field from its current
					// one, with the current user as author, so any edits go into a fresh revision
					// bean rather than the one that was loaded.
					FtNoteRevBean rev = new FtNoteRevBean();
					rev.setIdAuthor(UserSession.getUserId());
					rev.setNoteMagnification(currentNote.getCurrentRevision().getNoteMagnification());
					rev.setNotePosX(currentNote.getCurrentRevision().getNotePosX());
					rev.setNotePosY(currentNote.getCurrentRevision().getNotePosY());
					rev.setNoteWindowHeight(currentNote.getCurrentRevision().getNoteWindowHeight());
					rev.setNoteWindowWidth(currentNote.getCurrentRevision().getNoteWindowWidth());
					rev.setNoteWindowX(currentNote.getCurrentRevision().getNoteWindowX());
					rev.setNoteWindowY(currentNote.getCurrentRevision().getNoteWindowY());
					rev.setTextBean(currentNote.getCurrentRevision().getTextBean());
					rev.setVectorsBean(currentNote.getCurrentRevision().getVectorsBean());

					currentNote.setRevision(rev);
					
					// An existing note is shown at its saved magnification; a new note is created
					// at the current zoom and needs no rescale.
					scaleCurrentSheet(currentNote.getCurrentRevision().getNoteMagnification(), true);
				}

				// ------------------- create bookmark frame ---------------------------
				boolean editable = UserSession.checkAccess(UserSession.AccessRight.edit, currentNote.getViewRestricted(), (int)currentNote.getIdCreator());
				// A note that is being created is always editable, whatever the access check says.
				if (newNote) {
					editable = true;
				}
				createBookmarkFrame(currentNote, editable);
			}

			@Override
			protected void runInAwt() {
				// Scrolls to the note's saved position before the frame is added.
				scrollToPoint(new Point(currentNote.getCurrentRevision().getNotePosX(), currentNote.getCurrentRevision().getNotePosY()));
				showBookmarkFrame(true);
				
				// The ribbon is driven by the host name passed in, not by the manager's own host
				// field.
				RibbonManager.getInstance().showCard(hostName, "CARD_KEY_NOTES");
				boolean editable = UserSession.checkAccess(UserSession.AccessRight.edit, currentNote.getViewRestricted(), (int)currentNote.getIdCreator());
				if (newNote) {
					editable = true;
				}
				if (editable) {
					RibbonManager.getInstance().updateRibbonBasedOnState(hostName,6);	
				}
				else {
					RibbonManager.getInstance().updateRibbonBasedOnState(hostName,8);	
				}
					
				flipToCurrent();
			}

		}.execute();
	}

	@Override
	public void viewSnapshot(final FtSnapshotBean snapshot, final JFrame fastcatFrame) {
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {
				// The dialog is built from the snapshot's image file in the background half and
				// shown on the event thread; setSnapshot is called on whatever buildSnapshotFrame
				// left in snapshotPanel.
				buildSnapshotFrame(snapshot, fastcatFrame);
				snapshotPanel.setSnapshot(snapshot);
				snapshotPanel.setHost(getHost());
			}

			@Override
			protected void runInAwt() {
				setSnapshotFrameVisible(true);
			}
		}.execute();
	}

	@Override
	public void loadSheetAndView(final SheetBeanWrapper sheetIn, final FtNoteBean bookmark, final FtSnapshotBean snapshot,
			final FtMarkupBean layer) {
		if (logger.isInfoEnabled()) {
			String msg = "GridSheetManager.taskLoadSheetAndViewElement() - invoked with " +
					"sheetIn = [" + sheetIn + "], "+
					"bookmark = [" + bookmark + "], " +
					"layer = [" + layer + "]";
			logger.info(msg);
		}
		
		boolean isLocal;
		
		// Any exception from FileStore.isLocal counts as not local.
		try {
            isLocal = FileStore.isLocal(sheetIn.getFullPath());
        } catch (Exception e) {
            isLocal = false;
        }

		// When the sheet is not local, the load is abandoned and the loaded flag is cleared. The
		// user is offered the Home screen, and only that choice leads anywhere, to the projects
		// view.
		if (isLocal == false)	{
		    String helpMsg = "The Selected item is not local.\n\n" +
		            "Please go to the Home screen and click the Synchronize button to " +
		            "synchronize your project's data.";
		    String dialogTitle = "Selected item not Local";
		    int selection = MainFrame.showChoiceDialog(helpMsg, dialogTitle, MessageDialogs.GO_HOME_OPTION);
		    setSheetLoadedFlag(false);
		    // 437 is the choice that starts the synchronization
		    if (selection != MessageDialogs.GO_HOME) {
		        return;
            } else{
                FastCatController.showProjects();
            }
		}	else {
		    calculateViewportArea();

		    float visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth()).floatValue();
		    float visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight()).floatValue();

		    // The still picture is captured only when a sheet is already shown and the pane has a
		    // size.
		    flipToEmpty(((currentSheet != null && visibleWidth != 0 && visibleHeight != 0) ? true : false));

 		    // -100 asks for a fit; this path does not carry the zoom over from the previous sheet.
 		    pendingZoom =  -100;

		    // currentNote decides which branch runs in both halves of the task.
		    currentNote = bookmark;

		    clearBookmarks();

		    FastCatController.getMainFrame().getTabbedPane().selectTab(FastCatTabbedPane.SHEETS);
		    
		    new BackgroundTask(true) {
		        @Override
		        protected void runInBackground() throws RuntimeException {
		            // With a snapshot, the current sheet is left as it is and the snapshot dialog
		            // is shown over it.
		            if (snapshot == null) {
		                currentSheet = sheetIn;
		                // Loading also builds the neighbour tasks; runInAwt starts them with
		                // runBackgroundTasks.
		                loadCurrentSheet();
		            }

				if (currentNote == null) {
                                        if (layer != null) {
						// For a layer, the zoom to the markup's saved magnification happens here
						// and the scroll follows in runInAwt.
						scaleCurrentSheet(layer.getCurrentRevision().getMarkupMagnification(), true);
                                        }
					else if (snapshot != null) {
						buildSnapshotFrame(snapshot, FastCatController.getMainFrame());
						snapshotPanel.setSnapshot(snapshot);
						snapshotPanel.setHost(getHost());
					} 
					else {
						// For a plain sheet: fit, then hand over to the grid launch for this host.
						// runInAwt has no branch for this case.
						scaleCurrentSheetToFit();
						if (getHost().equals("designGrid")) {
						    FastCatController.launchDesignGrid();
						} 
						else if (getHost().equals("shopGrid")) {
							FastCatController.launchShopGrid();
						}	
					} 
				}
			}

			@Override
			protected void runInAwt() {
				if (currentNote != null) {
					// Note branch. The view is installed first because the scroll and the bookmark
					// frame both act on the current pane's view.
					setCurrentSheetViewport();
					
					scrollToPoint(new Point(currentNote.getCurrentRevision().getNotePosX(), currentNote.getCurrentRevision().getNotePosY()));

					sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);

					flipToCurrent();
					FastCatController.setStatusMessage(currentSheet.getSheetNumber(), currentSheet.getDrawingName());
					runBackgroundTasks();
					
					if (getHost().equals("designGrid")) {
						FastCatController.showDesignGrid(false);
					} else if (getHost().equals("shopGrid")) {
						FastCatController.showShopGrid(false);
					}

					// Here the zoom is applied on the event thread, after the scroll above.
					scaleCurrentSheet(currentNote.getCurrentRevision().getNoteMagnification(), true);
					
					// Editability comes from the access check; the ribbon update is posted so it
					// runs after this step.
					final boolean editable = UserSession.checkAccess(UserSession.AccessRight.edit, currentNote.getViewRestricted(), (int)currentNote.getIdCreator());
					createBookmarkFrame(currentNote, editable);
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							RibbonManager.getInstance().showCard(getHost(), "CARD_KEY_NOTES");
							if (editable) {
								RibbonManager.getInstance().updateRibbonBasedOnState(getHost(),6);	
							}
							else {
								RibbonManager.getInstance().updateRibbonBasedOnState(getHost(),8);	
							}
						}
					});
					showBookmarkFrame(true);
				} else if (snapshot != null) {
					setSnapshotFrameVisible(true);
				} else if (layer != null) {
					// Layer branch.
					sheetInfoPanels.setSelectedDrawing(currentSheet, false, true);

					setCurrentSheetViewport();
					
					scrollToPoint(new Point(layer.getCurrentRevision().getMarkupPosX(), layer.getCurrentRevision().getMarkupPosY()));
					
					ArrayList<FtMarkupBean> layerList = new ArrayList<FtMarkupBean>(1);
					layerList.add(layer);
					
					setMarkupsOnView(layerList);
					
					// chooseDefaultMode(false) ends in applyViewMode with view-only mode, which
					// sets currentMarkup to null, so the layer has to be stored after this call.
					chooseDefaultMode(false);
					currentMarkup = layer;
					
					flipToCurrent();
					FastCatController.setStatusMessage(currentSheet.getSheetNumber(), currentSheet.getDrawingName());
					runBackgroundTasks();
					if (getHost().equals("designGrid")) {
						FastCatController.showDesignGrid(false);
					} else if (getHost().equals("shopGrid")) {
						FastCatController.showShopGrid(false);
					}
					// The ribbon update is posted: a cloud markup, with a cloud height above 0,
					// gets the cloud card and other markups get the line card, both with every
					// tool off.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							boolean editable = UserSession.checkAccess(UserSession.AccessRight.edit, currentMarkup.getViewRestricted(), (int)currentMarkup.getIdCreator());
							if (currentMarkup.getCurrentRevision().getCloudHeight() > 0) {
								RibbonManager.getInstance().showCard(getHost(), "CARD_KEY_CLOUD_MARKUP");
								MarkupToolState state = new MarkupToolState();
								state.setHasMarkups(getMarkupList() != null);
								state.setEnabled(true);
								state.setEditable(editable);
								// Now that we are in view mode reset the toolbar to its initial state with no tools active.
								state.setCloudEnabled(false);
								state.setLineEnabled(false);
								state.setRevisionEnabled(false);
								state.setNoteEnabled(false);
								state.setSnapshotEnabled(false);
								RibbonManager.getInstance().updateRevStateFromModel(
										getHost(),
										state);
							}
							else {
								RibbonManager.getInstance().showCard(getHost(), "CARD_KEY_LINE_MARKUP");
								MarkupToolState state = new MarkupToolState();
								state.setHasMarkups(getMarkupList() != null);
								state.setEnabled(true);
								state.setEditable(editable);
								// Now that we are in view mode reset the toolbar to its initial state with no tools active.
								state.setCloudEnabled(false);
								state.setLineEnabled(false);
								state.setRevisionEnabled(false);
								state.setNoteEnabled(false);
								RibbonManager.getInstance().updateStateFromModel(
										getHost(),
										state);
							}
						}
					});
				}
			}

		}.execute();
		}

	}

	@Override
	public void loadFastLinkSheet(final FtFastLinkBean fastLink, final Point accuratePoint, final float scale) {
		if (logger.isInfoEnabled()) {
			String msg = "GridSheetManager.taskLoadFastLinkSheet() - invoked with " +
					"link bean sheet id = [" + fastLink.getIdSheet() + "]";
			logger.info(msg);
		}
		fastLink.getCurrentRevision();

		// The sheet is looked up by the link's own sheet id and loaded at once.
		currentSheet = ProjectFacade.getSingleSheet((int) fastLink.getIdSheet());
		
		loadCurrentSheet();
		
		final float visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth()).floatValue();
		final float visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight()).floatValue();

		// The still picture is taken only when the pane has a size.
		flipToEmpty(((currentSheet != null && visibleWidth != 0 && visibleHeight != 0) ? true : false));

		pendingZoom = -100;
		clearBookmarks();

		FastCatController.getMainFrame().getTabbedPane().selectTab(FastCatTabbedPane.SHEETS);
		
		new BackgroundTask(true) {
			@Override
			protected void runInBackground()throws RuntimeException {
			    if (getHost().equals("designGrid")) {
			        FastCatController.showDesignGrid(false);
                } else if (getHost().equals("shopGrid")) {
                    FastCatController.showShopGrid(false);
                }
		    }
			
			@Override
			protected void runInAwt() {
				loadCurrentSheet();
				flipToEmpty(((currentSheet != null && visibleWidth != 0 && visibleHeight != 0) ? true : false));
				clearBookmarks();
				
				// The scale and point come from the caller rather than from the link revision.
				scaleCurrentSheet(scale, true);
				// FastLinks for this sheet are re-read from the DAO and attached to it before the
				// info panels refresh.
				ArrayList<FtFastLinkBean> layerList = FastLinkDao.getFastLinksForSheet((int) fastLink.getIdSheet(),null);
				getCurrentSheet().setFastLinkList(layerList);
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				setCurrentSheetViewport();
				
				scrollToPoint(new Point(accuratePoint.x, accuratePoint.y));
				flipToCurrent();
				FastCatController.setStatusMessage(currentSheet.getSheetNumber(), currentSheet.getDrawingName());
				if (host.equals("designGrid")) {
					SheetLayers.getInstance().showSheet(FastCatProperties.SheetType.DESIGN_SHEET);
				} else if (host.equals("shopGrid")) {
					SheetLayers.getInstance().showSheet(FastCatProperties.SheetType.SHOP_SHEET);
				}
				runBackgroundTasks();
                if (getHost().equals("designGrid")) {
                    FastCatController.showDesignGrid(false);
                } else if (getHost().equals("shopGrid")) {
                    FastCatController.showShopGrid(false);
                }
			}
		}.execute();
	}

	/**
	 * Loads the sheet a FastLink points to and scrolls to the linked position.
	 * 
	 * @param fastLink -
	 *            the FastLink whose target sheet is loaded.
	 */
	@Override
	public void loadFastLinkSheetRev(final FtFastLinkBean fastLink) {
		if (logger.isInfoEnabled()) {
			String msg = "GridSheetManager.taskLoadFastLinkSheetRev - invoked with " +
					"link bean linkto sheet id = [" + fastLink.getCurrentRevision().getLinkTo_id() + "]";
			logger.info(msg);
		}

		// The revision holds the target sheet id, magnification and position.
		final FtFastLinkRevBean rev = fastLink.getCurrentRevision();

		final SheetBeanWrapper sheetIn = ProjectFacade.getSingleSheet((int) rev.getLinkTo_id());

		boolean isLocal;
		
		try {
            isLocal = FileStore.isLocal(sheetIn.getFullPath());
        } catch (Exception e) {
            isLocal = false;
        }

		// Not-local handling is the same as in loadSheetAndView.
		if (isLocal == false)	{
		    String helpMsg = "The Selected item is not local.\n\n" +
		            "Please go to the Home screen and click the Synchronize button to " +
		            "synchronize your project's data.";
		    String dialogTitle = "Selected item not Local";
		    int selection = MainFrame.showChoiceDialog(helpMsg, dialogTitle, MessageDialogs.GO_HOME_OPTION);
		    setSheetLoadedFlag(false);
		    if (selection != MessageDialogs.GO_HOME) {
		        return;
		    } else{
		        FastCatController.showProjects();
		    }
		}	else {
		currentSheet = sheetIn;

		loadCurrentSheet();
		
		final float visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth()).floatValue();
		final float visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight()).floatValue();

		flipToEmpty(((currentSheet != null && visibleWidth != 0 && visibleHeight != 0) ? true : false));

		pendingZoom = -100;
		clearBookmarks();

		FastCatController.getMainFrame().getTabbedPane().selectTab(FastCatTabbedPane.SHEETS);
		
		new BackgroundTask(true) {
			@Override
			protected void runInBackground()throws RuntimeException {
				// The zoom to the link's target magnification happens in the background half; the
				// scroll to its target point follows on the event thread.
				scaleCurrentSheet(rev.getLinkTo_magnification(), true);
				if (getHost().equals("designGrid")) {
					FastCatController.showDesignGrid(false);
				} else if (getHost().equals("shopGrid")) {
					FastCatController.showShopGrid(false);
				}
			}
			
			@Override
			protected void runInAwt() {
				ArrayList<FtFastLinkBean> layerList = FastLinkDao.getFastLinksForSheet((int) rev.getLinkTo_id(),null);
				getCurrentSheet().setFastLinkList(layerList);
				
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				
				setCurrentSheetViewport();
				scrollToPoint(new Point(rev.getLinkTo_x(), rev.getLinkTo_y()));
				flipToCurrent();
				FastCatController.setStatusMessage(currentSheet.getSheetNumber(), currentSheet.getDrawingName());
			
				runBackgroundTasks();

				if (getHost().equals("designGrid")) {
					FastCatController.showDesignGrid(false);
				} else if (getHost().equals("shopGrid")) {
					FastCatController.showShopGrid(false);
				}
			}
		}.execute();
		}

	}

	@Override
	public void loadNextSelectedSheet(Integer directionIn) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskLoadNextSelectedSheet() - direction = [" + directionIn + "]");
		}

		// Only 1, 3, 5 and 7 are accepted: 1 finds the next sheet by grid y, 3 the previous by
		// grid x, 5 the previous by grid y and 7 the next by grid x. A null direction throws
		// NullPointerException on unboxing.
		if (directionIn.intValue() != 1 && directionIn.intValue() != 5 && directionIn.intValue() != 3
				&& directionIn.intValue() != 7) {
			throw new IllegalArgumentException("Invalid direction value!");
		}

		FtDrawingBean bean = null;

		switch (directionIn) {
		case 1:
			bean = DrawingDAO.findNextByGridY(getCurrentSheet().getDrawingbean());
			break;

		case 3:
			bean = DrawingDAO.findPreviousByGridX(getCurrentSheet().getDrawingbean());
			break;

		case 5:
			bean = DrawingDAO.findPreviousByGridY(getCurrentSheet().getDrawingbean());
			break;

		case 7:
			bean = DrawingDAO.findNextByGridX(getCurrentSheet().getDrawingbean());
			break;

		default:
			break;
		}

		// The DAO returns null when there is no sheet in that direction.
		if (bean == null) {
			throw new IllegalStateException("Can't find a sheet in the passed direction");
		}

		// This path reloads by id through loadSelectedSheetWrapper instead of using a preloaded
		// pane.
		loadSelectedSheet(Integer.valueOf(bean.getId()));
	}

	@Override
	public void loadSelectedSheet(Integer sheetIDIn) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskLoadSelectedSheet(Integer sheetID) - GNR invoked.");
		}

		// Looks the sheet up by id and hands it to the full load path.
		SheetBeanWrapper nuSheet = ProjectFacade.getSingleSheet(sheetIDIn.intValue());

		loadSelectedSheetWrapper(nuSheet);
	}

	public void loadSheetAt(Integer gridX, Integer gridY, Integer gridZ) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskLoadSelectedSheet(Integer x, Integer y, Integer z) -  GNR invoked.");
		}

		// Null coordinates default to the current sheet's, so currentSheet must be set whenever
		// any of them is null.
		if (gridX == null) {
			gridX = currentSheet.getGridX();
		}

		if (gridY == null) {
			gridY = currentSheet.getGridY();
		}
		
		if (gridZ == null) {
			gridZ = currentSheet.getGridZ();
		}

		final String navigationKey = String.valueOf(gridX) + ":" + String.valueOf(gridY) + ":" + String.valueOf(gridZ);
		
		// A key with no sheet loads nothing and shows no message.
		if (ProjectFacade.isNavigationKeyValid(navigationKey)) {
		    SheetBeanWrapper wrapper = ProjectFacade.getNavigationSheet(navigationKey);
		    loadSelectedSheetWrapper(wrapper);
		}
		
	}

	public void loadSelectedSheetWrapper(final SheetBeanWrapper sheetIn) {
		if (logger.isInfoEnabled()) {
			String msg = "GridSheetManager.taskLoadSelectedSheet() - GNR invoked, sheetIn is " +
					(sheetIn == null ? "null." : "not null.");
			logger.info(msg);
		}

		// sheetIn must be non-null for this warn-level log line.
		if (logger.isEnabledFor(Level.WARN)) {
			logger.warn("GridSheetManager.taskLoadSelectedSheet - sheetIn.getFullPath() attempting to load = ["
					+ sheetIn.getFullPath() + "]");
		}

		boolean isLocal;
		try {
			isLocal = FileStore.isLocal(sheetIn.getFullPath());
        } catch (Exception e) {
            isLocal = false;
        }
    
        // Not-local handling is the same as in loadSheetAndView.
        if (isLocal == false)	{
            String helpMsg = "The Selected item is not local.\n\n" +
                    "Please go to the Home screen and click the Synchronize button to " +
                    "synchronize your project's data.";
            String dialogTitle = "Selected item not Local";
            int selection = MainFrame.showChoiceDialog(helpMsg, dialogTitle, MessageDialogs.GO_HOME_OPTION);
            setSheetLoadedFlag(false);
            if (selection != MessageDialogs.GO_HOME) {
                return;
            } else{
                FastCatController.showProjects();
            }
        }	else {
		calculateViewportArea();

		final float visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth()).floatValue();
		final float visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight()).floatValue();

		flipToEmpty(((currentSheet != null && visibleWidth != 0 && visibleHeight != 0) ? true : false));
		
		// The outgoing sheet's zoom, view position and dead centre are kept so the new sheet opens
		// at the same zoom and place. With no sheet shown, or after setSkipViewSave, -100 asks for
		// a fit instead.
		if(currentSheet !=null && !skipViewSave) {
			pendingZoom =  ((ImageView)currentSheet.getView()).getCumulativeZoom();
			pendingScroll =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
			previousDeadCenter = new Point(currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterX(),currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterY());
			
			currentSheet.unLoad();
		}
		else {
		    pendingZoom =  -100;
		}
		// skipViewSave applies to one load only.
		skipViewSave = false;
		// Clears the pane and the info panels and sets currentSheet to null before the new sheet
		// is assigned.
		unloadCurrentSheet();
			
		currentSheet = sheetIn;
		    
		// The saved scroll is shifted by the difference between the two dead centres at the saved
		// zoom; see calculateNewViewPoint.
		Point currentDeadCenter = new Point(currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterX(),currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterY());
		if (pendingScroll != null) {	
			pendingScroll = calculateNewViewPoint(pendingZoom,previousDeadCenter, currentDeadCenter, pendingScroll);
		}
		// A point held over from a revision view replaces the computed scroll and is used only
		// once.
		if (savedViewPoint != null) {
			pendingScroll = new Point(savedViewPoint.x,savedViewPoint.y);
			savedViewPoint = null;
		}
		clearBookmarks();

		// The info panels are placed into the main frame's tabs on every load.
		FastCatController.getMainFrame().getTabbedPane().setTabContent(FastCatTabbedPane.SHEETS,sheetInfoPanels.getSheetPanel());
		FastCatController.getMainFrame().getTabbedPane().setTabContent(FastCatTabbedPane.NOTES,sheetInfoPanels.getNotePanel());
		FastCatController.getMainFrame().getTabbedPane().setTabContent(FastCatTabbedPane.SNAPSHOTS,sheetInfoPanels.getSnapshotPanel());
		FastCatController.getMainFrame().getTabbedPane().setTabContent(FastCatTabbedPane.MARKUPS,sheetInfoPanels.getMarkupPanel());
		FastCatController.getMainFrame().getTabbedPane().setTabContent(FastCatTabbedPane.FASTLINKS,sheetInfoPanels.getFastLinkPanel());

		FastCatController.getMainFrame().getTabbedPane().selectTab(FastCatTabbedPane.SHEETS);
		
		new BackgroundTask(true) {
			@Override
			protected void runInBackground()throws RuntimeException {
				// Loading and scaling run off the event thread; -100 selects a fit, and any other
				// value is applied as the zoom.
				loadCurrentSheet();
				if (pendingZoom == -100) {
					scaleCurrentSheetToFit();
				}
				else {
					scaleCurrentSheet(pendingZoom, true);
				}
			}
			
			@Override
			protected void runInAwt() {
				selectDrawing(sheetIn);
				// The view is installed before the scroll, so the scroll acts on the new view.
				setCurrentSheetViewport();
				if (pendingScroll != null) {
					scrollViewportToPoint(pendingScroll,true);
				}
				classifierHost.updateClassifier(selectedLayerNames, currentSheet.getSheetClassifier(), classifierIndex);
				flipToCurrent();
				if (getHost().equals("designGrid")) {
					FastCatController.showDesignGrid(false);
				} else if (getHost().equals("shopGrid")) {
					FastCatController.showShopGrid(false);
				}
				FastCatController.repaintViewers();
				FastCatController.setStatusMessage(currentSheet.getSheetNumber(), currentSheet.getDrawingName());
				runBackgroundTasks();
				
				// The markup list is reset first; the check-all, driven by the controller's
				// show-markup setting, is posted so it runs after this step.
				sheetInfoPanels.resetMarkupList();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						checkAllMarkups(FastCatController.isShowMarkup());
					}
					
				});
			}
		}.execute();
		    }

	}

	private Point  calculateNewViewPoint(
			float scale, Point previousDeadCenter, Point newDeadCenter, Point previousScroll) {
		
		logger.warn("GridSheetManager.calculateNewViewPoint rikko - scale = [" + scale + "], " +
				"prev=(" +(previousDeadCenter.x) + "," + (previousDeadCenter.y) + ") " +
				"current=(" +(newDeadCenter.x) + "," + (newDeadCenter.y) + ") " +
				"vp=(" +(previousScroll.x) + "," + (previousScroll.y) + ")");
		// When the new dead centre's x is 0, the previous scroll is returned unchanged.
		if (newDeadCenter.x == 0 || newDeadCenter.x ==0) {
			return new Point(previousScroll.x,previousScroll.y);
		}
		// The dead-centre difference is in image units and is scaled by the zoom, truncated to
		// int, before it is subtracted from the scroll. Example: scale 0.5, previous (1000,800)
		// and new (1200,700) give a difference of (-200,100), scaled to (-100,50), so a scroll of
		// (300,400) becomes (400,350).
		int xDiff = previousDeadCenter.x - newDeadCenter.x;
		int yDiff = previousDeadCenter.y - newDeadCenter.y;

		int nuXDiff = new Float(scale*xDiff).intValue();
		int nuYDiff = new Float(scale*yDiff).intValue();
		
		Point newPt = new Point(previousScroll.x - nuXDiff, previousScroll.y - nuYDiff);
		logger.warn("GridSheetManager.calculateNewViewPoint rikko - returning (" +(newPt.x) + "," + (newPt.y) + ")");
		return newPt;
	}
	
	public void unloadCurrentSheet() {
		if (currentSheet != null) {

			// A blank panel replaces the view before unLoad, so the pane no longer holds the
			// sheet's view.
			scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).setViewportView(new JPanel());
			currentSheet.unLoad();
			currentSheet = null;
			
			sheetInfoPanels.unloadSheet();
			
			// System.gc is only a request to the JVM.
			System.gc();
		}
	}
	
	@Override
	public void zoomFitSheet() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskZoomFitSheet() - invoked.");
		}

		// setCardVisible(true) here and false at the end bracket the fit for the ribbon.
		setCardVisible(true);
		calculateViewportArea();
		clearBookmarks();
		
		new BackgroundTask() {
			
			@Override
			protected void runInBackground() throws RuntimeException {
				scaleCurrentSheetToFit();
				FastCatController.onZoomDone();
			}
			
			@Override
			protected void runInAwt() {
				// fitViewPoint is the origin after a fit, so this scrolls to the top-left.
				if (fitViewPoint != null) {
					scrollToPoint(fitViewPoint);
				}
				setCardVisible(false);
				FastCatController.onZoomDone();
			}
		}.execute();
	}

	private void calculateViewportArea() {
		// Only measures and logs the viewport and scroll pane sizes; nothing is stored.
		JViewport viewPort = null;
		float visibleWidth;
		float visibleHeight;
		float scrollWidth;
		float scrollHeight;

		if (getRevisionView()!=null) {
			viewPort = scrollRevisions.getViewport();
			visibleWidth = new Integer(viewPort.getWidth()).floatValue();
			visibleHeight = new Integer(viewPort.getHeight()).floatValue();
			scrollWidth = new Integer(scrollRevisions.getWidth()).floatValue();
			scrollHeight = new Integer(scrollRevisions.getHeight()).floatValue();
		}
		else {
			viewPort = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport();
			visibleWidth = new Integer(viewPort.getWidth()).floatValue();
			visibleHeight = new Integer(viewPort.getHeight()).floatValue();
			scrollWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getWidth()).floatValue();
			scrollHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHeight()).floatValue();
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.calculateViewportPotentialArea() - Viewport - visibleWidth = [" + visibleWidth + "] visibleHeight = ["
					+ visibleHeight + "]");
		}
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.calculateViewportPotentialArea() - scrollpane - scrollWidth = [" + scrollWidth + "] scrollHeight = ["
					+ scrollHeight + "]");
		}
	}

	private void runBackgroundTasksNow() {
		// Runs the tasks on the caller's thread rather than through the event queue; the array
		// must already exist.
		for (BackgroundTask b : backgroundTasks) {
			if (b != null) {
				b.execute();
			}
		}
	}

	public SheetBeanWrapper getSheetAt(int x, int y, int z) {
		// Keys use the same "x:y:z" form that createBackgroundLoadTasks parses; the result is null
		// when the project has no sheet there.
		final String navigationKey = String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z);

		if (ProjectFacade.isNavigationKeyValid(navigationKey)) {
			return ProjectFacade.getNavigationSheet(navigationKey);
		}
		return null;
	}
	
	@Override
	public void resetAllPanels() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.resetAllPanels()");
		}

		// The still card is shown even when there is nothing to reset.
		cardLayout.show(cardPanel, EMPTY_KEY);

		if (currentSheet == null) {
			return;
		}

		// Every sheet pane loses its view; then each sheet named in navigationKeys and the current
		// sheet are unloaded. The revision pane is not touched.
		scrollPanesByKey.get(keyAliases.get(UP_TEMP_KEY)).setViewportView(null);
		scrollPanesByKey.get(keyAliases.get(DOWN_TEMP_KEY)).setViewportView(null);
		scrollPanesByKey.get(keyAliases.get(NEXT_TEMP_KEY)).setViewportView(null);
		scrollPanesByKey.get(keyAliases.get(PREV_TEMP_KEY)).setViewportView(null);
		scrollPanesByKey.get(keyAliases.get(FWD_TEMP_KEY)).setViewportView(null);
		scrollPanesByKey.get(keyAliases.get(BACK_TEMP_KEY)).setViewportView(null);
		scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).setViewportView(null);

		SheetBeanWrapper wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(NEXT_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(PREV_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(UP_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(DOWN_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(FWD_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(BACK_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		wrapper = ProjectFacade.getNavigationSheet(navigationKeys.get(CURRENT_NAV_KEY));

		if (wrapper != null) {
			wrapper.unLoad();
		}

		wrapper = null;

		// currentSheet becomes null, so methods that cast its view need a new load before they
		// run.
		currentSheet.unLoad();
		currentSheet = null;

	}

	private void unloadSheetByKey(String key) {
		SheetBeanWrapper wrapper = ProjectFacade.getNavigationSheet(key);

		// Sheets that are not loaded are left alone.
		if (wrapper != null && wrapper.isLoaded()) {
			wrapper.unLoad();
		}
	}

	public void moveToNextSheet() {
		clearBookmarks();
		
		// Zoom and view position are read on the calling thread before the task starts, so the
		// next sheet opens at the same zoom and place; currentSheet must be set.
		final float zoom = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		final Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
		new BackgroundTask(true) {

			@Override
			protected void runInBackground() throws RuntimeException {
				// Every neighbour except the target is unloaded; the old current sheet stays
				// loaded in its pane.
				unloadSheetByKey(navigationKeys.get(FWD_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(BACK_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(UP_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(DOWN_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(PREV_NAV_KEY));
				System.gc();
				
				String currentTemp = keyAliases.get(CURRENT_TEMP_KEY);
				String nextTemp = keyAliases.get(NEXT_TEMP_KEY);
				String prevTemp = keyAliases.get(PREV_TEMP_KEY);

				// Rotation: CURRENT takes the old NEXT card, PREV the old CURRENT card and NEXT
				// the old PREV card. From the start state this gives KEY_THREE, KEY_ONE and
				// KEY_TWO.
				keyAliases.put(CURRENT_TEMP_KEY, nextTemp);
				keyAliases.put(PREV_TEMP_KEY, currentTemp);
				keyAliases.put(NEXT_TEMP_KEY, prevTemp);

				// Relies on navigationKeys still holding the NEXT key from the last search.
				currentSheet = ProjectFacade.getNavigationSheet(navigationKeys.get(NEXT_NAV_KEY));
				scaleCurrentSheet(zoom, true);
				
				// New searches refill the other panes; the new PREV search finds the old current
				// sheet again.
				createBackgroundLoadTasks(currentSheet.getNavigationKey());
			}

			@Override
			protected void runInAwt() {
				refreshSelectedDrawing();
				scrollToPoint(viewPosition);
				flipToCurrent();
				// The new neighbour tasks start only after the scroll and the flip.
				runBackgroundTasks();
			}
		}.execute();
	}

	public void moveToPrevSheet() {
		clearBookmarks();
		
		final float zoom = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		final Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
		new BackgroundTask(true) {

			@Override
			protected void runInBackground() throws RuntimeException {
				// As in moveToNextSheet, all neighbours except the target are unloaded, and the
				// old current sheet keeps its pane.
				unloadSheetByKey(navigationKeys.get(FWD_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(BACK_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(UP_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(DOWN_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(NEXT_NAV_KEY));

				System.gc();
				
				String nextTemp = keyAliases.get(NEXT_TEMP_KEY);
				String prevTemp = keyAliases.get(PREV_TEMP_KEY);
				String currentTemp = keyAliases.get(CURRENT_TEMP_KEY);

				// Mirror of moveToNextSheet: CURRENT takes the old PREV card, PREV the old NEXT
				// card and NEXT the old CURRENT card.
				keyAliases.put(CURRENT_TEMP_KEY, prevTemp);
				keyAliases.put(PREV_TEMP_KEY, nextTemp);
				keyAliases.put(NEXT_TEMP_KEY, currentTemp);

				currentSheet = ProjectFacade.getNavigationSheet(navigationKeys.get(PREV_NAV_KEY));
				scaleCurrentSheet(zoom, true);
				createBackgroundLoadTasks(currentSheet.getNavigationKey());
			}

			@Override
			protected void runInAwt() {
				refreshSelectedDrawing();
				scrollToPoint(viewPosition);
				flipToCurrent();
				runBackgroundTasks();
			}
		}.execute();
	}

	public void moveToUpSheet() {
		clearBookmarks();
		
		final float zoom = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		final Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
		new BackgroundTask(true) {

			@Override
			protected void runInBackground() throws RuntimeException {
				unloadSheetByKey(navigationKeys.get(FWD_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(BACK_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(DOWN_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(PREV_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(NEXT_NAV_KEY));

				System.gc();
				
				String downTemp = keyAliases.get(DOWN_TEMP_KEY);
				String upTemp = keyAliases.get(UP_TEMP_KEY);
				String currentTemp = keyAliases.get(CURRENT_TEMP_KEY);

				// CURRENT takes the old UP card, DOWN the old CURRENT card and UP the old DOWN
				// card.
				keyAliases.put(CURRENT_TEMP_KEY, upTemp);
				keyAliases.put(DOWN_TEMP_KEY, currentTemp);
				keyAliases.put(UP_TEMP_KEY, downTemp);


				currentSheet = ProjectFacade.getNavigationSheet(navigationKeys.get(UP_NAV_KEY));
				scaleCurrentSheet(zoom, true);
				createBackgroundLoadTasks(currentSheet.getNavigationKey());
			}

			@Override
			protected void runInAwt() {
				refreshSelectedDrawing();
				scrollToPoint(viewPosition);
				flipToCurrent();
				runBackgroundTasks();
			}
		}.execute();
	}

	public void moveToDownSheet() {
		clearBookmarks();
		
		final float zoom = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		final Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();

		new BackgroundTask(true) {

			@Override
			protected void runInBackground() throws RuntimeException {
				unloadSheetByKey(navigationKeys.get(FWD_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(BACK_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(UP_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(PREV_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(NEXT_NAV_KEY));

				System.gc();
				
				String currentTemp = keyAliases.get(CURRENT_TEMP_KEY);
				String downTemp = keyAliases.get(DOWN_TEMP_KEY);
				String upTemp = keyAliases.get(UP_TEMP_KEY);

				// CURRENT takes the old DOWN card, DOWN the old UP card and UP the old CURRENT
				// card.
				keyAliases.put(CURRENT_TEMP_KEY, downTemp);
				keyAliases.put(DOWN_TEMP_KEY, upTemp);
				keyAliases.put(UP_TEMP_KEY, currentTemp);

				currentSheet = ProjectFacade.getNavigationSheet(navigationKeys.get(DOWN_NAV_KEY));
				scaleCurrentSheet(zoom, true);
				createBackgroundLoadTasks(currentSheet.getNavigationKey());
			}

			@Override
			protected void runInAwt() {
				refreshSelectedDrawing();
				scrollToPoint(viewPosition);
				flipToCurrent();
				runBackgroundTasks();
			}
		}.execute();
	}

	public void moveToBackSheet() {
		clearBookmarks();
		
		final float zoom = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		final Point viewPosition = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();

		
		new BackgroundTask(true) {

			@Override
			protected void runInBackground() throws RuntimeException {
				unloadSheetByKey(navigationKeys.get(FWD_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(UP_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(DOWN_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(PREV_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(NEXT_NAV_KEY));

				System.gc();
				
				String currentTemp = keyAliases.get(CURRENT_TEMP_KEY);
				String backTemp = keyAliases.get(BACK_TEMP_KEY);
				String fwdTemp = keyAliases.get(FWD_TEMP_KEY);

				// CURRENT takes the old BACK card, BACK the old FWD card and FWD the old CURRENT
				// card.
				keyAliases.put(CURRENT_TEMP_KEY, backTemp);
				keyAliases.put(BACK_TEMP_KEY, fwdTemp);
				keyAliases.put(FWD_TEMP_KEY, currentTemp);

				currentSheet = ProjectFacade.getNavigationSheet(navigationKeys.get(BACK_NAV_KEY));
				scaleCurrentSheet(zoom, true);
				createBackgroundLoadTasks(currentSheet.getNavigationKey());
			}

			@Override
			protected void runInAwt() {
				refreshSelectedDrawing();
				scrollToPoint(viewPosition);
				flipToCurrent();
				runBackgroundTasks();
			}
		}.execute();
	}

	public void moveToFwdSheet() {
		clearBookmarks();
		
		final float zoom =  ((ImageView)currentSheet.getView()).getCumulativeZoom();
		final Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();

		new BackgroundTask(true) {

			@Override
			protected void runInBackground() throws RuntimeException {
				unloadSheetByKey(navigationKeys.get(BACK_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(UP_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(DOWN_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(PREV_NAV_KEY));
				unloadSheetByKey(navigationKeys.get(NEXT_NAV_KEY));

				System.gc();
				
				String currentTemp = keyAliases.get(CURRENT_TEMP_KEY);
				String fwdTemp = keyAliases.get(FWD_TEMP_KEY);
				String backTemp = keyAliases.get(BACK_TEMP_KEY);

				// CURRENT takes the old FWD card, FWD the old BACK card and BACK the old CURRENT
				// card.
				keyAliases.put(CURRENT_TEMP_KEY, fwdTemp);
				keyAliases.put(FWD_TEMP_KEY, backTemp);
				keyAliases.put(BACK_TEMP_KEY, currentTemp);

				currentSheet = ProjectFacade.getNavigationSheet(navigationKeys.get(FWD_NAV_KEY));
				scaleCurrentSheet(zoom, true);
				createBackgroundLoadTasks(currentSheet.getNavigationKey());
			}

			@Override
			protected void runInAwt() {
				refreshSelectedDrawing();
				scrollToPoint(viewPosition);
				flipToCurrent();
				runBackgroundTasks();
			}
		}.execute();
	}

	@Override
	public void zoomAndScroll(float scale, boolean smoothScale, Point point, boolean useCenterPoint) {
		// Always updates the ribbon's grid-select or revision-details control.
		zoomAndScrollSheet(scale, smoothScale, point, useCenterPoint, true);
	}
	
	@Override
	public void zoomAndScrollSheet(final float factor, final boolean smoothScale, final Point point, final boolean useCenterPoint,
			final boolean updateRibbon) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskScaleAndScroll()");
		}
		
		// The ribbon's saved card state is set for the duration of the zoom and cleared again in
		// runInAwt.
		setCardVisible(true);
		clearBookmarks();
		flipToEmpty(true);

		new BackgroundTask(true) {
			@Override
			protected void runInBackground() throws RuntimeException {
				// With useCenterPoint, the target is computed from the view before scaling, so the
				// visible centre stays in place.
				if (useCenterPoint) {
					determineCenterPoint(factor);
				}
				scaleCurrentSheet(factor, smoothScale);
				FastCatController.onZoomDone();
			}

			@Override
			protected void runInAwt() {
				// centerPoint takes precedence over point and is cleared after use; without it,
				// point must be non-null.
				if (centerPoint != null) {
					scrollToPoint(centerPoint);
					centerPoint = null;
				} else {
					scrollToPoint(point);
				}
				// Flips back to whichever card is live: the revision card or the current sheet
				// card.
				if (getRevisionView()!=null) {
					flipToRevision();
				}
				else {
					flipToCurrent();
				}
				
				// The neighbour tasks are run again after every zoom.
				runBackgroundTasks();
				setCardVisible(false);
				FastCatController.setZoomFactor(getCurrentView().getCumulativeZoom());
				// updateRibbon enables the revision-details or grid-select control; zoomStep
				// passes false.
				if (updateRibbon) {
					if (getRevisionView()!=null) {
						RibbonManager.getInstance().setRevDetailsEnabled(host, true);
					}
					else {
						RibbonManager.getInstance().setSelectGridEnabled(host, true);
					}
				}
				RibbonManager.getInstance().updateGridButtons(
						host, 
						getCurrentView().getCumulativeZoom(),
						getZoomFit());
			}
		}.execute();
	}

	public void logCurrentState() {
		// The text is built even when info logging is off; currentSheet must be non-null.
		StringBuilder items = new StringBuilder();

		items.append("\n\n");

		items.append(" ---> visibleWidth = [");
		items.append(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth());
		items.append("]\n");

		items.append(" ---> visibleHeight = [");
		items.append(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight());
		items.append("]\n");

		items.append(" ---> viewPosition = [");
		items.append(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition());
		items.append("]\n");

		items.append(" ---> current view pref size = [");
		items.append(((JDesktopPane) currentSheet.getView()).getPreferredSize());
		items.append("]\n");

		items.append(" ---> current view size = [");
		items.append(((JDesktopPane) currentSheet.getView()).getSize());
		items.append("]\n");

		items.append(" ---> current view width = [");
		items.append(((JDesktopPane) currentSheet.getView()).getWidth());
		items.append("]\n");

		items.append(" ---> current view height = [");
		items.append(((JDesktopPane) currentSheet.getView()).getHeight());
		items.append("]\n");
		
		items.append("\n\n");

		if (logger.isInfoEnabled()) {
			logger.info("DesignGridSheetManager.logCurrentState() - current state: " + items.toString());
		}
	}

	public void zoomByFactor(final float factor, final boolean smoothScale, final Point point) {

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.zoomByFactor() - invoked, with ");
		}

		int visibleWidth;
		int visibleHeight;
		
		// Sizes come from the scroll pane, scrollbars included, as in the fit methods.
		if (getRevisionView()!=null) {
		    visibleWidth = scrollRevisions.getWidth();
		    visibleHeight = scrollRevisions.getHeight();
		}
		else {
		    visibleWidth = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getWidth();
		    visibleHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHeight();
		}
		
		final int scrollWidth = visibleWidth;
		final int scrollHeight = visibleHeight;
		
		// On the event thread, the zoom runs in a background task and the scroll follows in
		// runInAwt. Off it, everything runs on the calling thread and point is not used.
		if (SwingUtilities.isEventDispatchThread()) {
			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.zoomByFactor() - inside event dispatch thread.");
			}

			new BackgroundTask() {
				@Override
				protected void runInBackground()throws RuntimeException{
					getCurrentView().setCumulativeZoom(factor, scrollWidth, scrollHeight, smoothScale);
				}
				@Override
				protected void runInAwt() {
					// Markups are cleared from the view after any zoom through this method.
					clearMarkups();
					
					if (getRevisionView()!=null) {
					    scrollRevisions.revalidate();
					}
					else {
					    scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).revalidate();				
					}
					if (point != null) {
						JViewport currentViewPort = null;
						
						int horizontalScrollHeight;
						
						if (getRevisionView() != null) {
							currentViewPort = scrollRevisions.getViewport();
							horizontalScrollHeight = scrollRevisions.getHorizontalScrollBar().getHeight();
						}
						else {
							currentViewPort = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport();
							horizontalScrollHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHorizontalScrollBar().getHeight();
						}
						
						int viewWidth = currentViewPort.getWidth();
						int viewHeight = currentViewPort.getHeight();
						
						// Same conversion as scrollViewportToPoint in relative mode: point becomes
						// the new top-left.
						int offsetX = point.x - currentViewPort.getViewPosition().x;
						int offsetY = point.y - currentViewPort.getViewPosition().y;

						Rectangle region = new Rectangle(offsetX, offsetY, viewWidth, viewHeight);

						if (logger.isInfoEnabled()) {
							logger.info("GridSheetManager.zoomByFactor().doWorkInsideAWT() - scrolling to [" + region + "]");
						}

						if (getRevisionView()!=null) {
							scrollRevisions.getViewport().scrollRectToVisible(region);
						}
						else {
							scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().scrollRectToVisible(region);
						}
						JViewport cvp = currentViewPort;
						cvp.getWidth();
						cvp.getHeight();

						if (logger.isInfoEnabled()) {
							logger.info("GridSheetManager.zoomByFactor.doWorkInsideAWT() - currentViewPort.getWidth()  = ["
									+ currentViewPort.getWidth() + "]");
							logger.info("GridSheetManager.zoomByFactor.doWorkInsideAWT() - currentViewPort.getHeight() = ["
									+ currentViewPort.getHeight() + "]");
						}
						logCurrentState();
					}
					FastCatController.onZoomDone();
				}
			}.execute();
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.zoomByFactor() - outside event thread.");
			}

			clearMarkups();
						
			getCurrentView().setCumulativeZoom(factor, scrollWidth, scrollHeight, smoothScale);
			if (getRevisionView() != null) {
			    scrollRevisions.revalidate();
			}
			else {
			    scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).revalidate();
			}
				
			FastCatController.onZoomDone();
		}

	}

	
	@Override
	public void chooseDefaultMode(boolean forceUpdate) {
	    // A null cloudMode lets chooseMode pick the mode from the markups on the view.
	    this.chooseMode(null,forceUpdate);
	}
	
	@Override
	public void chooseMode(Boolean cloudMode, boolean forceUpdate) {
		chooseMode(cloudMode,forceUpdate,false);
	}

	@Override
	public void chooseMode(Boolean cloudMode, boolean forceUpdate, boolean currentOnly) {
		ImageView view = (ImageView) currentSheet.getView();
		// Without forceUpdate the result is always view-only, whatever cloudMode says;
		// currentSheet must be set in either case.
		if (forceUpdate){
			if(cloudMode != null){
				if(cloudMode){
					applyViewMode(ViewMode.cloud_mode, currentOnly);
				}
				else {
					applyViewMode(ViewMode.draw_mode,currentOnly);
				}
			}
			else {
				// The mode follows the first markup: no box means a line markup and draw mode, a
				// box means cloud mode, and an empty list means draw mode.
				ArrayList<FtMarkupBean> markupList = view.getMarkups();
				if (markupList != null && markupList.size()>0) {
					if (markupList.get(0).getBox() == null) {
						applyViewMode(ViewMode.draw_mode,currentOnly);
					}
					else {
						applyViewMode(ViewMode.cloud_mode,currentOnly);
					}
				}
				else {
					applyViewMode(ViewMode.draw_mode,currentOnly);
				}
			}
		}
		else {
			applyViewMode(ViewMode.viewonly_mode,currentOnly);
		}
	}

	@Override
	public void reloadMarkupList(final int[] selectedIndices) {
		new BackgroundTask(true) {
			@Override
			protected void runInBackground() throws RuntimeException {
				// Markups are re-read from the DAO into the current sheet before the UI is reset.
				ArrayList<FtMarkupBean> markUps = MarkupDAO.getMarkupsForSheet(getCurrentSheet().getSheetID(),null);
				getCurrentSheet().setMarkupBeanList(markUps);
			}

			@Override
			protected void runInAwt() {
				chooseDefaultMode(false);
				setZoomBoxCursor(isZoomBoxActive());
				RibbonManager.getInstance().showCard(host,"CARD_KEY_VIEW");
				applySelectedLayers(selectedIndices);
				// The controller's selection is cleared after it has been applied, so it is used
				// only once.
				FastCatController.setSelectedMarkupIndices((int[])null);
				FastCatController.doUIAction(ClientAction.UPDATE_PROPERTIES_PANEL_ACTIVATION, host, new Boolean(true));
			}
		}.execute();
	}

	@Override
	public void setPrintMode(boolean value) {
		// Sets the mode directly on the sheet view, bypassing applyViewMode, so the viewport's
		// drawing flag and currentMarkup are not changed.
		if (value) {
			((ImageView)currentSheet.getView()).setMode(ViewMode.print_mode);
		}
		else {
			((ImageView)currentSheet.getView()).setMode(ViewMode.viewonly_mode);
		}
	}

	@Override
	public void setViewMode(ViewMode mode) {
	    applyViewMode(mode, false);
	}

	@Override
	public void setFastLinkColor(Integer fastLinkColor) {
		// Kept for the cursor choice and for the type recoding when the link is saved, and also
		// pushed to the sheet view.
		this.fastLinkColor = fastLinkColor;
		ImageView view = (ImageView) currentSheet.getView();
		if (fastLinkColor == null) {
			view.setFastLinkColor((Integer) null);
		}
		else {
			view.setFastLinkColor(this.fastLinkColor);
		}
	}

	@Override
	public void applyViewMode(ViewMode mode, boolean layersOnly) {
		// Any note frame is removed before the mode changes.
		removeExistingBookmarks();
		GridViewport viewPort = (GridViewport) scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport();
		ImageView view = (ImageView) currentSheet.getView();
		// Draw mode enables drawing on the GridViewport and shows the pencil. Cloud mode sets the
		// host on the view and uses the default cursor, but leaves the viewport's drawing flag as
		// it was.
		if (mode == ViewMode.draw_mode) {
			viewPort.setDrawingEnabled(true);
			view.setEditMode(true, ViewMode.draw_mode,layersOnly);
			
			view.setCursor(ImageManager.CURSOR_PENCIL);
		}
		else if (mode == ViewMode.cloud_mode) {
			view.setHost(getHost());
			view.setEditMode(true, ViewMode.cloud_mode,layersOnly);
			view.setCursor(Cursor.getDefaultCursor());
		}
		else if (mode == ViewMode.fastlink_mode) {
			// FastLink mode sets the colour before the mode, and the cursor follows the colour; a
			// colour that matches none of the constants keeps the current cursor.
			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.setMode - this.fastLinkColor = [" + fastLinkColor + "]");
			}
			view.setFastLinkColor(fastLinkColor);
			view.setMode(ViewMode.fastlink_mode);
		
			if (fastLinkColor == FtFastLinkRevBean.PIN_GREEN) {
				view.setCursor(ImageManager.CURSOR_FASTLINK);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_BLUE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_BLUE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_RED) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_RED);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_ROSE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_ROSE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_YELLOW) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_YELLOW);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_BROWN) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_BROWN);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_D_GREEN) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_D_GREEN);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_D_GRAY) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_D_GRAY);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_D_RED) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_D_RED);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_L_BLUE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_L_BLUE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_L_PURPLE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_L_PURPLE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_OLIVE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_OLIVE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_ORANGE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_ORANGE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_PINK) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_PINK);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_P_BLUE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_P_BLUE);
			}
			else if (fastLinkColor == FtFastLinkRevBean.PIN_PURPLE) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_PURPLE);
			}			
			else if (fastLinkColor == FtFastLinkRevBean.PIN_SNAPSHOT) {
				view.setCursor(ImageManager.CURSOR_FASTLINK_SNAPSHOT);
			}
		}
		else {
			// Every other mode, view-only and print included, ends any markup edit: currentMarkup
			// is cleared and drawing is switched off.
			currentMarkup = null;
			viewPort.setDrawingEnabled(false);
			
			if (view != null) {
			    view.setEditMode(false, ViewMode.viewonly_mode,layersOnly);
			    view.setCursor(ImageManager.CURSOR_HAND_OPEN);
			}
		}
	}
	
	@Override
	public void clearMarkups() {
		// Setting an empty list also puts the view into view-only mode.
		setMarkupsOnView(new ArrayList<FtMarkupBean>(0));
	}
	
	public void setMarkupsOnView(ArrayList<FtMarkupBean> markups) {
		// Acts on getCurrentView, so a revision view gets the markups while it is shown. The mode
		// is set on the view directly, leaving the viewport's drawing flag and currentMarkup
		// unchanged; without a view nothing happens.
		if (getCurrentView() != null) {
			getCurrentView().setMarkups(markups);
			getCurrentView().setMode(ViewMode.viewonly_mode);
			getCurrentView().repaint();
		}
	}
	
	public void setFastLinksOnView(ArrayList<FtFastLinkBean> fastLinks) {
		// Same pattern as setMarkupsOnView, for FastLinks.
		if (getCurrentView() != null) {
			getCurrentView().setFastLinks(fastLinks);
			getCurrentView().setMode(ViewMode.viewonly_mode);
			getCurrentView().repaint();
		}
	}
	
	public FtMarkupBean createMarkupBean(FtMarkupBean layerBeanIn, String layerName, int layerIDIn, boolean cloudMode) {
		logger.info("GridSheetManager.createAsBuiltLayerBean() -  [" + (layerBeanIn == null ? "layer bean is null" : "layer bean is not null") + "]");

		// The current zoom and view position are stored with the revision, so viewMarkup can later
		// restore this exact view.
		float subScale = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
		
		
		FtMarkupBean nuLayer = layerBeanIn;

		// A new bean gets the passed id, which is 0 from saveMarkupLayer and later makes it insert
		// the bean; an existing bean is changed in place.
		if (layerBeanIn == null) {
			nuLayer = new FtMarkupBean();
			nuLayer.setId(layerIDIn);
			nuLayer.setTitle(layerName);
			nuLayer.setIdProj(ProjectFacade.getProjectId());
			nuLayer.setIdCreator(UserSession.getUserId());
		}
		
		// Cloud markups take their title, box and bounds from the view's InteractionManager; the
		// cast fails if the view has another kind of manager.
		if (cloudMode) {
		    InteractionManager manager = (InteractionManager) getCurrentView().getInteractionManager();
			nuLayer.setRevision(manager.getTitle(),manager.getBox().toString(),UserSession.getUserId());
			
			nuLayer.getCurrentRevision().setCloudHeight(manager.getCloudBounds().height);
			nuLayer.getCurrentRevision().setCloudWidth(manager.getCloudBounds().width);
			nuLayer.getCurrentRevision().setCloudX(manager.getCloudBounds().x);
			nuLayer.getCurrentRevision().setCloudY(manager.getCloudBounds().y);
			
			nuLayer.setBox(manager.getBox());
		}
		else {
			// Line markups store the view's lines, and the revision stores them encoded with
			// LineEncoder.
			nuLayer.setLines(getCurrentView().getLines());
			nuLayer.setRevision("",LineEncoder.encode((getCurrentView().getLines())),UserSession.getUserId());
		}
		
		nuLayer.getCurrentRevision().setMarkupPosX(viewPosition.x);
		nuLayer.getCurrentRevision().setMarkupPosY(viewPosition.y);
		nuLayer.getCurrentRevision().setMarkupMagnification(subScale);
		nuLayer.getCurrentRevision().setIdAuthor(UserSession.getUserId());
		
		return nuLayer;
	}
	
	public String getCurrentClassifier() {
		if (currentSheet != null) {
			return currentSheet.getSheetClassifier();
		} else {
			return null;
		}
	}

	public String getCurrentFloorName() {
		if (currentSheet != null) {
			return currentSheet.getFloorName();
		} else {
			return null;
		}
	}

	@Override
	public ImageView getCurrentView() {
        // The revision view comes first, then the sheet view, and null when neither exists; many
        // callers dereference the result without a check.
        if (revisionView != null) {
            return (ImageView) revisionView;
        } else if (currentSheet != null) {
            return (ImageView) currentSheet.getView();
        } else {
            return null;
        }
    }

	@Override
	public JScrollPane getScrollPane() {
		// Same precedence as getCurrentView.
		if (revisionView!=null) {
			return scrollRevisions;
		}
		else {
			return scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY));
		}
	}

	public void resetScaleToPreferred() {
		// Reports the fit state to the ribbon, as the fit methods do.
		setCardState(-1);
		float visibleWidth;
		float visibleHeight;
		
		if (getRevisionView()!=null) {
			visibleWidth = new Integer(scrollRevisions.getViewport().getWidth()).floatValue();
			visibleHeight = new Integer(scrollRevisions.getViewport().getHeight()).floatValue();
		}
		else {
			visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth()).floatValue();
			visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight()).floatValue();
		}
		
		// Ratio of the viewport to the view's preferred size; the smaller one goes to zoomByFactor
		// with the origin as target. Example: a 900x600 viewport and an 1800x2400 preferred size
		// give 0.5 and 0.25, so 0.25 is used.
		float viewWidth = new Integer(getCurrentView().getPreferredSize().width).floatValue();
		float viewHeight = new Integer(getCurrentView().getPreferredSize().height).floatValue();

		float scaleX = new Float(visibleWidth / viewWidth);
		float scaleY = new Float(visibleHeight / viewHeight);

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.zoomToFitScreen() - visibleWidth = [" + visibleWidth + "], visibleHeight = [" + visibleHeight + "]");
			logger.info("GridSheetManager.zoomToFitScreen() - viewWidth = [" + viewWidth + "], viewHeight = [" + viewHeight + "]");
			logger.info("GridSheetManager.zoomToFitScreen() - scaleX = [" + scaleX + "], scaleY = [" + scaleY + "]");
		}

		float factor = Math.min(scaleX, scaleY);

		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.zoomToFitScreen() - using [" + factor + "]");
		}

		
		zoomByFactor(factor, true, new Point(0, 0));
	}

	public void scrollCurrentSheetToPoint(final Point pt) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.scrollCurrentSheetToPoint() - invoked.");
		}

		logCurrentState();

		// The background half only logs; the scroll happens in runInAwt.
		new BackgroundTask() {
			@Override
			protected void runInBackground()throws RuntimeException {
				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.scrollCurrentSheetToPoint() - invoked.");
				}
			}

			@Override
			protected void runInAwt() {
				int visibleWidth;
				int visibleHeight;
				Point viewPosition;

				if (getRevisionView()!=null) {
					visibleWidth = scrollRevisions.getViewport().getWidth();
					visibleHeight = scrollRevisions.getViewport().getHeight();
					viewPosition = scrollRevisions.getViewport().getViewPosition();
					
				}
				else {
					visibleWidth = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth();
					visibleHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight();
					viewPosition = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
				}
				
				// Nothing happens when the view already starts at pt.
				if (pt.x == viewPosition.x && pt.y == viewPosition.y) {
					if (logger.isInfoEnabled()) {
						logger.info("GridSheetManager.scrollCurrentSheetToPoint() - no need to scroll... view port is in the proper place");
					}
					return;
				}

				// Here pt is the rectangle origin without subtracting the view position, so it
				// acts as an offset from the visible area, as in the absolute mode of
				// scrollViewportToPoint.
				Rectangle region = new Rectangle(pt.x, pt.y, visibleWidth, visibleHeight);

				JDesktopPane image; 
				Point viewPosition2;
				if (getRevisionView()!=null) {
					scrollRevisions.getViewport().scrollRectToVisible(region);
					image = ((JDesktopPane) scrollRevisions.getViewport().getView());
					viewPosition2 = scrollRevisions.getViewport().getViewPosition();
				}
				else {
					scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().scrollRectToVisible(region);
					image = ((JDesktopPane) scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getView());
					viewPosition2 = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
				}
				

				// The rest only logs the positions before and after the scroll.
				Point curPt = pt;

				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.scrollCurrentSheetToPoint() - invoked for point = (" + curPt.x + "," + curPt.y + ")");
					logger.info("GridSheetManager.scrollCurrentSheetToPoint() - orig viewPosition = (" + viewPosition.x + "," + viewPosition.y + ")");
					logger.info("GridSheetManager.scrollCurrentSheetToPoint() - adj viewPosition  = (" + viewPosition2.x + "," + viewPosition2.y
							+ ")");
					logger.info("GridSheetManager.scrollCurrentSheetToPoint() - difference  x = [" + (curPt.x - viewPosition2.x) + "], y = ["
							+ (curPt.y - viewPosition2.y) + "]");
					logger.info("GridSheetManager.scrollCurrentSheetToPoint() - overall image pref size = (" + image.getPreferredSize() + ")");
				}
			}
		}.execute();
	}

	@Override
	public void startZoomBox() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.zoomBoxStart() - setcuror to [" + ImageManager.CURSOR_ZOOM_BOX + "]");
		}
		
		// Sets the zoom-box cursor on the view itself, whereas setZoomBoxCursor sets it on the
		// viewport.
		if (getRevisionView()!=null) {
			getRevisionView().setCursor(ImageManager.CURSOR_ZOOM_BOX);
		}
		else {
			getCurrentView().setCursor(ImageManager.CURSOR_ZOOM_BOX);
		}
		
		FastCatController.onZoomDone();
	}

	@Override
	public void setZoomBoxCursor(boolean zoomMode) {
		// Uses the zoom-box cursor when on and the open hand when off, on the live viewport;
		// onZoomDone is reported either way.
		if (zoomMode) {
			if (getRevisionView()!=null) {
				scrollRevisions.getViewport().setCursor(ImageManager.CURSOR_ZOOM_BOX);
			}
			else {
				scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().setCursor(ImageManager.CURSOR_ZOOM_BOX);	
			}
		} else {
			if (getRevisionView()!=null) {
				scrollRevisions.getViewport().setCursor(ImageManager.CURSOR_HAND_OPEN);
			}
			else {
				scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().setCursor(ImageManager.CURSOR_HAND_OPEN);
			}
		}
		
		FastCatController.onZoomDone();
	}

	public void setHandCursor() {
		if (getRevisionView()!=null) {
			scrollRevisions.getViewport().setCursor(ImageManager.CURSOR_HAND_OPEN);
		}
		else {
			scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().setCursor(ImageManager.CURSOR_HAND_OPEN);
		}
		FastCatController.onZoomDone();
	}

	public FtNoteBean createNoteBean() {
		// The note records the current zoom and view position, so viewNote can restore this view
		// later.
		float noteMagnification = ((ImageView)currentSheet.getView()).getCumulativeZoom();
		Point viewPosition =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();

		// The window is placed 50 pixels right of and below the visible top-left and is a third of
		// the viewport high; its width is stored as -1. Example: a 900x600 viewport at (1200,300)
		// gives a window at (1250,350) that is 200 high.
		int windowWidth = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getWidth() / 3;
		int windowHeight = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getHeight() / 3;
		int noteWindowX = viewPosition.x + 50;
		int noteWindowY = viewPosition.y + 50;
		
		FtNoteBean noteBean = new FtNoteBean();
		noteBean.setIdProj(ProjectFacade.getProjectId());
		noteBean.setIdCreator(UserSession.getUserId());
		noteBean.setIdSheet(getCurrentSheet().getSheetID());
		
		FtNoteRevBean rev = new FtNoteRevBean();
		rev.setIdAuthor(UserSession.getUserId());
		rev.setNoteMagnification(noteMagnification);
		rev.setNotePosX(viewPosition.x);
		rev.setNotePosY(viewPosition.y);
		rev.setNoteWindowHeight(windowHeight);
		rev.setNoteWindowWidth(-1);
		rev.setNoteWindowX(noteWindowX);
		rev.setNoteWindowY(noteWindowY);		
	
		noteBean.setRevision(rev);

		return noteBean;
	}

	@Override
	public void createSnapshotForCurrentSheet(final JFrame frame, final String absolutePath) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.createSnapShotForCurrentSheetAndSetvisible - absolutePath = [" + absolutePath + "]");
		}

		new BackgroundTask() {
			@Override
			protected void runInBackground()throws RuntimeException {
				
				FtSnapshotBean ssb = new FtSnapshotBean();
				ssb.setIdProj(ProjectFacade.getProjectId());
				
				// The image path is built from the current project id, the value 400 and the next
				// snapshot id from SnapshotDAO; the file itself is written only when the snapshot
				// is saved.
				String fullPath = FileStore.filePath(
						ProjectFacade.getCurrentProjectId(),
						400,
						(int)SnapshotDAO.nextSnapshotId(null));
				
				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.createSnapShotForCurrentSheetAndSetvisible - fullPath = [" + fullPath + "]");
				}
				
				ssb.setImagePath(fullPath);
				ssb.setIdCreator(UserSession.getUserId());

				// Without absolutePath the visible viewport is captured; with it, the sheet image
				// at that path is used. Both captures carry the sheet number.
				if (absolutePath == null) {
					ssb.setBaseImage(captureImage(currentSheet.getSheetNumber()));
				} else {
					ssb.setBaseImage(captureSheetImage(absolutePath, currentSheet.getSheetNumber()));
				}
				// A new snapshot is always editable.
				snapshotPanel = new SnapshotEditDialog(frame, true, ssb.getTitle());
				snapshotPanel.setHost(getHost());
				snapshotPanel.setSnapshot(ssb);
			}

			@Override
			protected void runInAwt()throws RuntimeException {
				snapshotPanel.setVisible(true);
				FastCatController.getMainFrame().showDialog(snapshotPanel);
			}
		}.execute();
	}

	@Override
	public boolean saveSnapshotCurrent(boolean fromFieldRequest) {
		// A null snapshot makes saveSnapshot use the one held by the open dialog.
		return saveSnapshot(null, fromFieldRequest);
	}

	@Override
	public boolean saveSnapshot(FtSnapshotBean snapshotArgs, final boolean fromFieldRequest) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doSnapshotSave -- invoked");
		}

		// With no argument, the dialog's snapshot is used, so snapshotPanel must exist.
		final FtSnapshotBean snapshot  = ((snapshotArgs==null)?snapshotPanel.getSnapshot():snapshotArgs);

		String title = snapshot.getTitle();

		Component glassPane=null;
		// The name dialog is parented on the glass pane, or on the content pane during print
		// preview.
		if (!FastCatController.isPrintPreview()) {
			glassPane = FastCatController.getMainFrame().getGlassPane();
		}
		else {
			glassPane = FastCatController.getMainFrame().getContentPane();
		}
		
		// Only an untitled snapshot prompts for a name. The privacy choice is offered only when
		// the private feature is on and the public one is off, and never in print preview.
		if (title == null || title.trim().length() ==0) {
			String proposedTitle = NameGenerator.nextSnapshotName();
			boolean displayPrivacy = !FeatureGate.isEnabled(ClientAction.FEATURE_SNAPSHOTS_PUBLIC) 
					&& FeatureGate.isEnabled(ClientAction.FEATURE_SNAPSHOTS_PRIVATE);
			NameDialog nd = new NameDialog("Specify Name",
					"Please specify a name for this snapshot:",
					proposedTitle, 
					glassPane, displayPrivacy);
			if (FastCatController.isPrintPreview()) {
				nd.setPrivacyVisible(false);
			}
			nd.showDialog();

			String name = nd.getName();
			int privacy = nd.getPrivacy(); 
			// Cancel or a blank name restores the glass pane, makes it visible and abandons the
			// save.
			if (nd.isCancelled() || name == null || name.trim().length() == 0) {
				FastCatController.getMainFrame().setGlassPane(glassPane);
				revalidate();
				FastCatController.getMainFrame().getGlassPane().setVisible(true);
				return false;
			}
			snapshot.setTitle(name);
			snapshot.setViewRestricted(privacy);
		}
		
		BackgroundTask task = new BackgroundTask() {
			@Override
			protected void runInBackground()throws RuntimeException {
				
				int sheetID;
				// Without a current sheet, the snapshot's own sheet id is used.
				if (getCurrentSheet() != null) {
					sheetID = getCurrentSheet().getSheetID();
				} else {
					sheetID = (int) snapshot.getIdSheet();
				}
	
				boolean writeImage = false;
				// Id 0 means the snapshot is not stored yet: its image file is written as JPEG and
				// it is created out of sync. Otherwise only the bean is saved and synced.
				if (snapshot.getId() == 0) {
					
					String absPath = snapshot.getImagePath();
					int lastSeparator = absPath.lastIndexOf(File.separatorChar);
					File directories = new File(absPath.substring(0, lastSeparator));
					
					// File.mkdir creates only the last missing directory level.
					if (!directories.exists()) {
						directories.mkdir();
					}
					
					File imgFile = new File(absPath);
					
					try {
						ImageIO.write(snapshot.getBaseImage(), "jpg", imgFile);
					} catch (IOException e) {
						if (logger.isEnabledFor(Level.ERROR)) {
							logger.error("GridSheetManager.doSnapshotSave() - problems saving image... stack trace to follow...");
						}
						e.printStackTrace();
					}
					writeImage = true;
					SnapshotDAO.createNewOutOfSyncSnapshot(sheetID, snapshot);
				} else {
					SnapshotDAO.saveOrUpdateLocalBeanAndSync(snapshot, null, null, 0);
				}

				// The sheet's snapshot list is re-read so the info panels show the new entry.
				ArrayList<FtSnapshotBean> snapshots = SnapshotDAO.getSnapshotsForSheet(sheetID,null);
				if (getCurrentSheet()!=null) {
					getCurrentSheet().setSnapshotList(snapshots);
				}
				snapshotDirty = false;
				// Only new snapshots are reported to the controller.
				if (writeImage) {
					FastCatController.addNewlyCreatedSnapshot(currentSheet.getDrawingbean().getDrawingNumber(), snapshot);
				}
			}

			@Override
			protected void runInAwt() {
				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.doWorkInsideAWT() - inside AWT invoked.");
				}
				
				// From a field request, the snapshot goes to the field request dialog; otherwise
				// the dialog closes and the panels refresh.
				if (fromFieldRequest) {
					FieldRequestManager.getInstance().showSnapshotDialog(
							ProjectFacade.getCurrentProjectId(),
							1,
							snapshot);
				}
				else {
					if (snapshotPanel != null) {
						FastCatController.getMainFrame().closeDialog();
					}
	
					if (currentSheet != null) {
						sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
						sheetInfoPanels.notifyListBoxesOfClose();
						flipToCurrent();
					}
	
					if (FastCatController.isSnapshotViewing()) {
						FastCatController.doUIAction(ClientAction.DEMO_FASTLINK_SAVE, null, snapshot);
					}	
				}
			}
		};
		
		// Dirty until the background half finishes. A true result means the save was started, not
		// that it succeeded.
		snapshotDirty = true;
		task.execute();
		return true;
	}

	@Override
	public boolean mergeSnapshot(final FtSnapshotBean snapshot) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doSnapshotMerge -- invoked");
		}
		
		// Marks the snapshot as not in sync inside a Hibernate transaction, then refreshes the
		// current sheet's list, so a current sheet must be set.
		Session session = SessionManager.getSession();
		Transaction tx = session.beginTransaction();
		
		try {
			SnapshotDAO.markSnapshotNotInSync(snapshot, session);
			tx.commit();
			ArrayList<FtSnapshotBean> snapshots = SnapshotDAO.getSnapshotsForSheet(getCurrentSheet().getSheetID(),null);
			getCurrentSheet().setSnapshotList(snapshots);

		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("GridSheetManager.doSnapshotMerge - Exception occurred snapshot merge ...");
			}
			SessionManager.closeSession();
			tx.rollback();
			return false;
		}
		
		// The panel refresh is posted to the event thread, and the session is also closed on
		// success.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				sheetInfoPanels.notifyListBoxesOfClose();
				flipToCurrent();
			}
		});
		
		SessionManager.closeSession();
		return true;
	}

	@Override
	public boolean saveFastLink(FtFastLinkBean fastLink) {
		 // forceSave is true here, so cancelling the name dialog abandons the save.
		 return saveFastLinkChoice(fastLink, true);
	}
	
	@Override
	public boolean saveFastLinkChoice(FtFastLinkBean fastLink, boolean forceSave) {
	    // Saves to the current sheet.
	    return saveFastLinkToSheet(fastLink, forceSave, null);
	}

	@Override
	public boolean saveFastLinkToSheet(final FtFastLinkBean fastLinkIn, boolean forceSave, final Integer sheetIdOverride) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doFastLinkSave -- invoked");
		}

		final FtFastLinkBean fastLink  = fastLinkIn;

		String title = fastLink.getTitle();

		// Open visibility is preselected when the link has no view restriction.
		boolean openVisibility = false;
		if (fastLink.getViewRestricted()==0) {
			openVisibility = true;
		}
		// Privacy is offered only when the private feature is on and the public one is off.
		boolean displayPrivacy = !FeatureGate.isEnabled(ClientAction.FEATURE_FASTLINKS_PUBLIC) 
				&& FeatureGate.isEnabled(ClientAction.FEATURE_FASTLINKS_PRIVATE);

			// A link without a title is saved without any dialog. In print preview the dialog is
			// built but not shown, and its values are still read.
			if (fastLink.getTitle() != null) {
				NameDialog nd = new NameDialog("Save FastLink", "Name:", title,
						null, true,
						openVisibility,
						displayPrivacy);
				if (!FastCatController.isPrintPreview()) {
					nd.showDialog();
				}

				int privacy = nd.getPrivacy(); 
				// The values are taken unless the dialog was cancelled with forceSave set; with
				// forceSave false, even a cancelled dialog's name and privacy are applied.
				if (nd.isCancelled() == false || !forceSave) {
					fastLink.setTitle(nd.getName());
					fastLink.setViewRestricted(privacy);
				} else {
					// i.e. bail and take them back to the nav screen.
					FastCatController.doUIAction(ClientAction.SHOW_FASTLINK_NAVIGATION, null, new Boolean(true));
					return false;
				}
			}

		BackgroundTask task = new BackgroundTask() {
			@Override
			protected void runInBackground()throws RuntimeException {
			    int sheetID;
			    
			    // sheetIdOverride, when given, replaces the current sheet as the link's parent.
			    if (sheetIdOverride == null) {
			        sheetID = getCurrentSheet().getSheetID(); // This is parent sheet for fastlink.
			    } else {
			        sheetID = sheetIdOverride;
			    }
				int typeOrig = fastLink.getCurrentRevision().getLinkTo_type();
				
				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.doFastLinkSave(...).new SwingWorker() {...}.doWorkOutsideAWT - yo yo ma,"
							+ " typeOrig = [" + typeOrig + "], fastLinkColor = [" + fastLinkColor + "]");
				}
				
				// The stored link type is recoded by fastLinkColor, the manager's field rather
				// than anything on the bean: types 0 to 4 become a base plus the type, with bases
				// BLUE 5, RED 10, ROSE 15, YELLOW 20, BROWN 25, D_GREEN 30, D_GRAY 35, D_RED 40,
				// L_BLUE 45, L_PURPLE 50, OLIVE 55, ORANGE 60, PINK 65, P_BLUE 70 and PURPLE 80.
				// Example: RED with type 2 becomes 12.
				if (fastLinkColor == FtFastLinkRevBean.PIN_GREEN) {
					// green pins keep their original type
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_BLUE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(5);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(6);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(7);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(8);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(9);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_RED) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(10);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(11);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(12);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(13);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(14);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_ROSE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(15);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(16);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(17);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(18);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(19);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_YELLOW) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(20);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(21);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(22);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(23);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(24);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_BROWN) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(25);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(26);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(27);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(28);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(29);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_D_GREEN) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(30);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(31);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(32);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(33);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(34);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_D_GRAY) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(35);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(36);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(37);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(38);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(39);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_D_RED) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(40);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(41);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(42);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(43);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(44);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_L_BLUE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(45);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(46);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(47);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(48);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(49);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_L_PURPLE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(50);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(51);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(52);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(53);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(54);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_OLIVE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(55);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(56);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(57);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(58);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(59);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_ORANGE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(60);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(61);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(62);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(63);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(64);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_PINK) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(65);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(66);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(67);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(68);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(69);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_P_BLUE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(70);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(71);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(72);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(73);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(74);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_PURPLE) {
					if (typeOrig == 0) {
						fastLink.getCurrentRevision().setLinkTo_type(80);
					}
					else if (typeOrig == 1) {
						fastLink.getCurrentRevision().setLinkTo_type(81);
					}
					else if (typeOrig == 2) {
						fastLink.getCurrentRevision().setLinkTo_type(82);
					}
					else if (typeOrig == 3) {
						fastLink.getCurrentRevision().setLinkTo_type(83);
					}
					else if (typeOrig == 4) {
						fastLink.getCurrentRevision().setLinkTo_type(84);
					}
				}
				else if (fastLinkColor == FtFastLinkRevBean.PIN_SNAPSHOT) {
					// The snapshot pin sets 200 whatever the original type was; an unmatched
					// colour, or a type outside 0 to 4, keeps the type.
					fastLink.getCurrentRevision().setLinkTo_type(200);
				}
				
				logger.info("GridSheetManager.doFastLinkSave() - qt & zv - converted type = [" + fastLink.getCurrentRevision().getLinkTo_type() + "]");
				
				// Id 0 marks a new link, which is created out of sync on the sheet; otherwise the
				// local bean is updated.
				if (fastLink.getId() == 0) {
					// new
					FastLinkDao.createOutOfSyncFastLink(sheetID, fastLink);
				} else {
					// existing
					FastLinkDao.saveOrUpdateLocalBean(fastLink, null, null, 0);
				}
				
				// The list read for sheetID is stored on the current sheet, even when an override
				// id was used.
				ArrayList<FtFastLinkBean> fastLinks = FastLinkDao.getFastLinksForSheet(sheetID,null);
				getCurrentSheet().setFastLinkList(fastLinks);
				
				fastLinkDirty = false;
			}
			
			@Override
			protected void runInAwt() {
				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.doWorkInsideAWT() - inside AWT invoked.");
				}
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				sheetInfoPanels.notifyListBoxesOfClose();
			}

		};
		
		// Dirty from here until the background half finishes; a true result only means the save
		// was started.
		fastLinkDirty = true;
		task.execute();

		return true;
	}

	public void showBookmark(FtNoteBean noteBean) {
	    
		bookmarkFrame = null;
		// Editability comes from the access check. The frame is added to the current pane's
		// desktop and shown collapsed.
		bookmarkFrame = NoteFrameFactory.create(noteBean,UserSession.checkAccess(UserSession.AccessRight.edit, noteBean.getViewRestricted(), (int)noteBean.getIdCreator()));

		((JDesktopPane) scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getView()).add(bookmarkFrame);
		scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).revalidate();

		bookmarkFrame.collapse();
		bookmarkFrame.setVisible(true);
		bookmarkFrame.toFront();
	}

	public void updateMarkups(ArrayList<FtMarkupBean> markupBeans) {
		getCurrentView().setMarkups(markupBeans);
		resetScaleToPreferred();
	}

	@Override
	public void removeExistingBookmarks() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.removeExistingBookmarks() - invoked.");
		}

		if (bookmarkFrame != null) {
			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.removeExistingBookmarks() - bookmarkframe is not null");
			}

			// The frame is hidden and removed from the desktop pane of the pane that is current
			// now; the cast assumes that view is a JDesktopPane.
			bookmarkFrame.setVisible(false);
			((JDesktopPane) scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getView()).remove(bookmarkFrame);
			bookmarkFrame = null;
		}
	}

	public BufferedImage captureCurrentImage() {
		return captureImage(null);
	}

	public BufferedImage captureImage(String drawingNumber) {
		// The user name comes from the current.username system property and goes into the capture
		// with the drawing number and the project name.
		String name = System.getProperty("current.username");
		String projectName = ProjectFacade.getProjectName();

		BufferedImage image=null;
		
		if (getRevisionView() != null) {
			image = ImageCapture.captureViewport(scrollRevisions.getViewport(), drawingNumber, name, projectName);
		}
		else {
			image = ImageCapture.captureViewport(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport(), drawingNumber, name, projectName);
		}
		return image;
	}

	public BufferedImage captureSheetImage(String absolutePath, String sheetNumber) {
		BufferedImage image = ImageCapture.captureSheet(absolutePath, sheetNumber, System.getProperty("current.username"),
				ProjectFacade.getProjectName());
		return image;
	}

	public BufferedImage captureRevisionImage(String absolutePath) {

		String drawingNumber = currentSheet.getSheetNumber();
		String name = System.getProperty("current.username");
		// The project name here is read from the controller's current project, unlike in
		// captureImage.
		String projectName = FastCatController.getCurrentProject().getName();
		String revisionNumber = currentSheet.getRevisionNumber();

		BufferedImage image = null;
		
		if (getRevisionView() != null) {
			image = ImageCapture.captureRevisionView(scrollRevisions.getViewport(), drawingNumber, revisionNumber, name, projectName, absolutePath);
		}
		else {
			image = ImageCapture.captureRevisionView(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport(), drawingNumber, revisionNumber, name, projectName, absolutePath);
		}
		
		return image;
	}

	public BufferedImage captureViewport() {
		// Always captures the sheet pane, even while a revision is shown.
		return ImageCapture.captureViewport(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)));
	}

	@Override
	public SheetBeanWrapper getCurrentSheet() {
		return currentSheet;
	}

	@Override
	public FtDrawingRevBean getCurrentRevision() {
		return currentRevision;
	}

	@Override
	public JViewport getViewport() {
		if (getRevisionView()!=null) {
			return scrollRevisions.getViewport();
		}
		else {
			return scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport();
		}
	}

	@Override
	public void expandBookmark() {
		// Requires a note frame created by viewNote, showBookmark or loadSheetAndView.
		bookmarkFrame.expand();
	}

	@Override
	public void refreshBookmark() {
		bookmarkFrame.refresh();
	}

	@Override
	public boolean saveBookmark() {
		return saveBookmarkBean(null);
	}

	@Override
	public void collapseBookmark() {
		bookmarkFrame.collapse();
	}

	@Override
	public void hideBookmark() {
		bookmarkFrame.reset();
	}

	@Override
	public boolean saveBookmarkBean(FtNoteBean noteArg) {
		// The current view position becomes the note's saved position.
		Point viewPosition = scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
				
		// Without an argument, the note comes from the frame, so a frame must exist.
		final FtNoteBean note = (noteArg == null) ? bookmarkFrame.getNoteBean(false) : noteArg;
		
		// The position is written into the frame's note, which is the note being saved only when
		// no argument was given.
		if (bookmarkFrame!=null) {
			bookmarkFrame.getNoteBean().getCurrentRevision().setNotePosX(viewPosition.x);
			bookmarkFrame.getNoteBean().getCurrentRevision().setNotePosY(viewPosition.y);			
		}
		
		// An untitled note prompts for a name. Cancel or a blank name abandons the save; otherwise
		// the frame is hidden and the name and privacy are set.
		if (note.getTitle() == null || note.getTitle().trim().length() ==0) {
			String proposedTitle = note.getTitle();
			proposedTitle = NameGenerator.nextNoteName();
			
			boolean displayPrivacy = !FeatureGate.isEnabled(ClientAction.FEATURE_NOTES_PUBLIC) 
					&& FeatureGate.isEnabled(ClientAction.FEATURE_NOTES_PRIVATE);
			NameDialog nd = new NameDialog("Specify Name",
					"Please specify a name for this Note:",
					proposedTitle, 
					null,displayPrivacy);
			nd.showDialog();
			
			String name = nd.getName();
			int privacy = nd.getPrivacy(); 
			if (nd.isCancelled() || name == null || name.trim().length() == 0) {
				return false;
			}
			else { // it is not cancelled, and there is a valid name
				bookmarkFrame.setVisible(false);
				note.setTitle(name);
				note.setViewRestricted(privacy);
			}
			
		}
				
		new BackgroundTask() {
			@Override
			protected void runInBackground()  throws RuntimeException {

				// Id 0 means a new note, created out of sync on the current sheet; an existing
				// note gets the sheet id and is saved locally.
				int sheetID = getCurrentSheet().getSheetID();
				boolean created = false;

				// ------------------ do the save ---------------------
				if (note.getId() == 0) {
					logger.info("GridSheetManager.doBookmarkSave() - saving a new note");
					created = true;
					NoteDao.createOutOfSyncNote(sheetID,note);
				} else {
					logger.info("GridSheetManager.doBookmarkSave() - saving a new note revision");
					note.setIdSheet(sheetID);
					NoteDao.saveOrUpdateLocalBean(note, null, null, 0);
				}

				// Notes are re-read so the panels show the change; only new notes are reported to
				// the controller.
				ArrayList<FtNoteBean> notes = NoteDao.getNotesForSheet(sheetID,null);
				getCurrentSheet().setNoteList(notes);

				if (created) {
					FastCatController.addNewlyCreatedNote(currentSheet.getDrawingbean().getDrawingNumber(),note);
				}
			}

			@Override
			protected void runInAwt() {
				if (logger.isInfoEnabled()) {
					logger.info("GridSheetManager.doBookmarkSave() - inside AWT invoked.");
				}
	
				// The frame is removed once the note is saved, and the cursor returns to the
				// zoom-box state.
				removeExistingBookmarks();
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				sheetInfoPanels.notifyListBoxesOfClose();
				setZoomBoxCursor(zoomBoxActive);
			}
		}.execute();

		return true;
	}

	public void setCurrentSheet(SheetBeanWrapper currentSheet) {
		this.currentSheet = currentSheet;
	}

	@Override
	public void zoomStep(boolean in) {
		// Step factors are 1.25 in and 0.8 out, applied to the current zoom.
		float factor = in ? 1.25F : 0.8F;

		float nuZoomLevel = getCurrentView().getCumulativeZoom() * factor;
		// The zoom is clamped between the fit factor and 3 by replacing the step with the ratio
		// that lands exactly on the limit; the card state sent is -1 at the fit limit, 1 at the
		// top and 0 otherwise. Example: zooming in from 2.6 gives 3.25, so the factor becomes
		// 3/2.6, about 1.154; zooming out from 0.3 with a fit of 0.25 gives 0.24, so the factor
		// becomes 0.25/0.3, about 0.833.
		if ((nuZoomLevel <= getZoomFit())&& !in) {
			factor = (getZoomFit() / getCurrentView().getCumulativeZoom());
			setCardState(-1);
		}
		else if ((nuZoomLevel >= 3) && in) {
			factor = (3f / getCurrentView().getCumulativeZoom());
			setCardState(1);
		}
		else {
			setCardState(0);
		}
		
		// Zooms around the visible centre, without the ribbon select update.
		zoomAndScrollSheet(factor, false, null, true, false);
	}

	@Override
	public void zoomFitWithMargin() {
		// Applies a factor of 0.99 through zoomAndScroll, around the visible centre.
		zoomAndScroll(0.99F, true, null, true);
	}

	@Override
	public boolean isZoomBoxActive() {
		return zoomBoxActive;
	}

	@Override
	public void setZoomBoxActive(boolean zoomBoxActive) {
		this.zoomBoxActive = zoomBoxActive;
	}

	@Override
	public boolean isInteractive() {
		return interactive;
	}

	@Override
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
		
		// Leaving interactive mode returns the view to view-only and forgets the pin colour.
		if (!this.interactive) {
			setViewMode(ViewMode.viewonly_mode);
			fastLinkColor = null;
		}
	}

	@Override
	public void saveMarkups(final ArrayList<FtMarkupBean> markups) {
		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {

				int sheetID = currentSheet.getSheetID();
				
				// Each markup is saved locally and the sheet's markup list is re-read; the view
				// then shows whatever the info panels have selected.
				for (FtMarkupBean markup : markups) {
					MarkupDAO.saveLocalBean(markup,null,null,0);
				}
				
				ArrayList<FtMarkupBean> beans = MarkupDAO.getMarkupsForSheet(sheetID,null);
				currentSheet.setMarkupBeanList(beans);
			}

			@Override
			protected void runInAwt() {
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				sheetInfoPanels.notifyListBoxesOfClose();
				setMarkupsOnView(sheetInfoPanels.getSelectedMarkUps());
			}
		}.execute();
	}

	@Override
	public void removeFastLinks(final ArrayList<FtFastLinkBean> fastLinkIds) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doFastLinkRemove() - size of Bean list: " + fastLinkIds.size());
		}

		new BackgroundTask() {
			@Override
			protected void runInBackground() throws RuntimeException {

				int sheetID = currentSheet.getSheetID();
				
				// Each bean is passed to updatePrimaryLocalBean, then the sheet's FastLink list is
				// re-read.
				for (FtFastLinkBean fastLinkBean : fastLinkIds) {
					FastLinkDao.updatePrimaryLocalBean(fastLinkBean,null,null,0);
				}
				
				
				ArrayList<FtFastLinkBean> fastlinks = FastLinkDao.getFastLinksForSheet(sheetID,null);
				currentSheet.setFastLinkList(fastlinks);
			}

			@Override
			protected void runInAwt() {
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true);
				sheetInfoPanels.notifyListBoxesOfClose();
			}
		}.execute();
	}
	
	@Override
	public void viewSheetRevision(final FtDrawingRevBean rev) {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.taskLoadSelectedSheetRevision() - invoked with bean:" + rev);
		}
		
		boolean isLocal;
		try {
			// Locality is checked on the revision's own file.
			isLocal = FileStore.isLocal(rev.getFullPath());
        } catch (Exception e) {
            isLocal = false;
        }
    
        if (isLocal == false)	{
            String helpMsg = "The Selected item is not local.\n\n" +
                    "Please go to the Home screen and click the Synchronize button to " +
                    "synchronize your project's data.";
            String dialogTitle = "Selected item not Local";
            int selection = MainFrame.showChoiceDialog(helpMsg, dialogTitle, MessageDialogs.GO_HOME_OPTION);
            setSheetLoadedFlag(false);
            if (selection != MessageDialogs.GO_HOME) {
                return;
            } else{
                FastCatController.showProjects();
            }
        }	else {
            calculateViewportArea();
            // An existing pending scroll is kept in savedViewPoint for the next sheet load.
            if (pendingScroll  != null) {
            	savedViewPoint = new Point(pendingScroll.x,pendingScroll.y);
            }
    			// The sheet's zoom, position and dead centre are kept, so currentSheet must be
    			// loaded.
    			pendingZoom =  ((ImageView)currentSheet.getView()).getCumulativeZoom();
    			pendingScroll =  scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getViewport().getViewPosition();
    			previousDeadCenter = new Point(currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterX(),currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterY());

    		currentRevision = rev;
    		Point currentDeadCenter = new Point(currentRevision.getDeadCenterX(),currentRevision.getDeadCenterY());

    		// The scroll is shifted from the sheet's dead centre to the revision's, at the kept
    		// zoom.
    		if (pendingScroll != null) {
    			logger.warn("GridSheetManager.taskLoadSelectedSheet - (" + pendingScroll.x + "," + pendingScroll.y + ")");
    			pendingScroll = calculateNewViewPoint(pendingZoom,previousDeadCenter, currentDeadCenter, pendingScroll);
    			logger.warn("GridSheetManager.taskLoadSelectedSheet - (" + pendingScroll.x + "," + pendingScroll.y + ")");
    			hasPendingScroll = true;
    		}
    		
    		// The still card is shown without taking a fresh capture.
    		flipToEmpty(false);
    		clearBookmarks();
    		
    		new BackgroundTask() {

    			@Override
    			protected void runInBackground()  throws RuntimeException{
    			    // Once revisionView is set, getCurrentView, scaling and scrolling all target
    			    // the revision pane, so the scale below applies to the revision.
    			    revisionView = ViewFactory.create(ViewType.IMAGE, currentRevision.getFullPath());
    				FastCatController.onZoomDone();
    				scaleCurrentSheet(pendingZoom, true);
    			}

    			@Override
    			protected void runInAwt() {
    			    // The revision view is installed on the event thread before the scroll and the
    			    // flip to the revision card.
    			    scrollRevisions.setViewportView((JDesktopPane) revisionView);
    			    
	    			if (pendingScroll != null) {
	    				scrollToPoint(pendingScroll);
	    			}
	    			flipToRevision();
	    			RibbonManager.getInstance().showCard(host, "CARD_REV_VIEW");
    			}
    		}.execute();
    		
        }

		
	}

	private void flipToRevision() {
		if (logger.isInfoEnabled()) {
			logger.info("GridSheetManager.doFlipToRevision()");
		}

		cardLayout.show(cardPanel, REVISIONS_KEY);
		imagePanel.setImage(null);		
	}
	/** Nothing to save: no cloud drawn on the cloud card, no line drawn otherwise (none while a markup is only viewed). */
	private boolean isNothingDrawn(boolean cloudMode) {
		if (cloudMode) {
			return !(getCurrentView().getInteractionManager() instanceof InteractionManager)
					|| ((InteractionManager) getCurrentView().getInteractionManager()).getBox() == null;
		}
		return getCurrentView().getLines() == null || getCurrentView().getLines().size() == 0;
	}

	@Override
	public boolean saveMarkup() {
		return saveMarkupLayer(false);
	}
	
	@Override
	public boolean saveMarkupLayer(boolean cloudMode) {
		String name = "";
		int existingMarkupId = 0;
		int privacy =0;
		// With no markup being viewed, this is a new markup: an empty drawing is refused, then a
		// name is asked for, and a cancel or blank name abandons the save.
		if (currentMarkup == null) {
			if (isNothingDrawn(cloudMode)) {
	    		MainFrame.showMessage("You cannot save an empty markup.", "Empty markup", -1);
	    		return false;
	    	}
			
			String proposedTitle = NameGenerator.nextMarkupName();
			boolean displayPrivacy = !FeatureGate.isEnabled(ClientAction.FEATURE_MARKUPS_PUBLIC) 
					&& FeatureGate.isEnabled(ClientAction.FEATURE_MARKUPS_PRIVATE);
			NameDialog nd = new NameDialog("Specify Name",
					"Please specify a name for this layer:",
					proposedTitle, 
					null, displayPrivacy);
			nd.showDialog();

			name = nd.getName();
			privacy = nd.getPrivacy(); 
			if (nd.isCancelled() || name == null || name.trim().length() == 0) {
				return false;
			}
		} else {
			// When an existing markup is being viewed, its title, id and privacy are reused and no
			// name is asked for, but an empty drawing is still refused.
			name = currentMarkup.getTitle();
			existingMarkupId = (int)currentMarkup.getId(); 
			privacy = currentMarkup.getViewRestricted();
			if (isNothingDrawn(cloudMode)) {
	    		MainFrame.showMessage("You cannot save an empty markup.", "Empty markup", -1);
	    		return false;
	    	}
		}

		// createMarkupBean fills a new bean, or changes currentMarkup in place, with the drawing
		// and the current zoom and position.
		final FtMarkupBean newMarkup = createMarkupBean(currentMarkup,name,existingMarkupId,cloudMode);
		newMarkup.setViewRestricted(privacy);
				
		new BackgroundTask() {
			@Override
			protected void runInBackground()  throws RuntimeException{

				int sheetID = getCurrentSheet().getSheetID();
				boolean created = false;
				
				// Id 0 inserts a new layer on the current sheet; otherwise the local bean is
				// saved.
				if (newMarkup.getId() == 0) {
					MarkupDAO.insertLayer(sheetID,newMarkup);
					created = true;
				}
				else {
					MarkupDAO.saveLocalBean(newMarkup,null,null,0);
				}
			
				ArrayList<FtMarkupBean> beans = MarkupDAO.getMarkupsForSheet(sheetID,null);
				getCurrentSheet().setMarkupBeanList(beans);

				// maintain selection of current list
				if (created && FastCatController.getSelectedMarkupIndices() != null) {
					// When a selection exists, the new markup is added to it, taken to be the last
					// entry of the re-read list. Example: indices {0,2} with five markups give
					// {0,2,4}.
					int[] indices = FastCatController.getSelectedMarkupIndices();
					selectedMarkupIndexes = new int[indices.length + 1];
					for (int i = 0; i < indices.length; i++) {
						selectedMarkupIndexes[i] = indices[i];
					}
					selectedMarkupIndexes[selectedMarkupIndexes.length - 1] = beans.size() - 1;
					FastCatController.setSelectedMarkupIndices(selectedMarkupIndexes);
				}

				if (created) {
					FastCatController.addNewlyCreatedMarkup(currentSheet.getDrawingbean().getDrawingNumber(),newMarkup);
				}
			}

			@Override
			protected void runInAwt() {
				// Back to view-only, which also clears currentMarkup; the info panels then get the
				// kept selection and the view shows what is selected.
				chooseDefaultMode(false);
				currentMarkup = null;
				sheetInfoPanels.setSelectedDrawing(currentSheet, true, true,selectedMarkupIndexes);
				sheetInfoPanels.notifyListBoxesOfClose();
				ArrayList<FtMarkupBean> listLayers = sheetInfoPanels.getSelectedMarkUps();
				
				setMarkupsOnView(listLayers);
				setZoomBoxCursor(isZoomBoxActive());
			}
		}.execute();
		
		return true;
	}

	
	@Override
	public ArrayList<FtMarkupBean> getMarkupList() {
		return markupList;
	}

	@Override
	public void setMarkupList(ArrayList<FtMarkupBean> markupList) {
		this.markupList = markupList;
	}

	/**
	 * Whether the sheet in view has a neighbour behind it (grid z + 1) and in front of it (grid z - 1); with
	 * loadedOnly, only once its pre-loading is done.
	 */
	public boolean[] getDepthNavigationAvailability(boolean loadedOnly) {
		// The flags only count when navigationKeys was filled for the sheet shown now; otherwise
		// both entries are false. The result lists back first, then forward, the reverse of the
		// slot order in navigationLoaded; with loadedOnly the neighbour must also be loaded.
		boolean current = navigationLoaded != null && currentSheet != null
				&& currentSheet.getNavigationKey().equals(navigationKeys.get(CURRENT_NAV_KEY));
		return new boolean[] {
				current && navigationLoaded[1] && (!loadedOnly || ProjectFacade.getNavigationSheet(navigationKeys.get(BACK_NAV_KEY)).isLoaded()),
				current && navigationLoaded[0] && (!loadedOnly || ProjectFacade.getNavigationSheet(navigationKeys.get(FWD_NAV_KEY)).isLoaded())};
	}

	@Override
	public boolean[] getNavigationAvailability() {
		// Four flags in the order next by y, previous by y, previous by x, next by x, the same
		// lookups loadNextSelectedSheet uses for directions 1, 5, 3 and 7; each call runs four DAO
		// queries.
		boolean[] nav = new boolean[4];

		SheetBeanWrapper sbw = getCurrentSheet();

		// With no sheet, all four flags are false.
		if (sbw == null) {
			nav[0] = false;
			nav[1] = false;
			nav[2] = false;
			nav[3] = false;
		} else {
			if (DrawingDAO.findNextByGridY(sbw.getDrawingbean()) != null) {
				nav[0] = true;
			} else {
				nav[0] = false;
			}
			if (DrawingDAO.findPreviousByGridY(sbw.getDrawingbean()) != null) {
				nav[1] = true;
			} else {
				nav[1] = false;
			}
			if (DrawingDAO.findPreviousByGridX(sbw.getDrawingbean()) != null) {
				nav[2] = true;
			} else {
				nav[2] = false;
			}
			if (DrawingDAO.findNextByGridX(sbw.getDrawingbean()) != null) {
				nav[3] = true;
			} else {
				nav[3] = false;
			}
		}

		return nav;
	}

	@Override
	public void applySelectedLayers(int[] selectedIndices) {
		// Null selects every markup; otherwise the panels take the given indices and show those
		// layers.
		if (selectedIndices == null) {
			showAllLayers();
		} else {
			sheetInfoPanels.resetMarkupSelections(selectedIndices);
			sheetInfoPanels.showSelectedLayers();
		}
	}

	@Override
	public void showAllLayers() {

		sheetInfoPanels.checkAllMarkUps(true);
		sheetInfoPanels.showSelectedLayers();
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void reloadSheet() {
		// Leaving a revision: its zoom and position are kept, and revisionView and currentRevision
		// must both be set.
		pendingZoom = ((ImageView) revisionView).getCumulativeZoom();
		pendingScroll = scrollRevisions.getViewport().getViewPosition();
		previousDeadCenter = new Point(currentRevision.getDeadCenterX(), currentRevision.getDeadCenterY());
		// The scroll moves from the revision's dead centre back to the sheet's.
		Point currentDeadCenter = new Point(currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterX(),currentSheet.getDrawingbean().getCurrentRevision().getDeadCenterY());

		if (pendingScroll != null) {
			logger.warn("GridSheetManager.taskLoadSelectedSheet - (" + pendingScroll.x + "," + pendingScroll.y + ")");
			pendingScroll = calculateNewViewPoint(pendingZoom,previousDeadCenter, currentDeadCenter, pendingScroll);
			logger.warn("GridSheetManager.taskLoadSelectedSheet - (" + pendingScroll.x + "," + pendingScroll.y + ")");
		}

		// Clearing the revision first makes scaling and scrolling target the sheet pane again.
		clearCurrentRevision();
		// flipToCurrent drops the still image, so the flipToEmpty(false) that follows shows a
		// blank still card during the rescale.
		flipToCurrent();
		flipToEmpty(false);
		new BackgroundTask() {
			@Override
			protected void runInBackground()  throws RuntimeException{
				scaleCurrentSheet(pendingZoom, true);
			}
			
			@Override
			protected void runInAwt() throws RuntimeException {
				scrollToPoint(pendingScroll);
				flipToCurrent();
			}
		}.execute();
	}

	private void clearCurrentRevision() {
		currentRevision = null;
		revisionView = null;
	}

	@Override
	public void checkAllMarkups(boolean selected) {
		if (currentSheet != null) {
			sheetInfoPanels.checkAllMarkUps(selected);
			setMarkupsOnView(sheetInfoPanels.getSelectedMarkUps());
		}
	}
	
	public void updateMarkupSelection(boolean selected) {
		if (currentSheet != null) {
			sheetInfoPanels.checkAllMarkUps(selected);
			setMarkupsOnView(sheetInfoPanels.getSelectedMarkUps());
		}
	}

	@Override
	public boolean isSnapshotDirty() {
		return snapshotDirty;
	}
	
	@Override
	public boolean isFastLinkDirty() {
		return fastLinkDirty;
	}

	@Override
	public float getZoomFit() {
		// Computed once and cached; loadCurrentSheet is the only reset, so a revision view or a
		// resized pane keeps the first value. Sizing and the zero-size fallback match
		// scaleCurrentSheetToFit.
		if (cachedZoomFit == 0.0f) {
			float visibleWidth;
			float visibleHeight;
			
			if (getRevisionView()!=null) {
				visibleWidth = new Integer(scrollRevisions.getWidth()).floatValue();
				visibleHeight = new Integer(scrollRevisions.getHeight()).floatValue();
			}
			else {
				visibleWidth = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getWidth()).floatValue();
				visibleHeight = new Integer(scrollPanesByKey.get(keyAliases.get(CURRENT_TEMP_KEY)).getHeight()).floatValue();
			}
			
			
			if (visibleWidth == 0 && visibleHeight == 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("GridSheetManager.getZoomFit() -  using the preferred size!");
				}
				Dimension size = FastCatController.getMainFrame().getContentSize();
				visibleWidth = size.width - 35;
				visibleHeight = size.height - 148;
			}
	
			if (logger.isInfoEnabled()) {
				logger.info("GridSheetManager.getZoomFit() - visibleWidth = [" + visibleWidth + "], visibleHeight = [" + visibleHeight + "]");
			}
	
			Dimension size = getCurrentView().getOriginalImageSize();
	
			float scaleX = visibleWidth / (new Integer(size.width).floatValue());
			float scaleY = visibleHeight / (new Integer(size.height).floatValue());
	
			cachedZoomFit = Math.min(scaleX, scaleY);
		}
		return cachedZoomFit;
	}

	@Override
	public SheetInformationPanels getSheetInfoPanels() {
		return sheetInfoPanels;
	}

	@Override
	public void setSkipViewSave() {
		// Used up by the next loadSelectedSheetWrapper.
		skipViewSave = true;
	}

	@Override
	public void setCardState(int pending) {
		// The revision or grid ribbon state is chosen by whether a revision is shown.
		if (getRevisionView()!=null) {
			RibbonManager.getInstance().setZoomRevState(host,pending);
		}
		else {
			RibbonManager.getInstance().setZoomState(host,pending);
		}
	}

	@Override
	public void setCardVisible(boolean visible) {
		if (getRevisionView()!=null) {
			RibbonManager.getInstance().setRevStateSaved(host,visible);
		}
		else {
			RibbonManager.getInstance().setCardStateSaved(host,visible);
		}
	}

	@Override
	public void restoreBookmark() {
		bookmarkFrame.restore();
	}

	@Override
	public void setMarkupTitle(String title) {
		((InteractionManager)getCurrentView().getInteractionManager()).setTitle(title);
	}
	
	@Override
 	public boolean isSheetLoaded(){
		return sheetLoaded;
	}
	
	@Override
	public void markSheetLoaded(){
		sheetLoaded=true;
	}

    @Override
    public void setSheetLoadedFlag(boolean sheetLoaded) {
        this.sheetLoaded = sheetLoaded;
    }
    
    @Override
    public void applyToolAction(CanvasAction action) {
        // Acts on the sheet view only, never on the revision view; nothing happens without a sheet
        // or a view.
        if (currentSheet != null) {
            ImageView sheetView = (ImageView) currentSheet.getView();
        
            if (sheetView != null) {
                sheetView.applyAction(action);
            }
        }
    }
    
	/**
	 * Still-image card: paints the captured picture unscaled at the top-left over its background
	 * colour, and shows only the background when the image is null.
	 */
	class ImagePanel extends JPanel {

		private Image image;

		public ImagePanel() {
			super();
		}

		public void setImage(Image image) {
			this.image = image;
			repaint();
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D) g;
			
			if (image != null) {
				g.drawImage(image, 0, 0, this);
			}
		}
	}

	/**
	 * The markup menu: a label over each markup layer of the current sheet (grid hosts), taken away again by
	 * removeLayerIcons(), and the choice of a new line markup or cloud in the visor.
	 */
	@Override
	public void showMarkupMenu() {
		// Old icons are cleared first so repeated calls do not stack labels.
		removeLayerIcons();
		if (currentSheet != null && currentSheet.getMarkupBeanList() != null) {
			buildLayerIcons(currentSheet.getMarkupBeanList());
			placeLayerIcons();
		}
		// The visor panel is shown even when the sheet has no markups.
		FastCatController.getMainFrame().showVisor(new com.seldazo.client.ui.panels.MarkupMenuPanel(host));
	}

}
