/*
 * Builds and drives one shared ribbon for the client window, with a task per host (designGrid,
 * designIndex, shopGrid, shopIndex, documentsIndex, communicator) backed by a CardState in
 * cardStates, an application menu, and Show FASTLinks and Show Markups toggles kept in step across
 * the four drawing hosts. getInstance constructs the manager, and initialize builds the toggles,
 * tasks, task listeners and menu in that order before calling setCardsEnabled, which needs the
 * menu entries. Callers then change a host's ribbon mode with showCard, which puts contextual task
 * groups up and takes them down, and set single buttons through the setters by card name. A nested
 * FeatureGate observer enables and disables buttons as features change and caches the flags in
 * ribbonStateHolder so showCard can apply them again. setCardStateSaved and setRevStateSaved
 * record button states, disable the buttons, and later restore them.
 */
package com.seldazo.client.ui.widgets.ribbon;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.ClientModel;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.controller.FeatureGate;
import com.seldazo.client.controller.FeatureObserver;
import com.seldazo.client.model.view.ViewState;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.launch.FastCatProperties;
import com.seldazo.client.tools.options.ToolbarOptions;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.client.ui.widgets.RibbonToggle;
import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.util.DateUtil;
import com.seldazo.resources.images.ImageManager;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jvnet.flamingo.common.JCommandButton;
import org.jvnet.flamingo.common.RichTooltip;
import org.jvnet.flamingo.ribbon.AbstractRibbonBand;
import org.jvnet.flamingo.ribbon.JRibbon;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenu;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntryFooter;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntryPrimary;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntrySecondary;
import org.jvnet.flamingo.ribbon.RibbonContextualTaskGroup;
import org.jvnet.flamingo.ribbon.RibbonTask;
import org.jvnet.flamingo.ribbon.ui.appmenu.JRibbonApplicationMenuButton;

/**
 * Held as a lazily created singleton; every field belongs to that one instance except the static
 * toggle maps, feature list and update guard, which are shared, and reset nulls only the toggle
 * maps among them.
 */
public class RibbonManager implements ActionListener {
    /**
     * Keys passed to showCard as cardKey, each choosing one branch there; a key with no branch,
     * such as CARD_KEY_MARKUP or CARD_KEY_COMM, only rebinds the task listeners and repaints.
     */
    public static final String CARD_KEY_MARKUP = "CARD_KEY_MARKUP";
    public static final String CARD_KEY_LINE_MARKUP = "CARD_KEY_LINE_MARKUP";
    public static final String CARD_KEY_CLOUD_MARKUP = "CARD_KEY_CLOUD_MARKUP";
    public static final String CARD_KEY_VIEW = "CARD_KEY_VIEW";
    public static final String CARD_REV_VIEW = "CARD_REV_VIEW";
    public static final String CARD_GRID_VIEW = "CARD_GRID_VIEW";
    public static final String CARD_KEY_NOTES = "CARD_KEY_NOTES";
    public static final String CARD_KEY_COMM = "CARD_KEY_COMM";
    public static final String CARD_KEY_FRFI = "CARD_KEY_FRFI";
    public static final String CARD_KEY_SR = "CARD_KEY_SR";
    public static final String CARD_KEY_FASTLINK = "CARD_KEY_FASTLINK";
    public static final String CARD_KEY_PRINT_PREVIEW = "CARD_KEY_PRINT_PREVIEW";
    public static final String CARD_KEY_QUICK_JUMP_TO_FASTLINK = "CARD_KEY_QUICK_JUMP_TO_FASTLINK";
    public static final String CARD_KEY_GOTO_FASTLINK = "CARD_KEY_GOTO_FASTLINK";

    /**
     * Values read by updateRibbonBasedOnState and setDrawMode; only 5, 6, 8, 9 and 10 change
     * buttons there (setDrawMode uses 6, 9 and 10), and any other value is ignored.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    public static final int STATE_10 = 10;

    /**
     * Logger
     */
    protected static Logger log = Logger.getLogger(RibbonManager.class);

    private JCommandButton commandButton;

    private JCommandButton secondCommandButton;

    private String pendingSheetName;

    private AbstractButton selectionButton;

    private AbstractButton shopToggleButton;

    private AbstractButton viewToggleButton;

    /**
     * Map of CardState instances, keyed by the name of the Task
     * to which the instance corresponds.
     */
    private HashMap<String, CardState> cardStates;

    /**
     * Features whose changes this manager observes.
     */
    private static List<ClientAction> featureList = null;

    private JRibbon ribbon;
    /**
     * The contextual group that showCard last put on the ribbon, or null; the view, print preview,
     * revision, notes and quick-jump branches hide it and drop the reference before going on.
     */
    private RibbonContextualTaskGroup contextualTaskGroup;

    /**
     * Created once in initialize and kept in fields so bindTaskListeners can remove the very same
     * instance before adding it, which leaves each task button with one copy of its listener
     * however often showCard rebinds.
     */
    private ActionListener designGridListener;
    private ActionListener designIndexListener;
    private ActionListener shopGridListener;
    private ActionListener shopIndexListener;
    private ActionListener documentsListener;
    private ActionListener communicatorListener;

    private boolean notesEnabled;

    private ChangeListener changeListener;

    /**
     * Raised while the FASTLink listener copies one toggle's state to the other hosts; the
     * listener ignores events that arrive while it is true, so the copies neither log nor dispatch
     * again. It is static, so every instance shares it.
     */
    protected static boolean updatingToggles = false;

    /**
     * One toggle per drawing host, keyed designGrid, designIndex, shopGrid and shopIndex; both
     * maps are built in initialize and nulled by reset.
     */
    public static HashMap<String, RibbonToggle> markupToggles;
    public static HashMap<String, RibbonToggle> fastLinkToggles;

    private static RibbonManager instance = null;

    public static final float PANEL_WIDTH = 300.0f;
    /**
     * Zoom states taken by setZoomState and setZoomRevState, together with NO_STATE.
     */
    public static final int OPTION_OFF = 0;
    public static final int OPTION_ON = 1;
    public static final int NO_STATE = -1;
    /**
     * Length of a card's savedStates array, with one slot for each of the fifteen buttons that
     * setCardStateSaved records (indices 0 to 14).
     */
    public static final int STATE_COUNT = 15;

    public JPanel contentPanel;
    private JToggleButton toggleButton;

    /**
     * "Design -> Design Grid" Application Menu entry
     */
    public RibbonApplicationMenuEntrySecondary designGridEntry;

    /**
     * "Design -> Design Details" Application Menu entry
     */
    public RibbonApplicationMenuEntrySecondary designDetailsEntry;

    /**
     * "Shop -> Shop Grid" Application Menu entry
     */
    public RibbonApplicationMenuEntrySecondary shopGridEntry;

    /**
     * "Shop -> Shop Details" Application Menu entry
     */
    public RibbonApplicationMenuEntrySecondary shopDetailsEntry;

    /**
     * "Documents" Application Menu entry
     */
    public RibbonApplicationMenuEntrySecondary documentsEntry;

    private RibbonApplicationMenuEntryPrimary homeEntry;
    private RibbonApplicationMenuEntryPrimary syncSetEntry;
    private RibbonApplicationMenuEntryPrimary toolsEntry;
    private RibbonApplicationMenuEntryPrimary secondaryToolsEntry;
    private RibbonApplicationMenuEntryPrimary helpEntry;
    private RibbonApplicationMenuEntryPrimary exitEntry;
    private RibbonApplicationMenuEntryFooter exitFooter;

    private RibbonApplicationMenuEntrySecondary projectSearchEntry;
    public RibbonApplicationMenuEntrySecondary communicatorEntry;

    /**
     * Holds the feature flags the observer last applied; showCard with CARD_KEY_VIEW reads them
     * back, so a card shown later gets the same zoom, notes, markup, snapshot, FASTLinks and
     * compass states as the cards the observer already updated.
     */
    public RibbonStateHolder ribbonStateHolder = new RibbonStateHolder();
    
    private RibbonApplicationMenuEntryPrimary switchUsersEntry;

    private RibbonApplicationMenuEntryFooter minimizeFooter;

    static {
        // Features that the nested observer reports through getFeatureList; each of them has its
        // own branch in RibbonManagerObserver.update.
        featureList = null;
        featureList = new ArrayList<ClientAction>();
        featureList.add(ClientAction.FEATURE_ZOOM_ADVANCED);
        featureList.add(ClientAction.FEATURE_NOTES_PUBLIC);
        featureList.add(ClientAction.FEATURE_NOTES_PRIVATE);
        featureList.add(ClientAction.FEATURE_SNAPSHOTS_PUBLIC);
        featureList.add(ClientAction.FEATURE_SNAPSHOTS_PRIVATE);
        featureList.add(ClientAction.FEATURE_MARKUPS_PUBLIC);
        featureList.add(ClientAction.FEATURE_MARKUPS_PRIVATE);
        featureList.add(ClientAction.FEATURE_GRID_BUTTON);
        featureList.add(ClientAction.FEATURE_DESIGN_GRID);
        featureList.add(ClientAction.FEATURE_DESIGN_DETAILS);
        featureList.add(ClientAction.FEATURE_SHOP_GRID);
        featureList.add(ClientAction.FEATURE_SHOP_DETAILS);
        featureList.add(ClientAction.FEATURE_DOCUMENTS);
        featureList.add(ClientAction.FEATURE_COMMUNICATOR);
        featureList.add(ClientAction.FEATURE_FASTLINKS_PUBLIC);
        featureList.add(ClientAction.FEATURE_FASTLINKS_PRIVATE);
        featureList.add(ClientAction.FEATURE_FASTLINK_BACK);
        featureList.add(ClientAction.FEATURE_GLOBAL_NAVIGATION);
    }

    /**
     * Creates the ribbon on first use. reset nulls it and clears the singleton, so a manager built
     * afterwards by getInstance creates and fills a fresh ribbon.
     */
    public JRibbon getRibbon() {
        if (ribbon == null) {
            ribbon = new JRibbon();
        }
        return ribbon;
    }

    /**
     * Drops the cards, both static toggle maps and the ribbon, then clears the singleton, so the
     * next getInstance constructs a new manager whose initialize rebuilds all of them.
     */
    public void reset() {
        cardStates = null;
        markupToggles = null;
        fastLinkToggles = null;
        ribbon = null;

        clearInstance();

    }

    /**
     * Clears the singleton instance, allowing for a new call to getInstance() to create a new instance.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Constructor
     */
    private RibbonManager() {
        // initialize runs first so cardStates exists before the observer is registered; the
        // observer also returns early whenever cardStates is null.
        initialize();
        FeatureGate.addObserver(new RibbonManagerObserver());
    }

    /**
     * Constructs the manager on the first call, or after reset, clearInstance or resetInstance;
     * each construction registers one more observer with FeatureGate.
     */
    public static RibbonManager getInstance() {
        if (instance == null) {
            instance = new RibbonManager();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Initialize Ribbon Task instances.
     */
    public void initialize() {
        // Calling this again is harmless: once cardStates exists it returns before building
        // anything, so tasks, toggles and listeners are created once per instance.
        if (log.isInfoEnabled()) {
            log.info("RibbonManager.initialize() - invoked.");
        }
        if (cardStates != null) {
            // built already (the constructor builds the tasks)
            return;
        }
        cardStates = new HashMap<String, CardState>();

        // Each drawing host gets its own toggle to sit on that host's ribbon, and the listener
        // below keeps all four showing the same state.
        fastLinkToggles = new HashMap<String, RibbonToggle>();
        fastLinkToggles.put("designGrid", new RibbonToggle("Show FASTLinks", "designGrid"));
        fastLinkToggles.put("designIndex", new RibbonToggle("Show FASTLinks", "designIndex"));
        fastLinkToggles.put("shopGrid", new RibbonToggle("Show FASTLinks", "shopGrid"));
        fastLinkToggles.put("shopIndex", new RibbonToggle("Show FASTLinks", "shopIndex"));

        // For a user click, for example unchecking the shopGrid toggle, the listener logs event
        // 3001 (3002 when checking), raises updatingToggles, unchecks designGrid, designIndex and
        // shopIndex, lowers the flag, and dispatches UPDATE_OPACITY_LEVEL_FASTLINK once with host
        // shopGrid and FALSE. Events fired by those three copies find the flag raised and do
        // nothing.
        ItemListener fastLinkListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                RibbonToggle ribbonToggle = (RibbonToggle) event.getSource();
                if (!updatingToggles) {
                    
                    if(ribbonToggle.isSelected()) {
                        DateUtil.logEvent(3002);
                    }
                    else {
                        DateUtil.logEvent(3001);
                    }

                    // Raised before the copies and lowered after them; a copy that fires this
                    // listener again returns at the guard above.
                    updatingToggles = true;
                    String hostName = ribbonToggle.getHostName();
                    if (!hostName.equals("designGrid")) {
                        fastLinkToggles.get("designGrid").setSelected(ribbonToggle.isSelected());
                    }

                    if (!hostName.equals("designIndex")) {
                        fastLinkToggles.get("designIndex").setSelected(ribbonToggle.isSelected());
                    }

                    if (!hostName.equals("shopGrid")) {
                        fastLinkToggles.get("shopGrid").setSelected(ribbonToggle.isSelected());
                    }

                    if (!hostName.equals("shopIndex")) {
                        fastLinkToggles.get("shopIndex").setSelected(ribbonToggle.isSelected());
                    }

                    updatingToggles = false;

                    // Dispatched after the flag is lowered and only for the toggle the user
                    // changed, carrying its host name and new state.
                    FastCatController.doUIAction(ClientAction.UPDATE_OPACITY_LEVEL_FASTLINK, hostName,
                            Boolean.valueOf(ribbonToggle.isSelected()));
                }
            }
        };

        System.setProperty("SYSTEM.opaque.level", "true");
        
        // All four start checked before any listener is attached, so the initial selection logs
        // nothing and sends no UI action.
        fastLinkToggles.get("designGrid").setSelected(true);
        fastLinkToggles.get("designIndex").setSelected(true);
        fastLinkToggles.get("shopGrid").setSelected(true);
        fastLinkToggles.get("shopIndex").setSelected(true);

        fastLinkToggles.get("designGrid").addItemListener(fastLinkListener);
        fastLinkToggles.get("designIndex").addItemListener(fastLinkListener);
        fastLinkToggles.get("shopGrid").addItemListener(fastLinkListener);
        fastLinkToggles.get("shopIndex").addItemListener(fastLinkListener);
        
        markupToggles = new HashMap<String, RibbonToggle>();
        markupToggles.put("designGrid", new RibbonToggle("Show Markups", "designGrid"));
        markupToggles.put("designIndex", new RibbonToggle("Show Markups", "designIndex"));
        markupToggles.put("shopGrid", new RibbonToggle("Show Markups", "shopGrid"));
        markupToggles.put("shopIndex", new RibbonToggle("Show Markups", "shopIndex"));

        // This listener guards with each toggle's own updating flag, not the shared static one.
        // For a user click it logs 4001 on check or 4000 on uncheck, flips the controller's
        // show-markup setting, and sets the other three toggles to the controller's value with
        // their flags raised so their own events skip the block. The SHOW_MARKUP dispatch sits
        // outside the guard, so it also runs for any peer whose event fires during that sync,
        // refreshing that host's view as well.
        ItemListener markupListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                RibbonToggle ribbonToggle = (RibbonToggle) event.getSource();

                if (ribbonToggle.isUpdating() == false) {
                    ribbonToggle.setUpdating(true);

                    DateUtil.logEvent(ribbonToggle.isSelected() ? 4001 : 4000);

                    // update the model with the desired value
                    FastCatController.toggleShowMarkup();

                    // make sure toggle button is updated with the correct setting value
                    if (!ribbonToggle.getHostName().equals("designGrid")) {
                        // The peer's flag is raised only around its setSelected call, so an event
                        // fired by that call sees the peer as updating and skips the sync.
                        markupToggles.get("designGrid").setUpdating(true);
                        markupToggles.get("designGrid").setSelected(FastCatController.isShowMarkup());
                        markupToggles.get("designGrid").setUpdating(false);
                    }

                    if (!ribbonToggle.getHostName().equals("designIndex")) {
                        markupToggles.get("designIndex").setUpdating(true);
                        markupToggles.get("designIndex").setSelected(FastCatController.isShowMarkup());
                        markupToggles.get("designIndex").setUpdating(false);
                    }

                    if (!ribbonToggle.getHostName().equals("shopGrid")) {
                        markupToggles.get("shopGrid").setUpdating(true);
                        markupToggles.get("shopGrid").setSelected(FastCatController.isShowMarkup());
                        markupToggles.get("shopGrid").setUpdating(false);
                    }

                    if (!ribbonToggle.getHostName().equals("shopIndex")) {
                        markupToggles.get("shopIndex").setUpdating(true);
                        markupToggles.get("shopIndex").setSelected(FastCatController.isShowMarkup());
                        markupToggles.get("shopIndex").setUpdating(false);
                    }

                    // Lowered last so this toggle answers the next click normally.
                    ribbonToggle.setUpdating(false);
                }

                // update the view to reflect the new value of the setting
                FastCatController.doUIAction(ClientAction.SHOW_MARKUP, ribbonToggle.getHostName(), null);
            }
        };

        // Checked before listeners are attached, so the initial state neither flips the
        // controller's show-markup setting nor logs an event.
        markupToggles.get("designGrid").setSelected(true);
        markupToggles.get("designIndex").setSelected(true);
        markupToggles.get("shopGrid").setSelected(true);
        markupToggles.get("shopIndex").setSelected(true);

        markupToggles.get("designGrid").addItemListener(markupListener);
        markupToggles.get("designIndex").addItemListener(markupListener);
        markupToggles.get("shopGrid").addItemListener(markupListener);
        markupToggles.get("shopIndex").addItemListener(markupListener);

        // Cards are keyed by host name, and every card-name argument in this class must be one of
        // these six keys, because the lookups dereference the result without a null check
        // (updateGridButtons is the exception).
        cardStates.put("designGrid", new CardState("designGrid"));
        cardStates.put("designIndex", new CardState("designIndex"));
        cardStates.put("shopGrid", new CardState("shopGrid"));
        cardStates.put("shopIndex", new CardState("shopIndex"));
        cardStates.put("documentsIndex", new CardState("documentsIndex"));
        cardStates.put("communicator", new CardState("communicator"));

        // add 'em to the Task List
        getRibbon().addTask(cardStates.get("designGrid").getTask());
        // Tasks are added in this order, which is the order they appear on the ribbon.
        getRibbon().addTask(cardStates.get("designIndex").getTask());
        getRibbon().addTask(cardStates.get("shopGrid").getTask());
        getRibbon().addTask(cardStates.get("shopIndex").getTask());
        getRibbon().addTask(cardStates.get("documentsIndex").getTask());
        getRibbon().addTask(cardStates.get("communicator").getTask());

        // Clicking a task's toggle button launches that host through the controller; these
        // listeners log nothing, unlike the matching application-menu entries.
        designGridListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                FastCatController.launchDesignGrid();
            }
        };

        designIndexListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FastCatController.launchDesignIndex();
            }
        };

        shopGridListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FastCatController.launchShopGrid();
            }
        };

        shopIndexListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FastCatController.launchShopIndex();
            }
        };

        documentsListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FastCatController.showDocuments();
            }
        };

        communicatorListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FastCatController.showCommunicator();
            }
        };

        // Order matters here: bindTaskListeners needs the tasks added above, and setCardsEnabled
        // enables the menu entries that createApplicationMenu assigns, with no null checks.
        bindTaskListeners();

        createApplicationMenu();

        setCardsEnabled(true);
    }

    /**
     * Removing before adding leaves exactly one copy of each listener on each task button, so
     * showCard can call this after every mode change without stacking listeners; in Swing,
     * removing a listener that is not attached has no effect.
     */
    public void bindTaskListeners() {
        cardStates.get("designGrid").getTask().getJRibbonTaskToggleButton().removeActionListener(designGridListener);
        cardStates.get("designGrid").getTask().getJRibbonTaskToggleButton().addActionListener(designGridListener);

        cardStates.get("designIndex").getTask().getJRibbonTaskToggleButton()
                .removeActionListener(designIndexListener);
        cardStates.get("designIndex").getTask().getJRibbonTaskToggleButton().addActionListener(designIndexListener);

        cardStates.get("shopGrid").getTask().getJRibbonTaskToggleButton().removeActionListener(shopGridListener);
        cardStates.get("shopGrid").getTask().getJRibbonTaskToggleButton().addActionListener(shopGridListener);

        cardStates.get("shopIndex").getTask().getJRibbonTaskToggleButton().removeActionListener(shopIndexListener);
        cardStates.get("shopIndex").getTask().getJRibbonTaskToggleButton().addActionListener(shopIndexListener);

        cardStates.get("documentsIndex").getTask().getJRibbonTaskToggleButton().removeActionListener(documentsListener);
        cardStates.get("documentsIndex").getTask().getJRibbonTaskToggleButton().addActionListener(documentsListener);

        cardStates.get("communicator").getTask().getJRibbonTaskToggleButton().removeActionListener(communicatorListener);
        cardStates.get("communicator").getTask().getJRibbonTaskToggleButton().addActionListener(communicatorListener);

    }

    /**
     * Acts only on the card's fastLinkBackButton. Enabling is gated by FEATURE_FASTLINK_BACK, so a
     * request to enable while the feature is off leaves the button as it was; disabling always
     * applies.
     */
    public void setCardEnabled(String cardName, boolean enabled) {
        if (enabled) {
            if (FeatureGate.isEnabled(ClientAction.FEATURE_FASTLINK_BACK)) {
               cardStates.get(cardName).fastLinkBackButton.setEnabled(enabled);
            }
        }
        else {
            cardStates.get(cardName).fastLinkBackButton.setEnabled(enabled);
        }
    }
    
    /**
     * Imperatively selects the Task associated with given Drawing Sheet Name name.
     *
     * @param cardName - Drawing Sheet Name
     */
    public void selectCard(String cardName) {
        // An unknown name yields a null card and fails on getTask.
        getRibbon().setSelectedTask(cardStates.get(cardName).getTask());
    }

    /**
     * Toggles the grid toggle only while it is active, so this can only turn it off, and repeated
     * calls do nothing.
     */
    public void toggleMarkupOff(String cardName) {
        if (cardStates.get(cardName).gridToggle.isActive()) {
            cardStates.get(cardName).gridToggle.toggle();
        }
    }

    /**
     * Changes whether the card's grid toggle can be clicked, not whether it is active.
     */
    public void setMarkupEnabled(String cardName, boolean enabled) {
        cardStates.get(cardName).gridToggle.setEnabled(enabled);
    }

    /**
     * Switches a host's ribbon to the mode named by cardKey. The view and go-to-FASTLink branches
     * select the card's own task. The line-markup, print-preview, cloud, revision, notes, FASTLink
     * and quick-jump branches disable the cards and put up a one-task contextual group built from
     * one of the card's bands, stored in contextualTaskGroup. The grid-view branch only sets
     * buttons. Every path ends by rebinding the task listeners and repainting.
     */
    public void showCard(String cardName, String cardKey) {

        if (cardKey.equals(CARD_KEY_VIEW)) {

            // Leaving a contextual mode: hide its group, forget it, and re-enable the cards and
            // menu entries that the mode disabled.
            if (contextualTaskGroup != null) {
                getRibbon().setVisible(contextualTaskGroup, false);
                contextualTaskGroup = null;
                setCardsEnabled(true);
            }

            getRibbon().setSelectedTask(cardStates.get(cardName).getTask());
            // Zoom out starts off, and the buttons that features gate take their states from
            // ribbonStateHolder, so a card shown after a feature change matches what the observer
            // applied to the other cards.
            cardStates.get(cardName).zoomIn.setEnabled(true);
            cardStates.get(cardName).zoomOut.setEnabled(false);
            cardStates.get(cardName).zoomAdvanced.setEnabled(ribbonStateHolder.isZoomAdvancedEnabled());
            cardStates.get(cardName).zoomFull.setEnabled(ribbonStateHolder.isZoomFullEnabled());
            cardStates.get(cardName).zoomActual.setEnabled(ribbonStateHolder.isZoomActualEnabled());
            cardStates.get(cardName).notesButton.setEnabled(ribbonStateHolder.isNotesEnabled());
            cardStates.get(cardName).markupButton.setEnabled(ribbonStateHolder.isMarkupEnabled());
            cardStates.get(cardName).markupToolsButton.setEnabled(ribbonStateHolder.isMarkupToolsEnabled());
            cardStates.get(cardName).snapshotButton.setEnabled(ribbonStateHolder.isSnapshotEnabled());
            cardStates.get(cardName).fastLinksButton.setEnabled(ribbonStateHolder.isFastLinksEnabled());
            cardStates.get(cardName).navCompass.setEnabled(ribbonStateHolder.isNavCompassEnabled());

            cardStates.get(cardName).printButton.setEnabled(true);
            if (cardStates.get(cardName).zoomBox != null) {
                cardStates.get(cardName).zoomBox.setEnabled(false);
            }

            if (log.isInfoEnabled()) {
                log.info("RibbonManager.showCard -  [" + ribbonStateHolder.isNavCompassEnabled() + "] and casey = ["+ribbonStateHolder.isNavigationEnabledFlag()+"]");
            }

            // The back button starts disabled in this mode; the go-to-FASTLink branch is the one
            // that enables it.
            cardStates.get(cardName).fastLinkBackButton.setEnabled(false);

            // Re-enables the grid toggle only when the last FEATURE_GRID_BUTTON update left
            // gridEnabled true, so a toggle that the feature turned off stays off.
            if (!cardStates.get(cardName).gridToggle.isEnabled() && cardStates.get(cardName).gridEnabled) {
                cardStates.get(cardName).gridToggle.setEnabled(true);
            }

            // The grid overlay is switched off on entering the view; it is toggled only when
            // active, so it always ends inactive.
            if (cardStates.get(cardName).gridToggle.isActive()) {
                cardStates.get(cardName).gridToggle.toggle();
            }

            // The host's markup and FASTLink toggles come back on here; the grid-view branch is
            // where they are turned off.
            markupToggles.get(cardName).setEnabled(true);
            fastLinkToggles.get(cardName).setEnabled(true);
        } else if (cardKey.equals(CARD_KEY_LINE_MARKUP)) {
            // Cards and primary menu entries stay disabled while drawing, until the view branch
            // hides this group and enables them again.
            setCardsEnabled(false);

            // The Draw task holds only the card's markup band and is selected at once, so the
            // drawing tools are in front as soon as the mode starts.
            RibbonTask markupTask = new RibbonTask("Draw", new AbstractRibbonBand[] {cardStates.get(cardName).getMarkupBand() });
            contextualTaskGroup = new RibbonContextualTaskGroup("Markups", Color.green, new RibbonTask[] {markupTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(markupTask);

        } else if (cardKey.equals(CARD_KEY_PRINT_PREVIEW)) {
            // Any earlier contextual group is hidden first so only the preview group is shown.
            if (contextualTaskGroup != null) {
                getRibbon().setVisible(contextualTaskGroup, false);
                contextualTaskGroup = null;
            }

            setCardsEnabled(false);

            RibbonTask markupTask = new RibbonTask("Preview", new AbstractRibbonBand[] {cardStates.get(cardName).getPreviewBand() });
            contextualTaskGroup = new RibbonContextualTaskGroup("Preview", Color.green, new RibbonTask[] {markupTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(markupTask);

        } else if (cardKey.equals(CARD_KEY_CLOUD_MARKUP)) {
            setCardsEnabled(false);

            // cloudEditButton starts disabled here, as applyCloudOptions also leaves it;
            // updateRevStateFromModel turns it on once saving is allowed.
            RibbonTask markupTask = new RibbonTask("Cloud", new AbstractRibbonBand[] {cardStates.get(cardName).getCloudBand() });
            cardStates.get(cardName).cloudEditButton.setEnabled(false);
            contextualTaskGroup = new RibbonContextualTaskGroup("Markups", Color.green, new RibbonTask[] {markupTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(markupTask);

        } else if (cardKey.equals(CARD_REV_VIEW)) {
            if (contextualTaskGroup != null) {
                getRibbon().setVisible(contextualTaskGroup, false);
                contextualTaskGroup = null;
            }

            setCardsEnabled(false);

            // The revision task carries two bands, the revision tools and the revision sheet band,
            // in that order.
            RibbonTask revTask = new RibbonTask("Tools", new AbstractRibbonBand[] {cardStates.get(cardName).getRevToolsBand(),
                    cardStates.get(cardName).getRevSheetBand()});

            contextualTaskGroup = new RibbonContextualTaskGroup("Revision", Color.green, new RibbonTask[] {revTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(revTask);

        } else if (cardKey.equals(CARD_KEY_NOTES)) {
            setCardsEnabled(false);
            if (contextualTaskGroup != null) {
                getRibbon().setVisible(contextualTaskGroup, false);
                contextualTaskGroup = null;
            }

            RibbonTask notesTask = new RibbonTask("Draw", new AbstractRibbonBand[] {cardStates.get(cardName).getNotesBand() });
            contextualTaskGroup = new RibbonContextualTaskGroup("Notes", Color.green, new RibbonTask[] {notesTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(notesTask);

        } else if (cardKey.equals(CARD_KEY_FASTLINK)) {
            setCardsEnabled(false);

            RibbonTask fastLinkTask = new RibbonTask("Tools", new AbstractRibbonBand[] {cardStates.get(cardName).getFastLinkBand(false)});

            contextualTaskGroup = new RibbonContextualTaskGroup("FastLink", Color.green, new RibbonTask[] {fastLinkTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(fastLinkTask);
        } else if (cardKey.equals(CARD_KEY_QUICK_JUMP_TO_FASTLINK)) {
            // Puts the quick-jump band in front with its jump, cancel, document, FASTLink and
            // sheet choices enabled and window zoom off.
            setCardsEnabled(false);
            if (contextualTaskGroup != null) {
                getRibbon().setVisible(contextualTaskGroup, false);
                contextualTaskGroup = null;
            }
            RibbonTask quickJumpTask = new RibbonTask("Tools", new AbstractRibbonBand[] {cardStates.get(cardName).getQuickJumpBand()});
            
            contextualTaskGroup = new RibbonContextualTaskGroup("FastLink", Color.green, new RibbonTask[] {quickJumpTask });
            getRibbon().addContextualTaskGroup(contextualTaskGroup);
            getRibbon().setVisible(contextualTaskGroup, true);
            getRibbon().setSelectedTask(quickJumpTask);

            cardStates.get(cardName).quickJumpButton.setEnabled(true);
            cardStates.get(cardName).zoomWindowButton.setEnabled(false);
            cardStates.get(cardName).quickJumpCancel.setEnabled(true);
            cardStates.get(cardName).quickJumpDocument.setEnabled(true);
            cardStates.get(cardName).quickJumpFastLink.setEnabled(true);
            cardStates.get(cardName).quickJumpSheet.setEnabled(true);
            if (cardStates.get(cardName).zoomBox != null) {
                cardStates.get(cardName).zoomBox.setEnabled(false);
            }

        } else if (cardKey.equals(CARD_KEY_GOTO_FASTLINK)) {

            // Selects the card's task and turns every view button on directly, without reading
            // ribbonStateHolder, and enables fastLinkBackButton; no contextual group is hidden
            // here.
            getRibbon().setSelectedTask(cardStates.get(cardName).getTask());
            cardStates.get(cardName).zoomIn.setEnabled(true);
            cardStates.get(cardName).zoomOut.setEnabled(false);
            cardStates.get(cardName).zoomAdvanced.setEnabled(true);
            cardStates.get(cardName).zoomFull.setEnabled(true);
            cardStates.get(cardName).zoomActual.setEnabled(true);
            cardStates.get(cardName).notesButton.setEnabled(true);
            cardStates.get(cardName).markupButton.setEnabled(true);
            cardStates.get(cardName).markupToolsButton.setEnabled(true);
            cardStates.get(cardName).snapshotButton.setEnabled(true);
            cardStates.get(cardName).fastLinksButton.setEnabled(true);
            cardStates.get(cardName).printButton.setEnabled(true);
            cardStates.get(cardName).navCompass.setEnabled(true);
            cardStates.get(cardName).fastLinkBackButton.setEnabled(true);
            if (cardStates.get(cardName).zoomBox != null) {
                cardStates.get(cardName).zoomBox.setEnabled(false);
            }

        } else if (cardKey.equals(CARD_GRID_VIEW)) {
            // The documents card selects its documents panel, the communicator card is left as it
            // is, and a drawing host turns off its view tools and toggles and turns on its
            // zoomBox, if it has one.
            if (cardName.equals("documentsIndex")) {
                cardStates.get(cardName).documentsPanel.select();
                markupToggles.get(cardName).setEnabled(false);
                fastLinkToggles.get(cardName).setEnabled(false);
            } else if (cardName.equals("communicator")) {
            } else {
                cardStates.get(cardName).zoomIn.setEnabled(false);
                cardStates.get(cardName).zoomOut.setEnabled(false);
                cardStates.get(cardName).zoomAdvanced.setEnabled(false);
                cardStates.get(cardName).zoomFull.setEnabled(false);
                cardStates.get(cardName).zoomActual.setEnabled(false);
                cardStates.get(cardName).notesButton.setEnabled(false);
                cardStates.get(cardName).markupButton.setEnabled(false);
                cardStates.get(cardName).markupToolsButton.setEnabled(false);
                cardStates.get(cardName).snapshotButton.setEnabled(false);
                cardStates.get(cardName).fastLinksButton.setEnabled(false);
                cardStates.get(cardName).printButton.setEnabled(false);
                cardStates.get(cardName).fastLinkBackButton.setEnabled(false);
                cardStates.get(cardName).navCompass.setEnabled(false);
                if (cardStates.get(cardName).zoomBox != null) {
                    cardStates.get(cardName).zoomBox.setEnabled(true);
                }

                markupToggles.get(cardName).setEnabled(false);
                fastLinkToggles.get(cardName).setEnabled(false);
            }
        }

        // ensure listeners are bound to the toggle button
        bindTaskListeners();

        getRibbon().repaint();
    }

    /**
     * enabled acts as an upper bound. Each drawing-set task and its menu entry follow it only when
     * the project has sheets for that set and the set's feature is on, and are forced off
     * otherwise. For example, with enabled true but no shop grid sheets, the shopGrid task and
     * Shop Grid entry both end disabled. Primary menu entries are set first and follow enabled
     * alone.
     */
    public void setCardsEnabled(boolean enabled) {
        setPrimaryEntriesEnabled(enabled);

        // individually disable buttons on each card if there are no sheets
        if (ProjectFacade.hasGridSheets("designGrid") && FeatureGate.isEnabled(ClientAction.FEATURE_DESIGN_GRID)) {
            cardStates.get("designGrid").getTask().setEnabled(enabled);
            designGridEntry.setEnabled(enabled);
        }
        else {
            cardStates.get("designGrid").getTask().setEnabled(false);
            designGridEntry.setEnabled(false);
        }

        if (ProjectFacade.hasDetailsSheets("designIndex") && FeatureGate.isEnabled(ClientAction.FEATURE_DESIGN_DETAILS)) {
            cardStates.get("designIndex").getTask().setEnabled(enabled);
            designDetailsEntry.setEnabled(enabled);
        }
        else {
            cardStates.get("designIndex").getTask().setEnabled(false);
            designDetailsEntry.setEnabled(false);
        }

        if (ProjectFacade.hasGridSheets("shopGrid") && FeatureGate.isEnabled(ClientAction.FEATURE_SHOP_GRID)) {
            cardStates.get("shopGrid").getTask().setEnabled(enabled);
            shopGridEntry.setEnabled(enabled);
        }
        else {
            cardStates.get("shopGrid").getTask().setEnabled(false);
            shopGridEntry.setEnabled(false);
        }

        if (ProjectFacade.hasDetailsSheets("shopIndex") && FeatureGate.isEnabled(ClientAction.FEATURE_SHOP_DETAILS)) {
            cardStates.get("shopIndex").getTask().setEnabled(enabled);
            shopDetailsEntry.setEnabled(enabled);

        }
        else {
            cardStates.get("shopIndex").getTask().setEnabled(false);
            shopDetailsEntry.setEnabled(false);
        }

        // Documents are checked against the main frame's project rather than ProjectFacade sheet
        // counts.
        if (FastCatController.getMainFrame().getProject().hasDocuments() && FeatureGate.isEnabled(ClientAction.FEATURE_DOCUMENTS)) {
            cardStates.get("documentsIndex").getTask().setEnabled(enabled);
            documentsEntry.setEnabled(enabled);
        }
        else {
            cardStates.get("documentsIndex").getTask().setEnabled(false);
            documentsEntry.setEnabled(false);
        }

        // The communicator task depends only on enabled and its feature; its menu entry is not set
        // here.
        cardStates.get("communicator").getTask().setEnabled(enabled && FeatureGate.isEnabled(ClientAction.FEATURE_COMMUNICATOR));

    }

    /**
     * enabled true saves the fifteen buttons' states into savedStates and disables them all,
     * together with the cards. The slot order is zoomIn, zoomOut, zoomAdvanced, zoomFull,
     * zoomActual, notes, markup, snapshot, print, markupTools, fastLinks, gridToggle, navCompass,
     * navigate and fastLinkBack. A second save before a restore is ignored, which keeps the first
     * snapshot. enabled false re-enables the cards, restores each button from its slot, and drops
     * the array; it needs a prior save, because otherwise savedStates is null.
     */
    public void setCardStateSaved(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        if (enabled) {
            if (cardState.savedStates != null) {
                return;
            }
            setCardsEnabled(false);
            // These are fixed indices that setZoomState also writes while the card is saved, so
            // the order here and there must stay in step.
            cardState.savedStates = new boolean[STATE_COUNT];
            cardState.savedStates[0] = cardState.zoomIn.isEnabled();
            cardState.savedStates[1] = cardState.zoomOut.isEnabled();
            cardState.savedStates[2] = cardState.zoomAdvanced.isEnabled();
            cardState.savedStates[3] = cardState.zoomFull.isEnabled();
            cardState.savedStates[4] = cardState.zoomActual.isEnabled();
            cardState.savedStates[5] = cardState.notesButton.isEnabled();
            cardState.savedStates[6] = cardState.markupButton.isEnabled();
            cardState.savedStates[7] = cardState.snapshotButton.isEnabled();
            cardState.savedStates[8] = cardState.printButton.isEnabled();
            cardState.savedStates[9] = cardState.markupToolsButton.isEnabled();
            cardState.savedStates[10] = cardState.fastLinksButton.isEnabled();
            cardState.savedStates[11] = cardState.gridToggle.isEnabled();
            cardState.savedStates[12] = cardState.navCompass.isEnabled();
            cardState.savedStates[13] = cardState.navigateButton.isEnabled();
            cardState.savedStates[14] = cardState.fastLinkBackButton.isEnabled();
            cardState.zoomIn.setEnabled(false);
            cardState.zoomOut.setEnabled(false);
            cardState.zoomAdvanced.setEnabled(false);
            cardState.zoomFull.setEnabled(false);
            cardState.zoomActual.setEnabled(false);
            cardState.notesButton.setEnabled(false);
            cardState.markupButton.setEnabled(false);
            cardState.snapshotButton.setEnabled(false);
            cardState.printButton.setEnabled(false);
            cardState.markupToolsButton.setEnabled(false);
            cardState.fastLinksButton.setEnabled(false);
            cardState.gridToggle.setEnabled(false);
            cardState.navCompass.setEnabled(false);
            cardState.navigateButton.setEnabled(false);
            cardState.fastLinkBackButton.setEnabled(false);

        } else {
            // setCardsEnabled touches only tasks and menu entries, so the buttons below still end
            // with exactly their saved states.
            setCardsEnabled(true);
            cardState.zoomIn.setEnabled(cardState.savedStates[0]);
            cardState.zoomOut.setEnabled(cardState.savedStates[1]);
            cardState.zoomAdvanced.setEnabled(cardState.savedStates[2]);
            cardState.zoomFull.setEnabled(cardState.savedStates[3]);
            cardState.zoomActual.setEnabled(cardState.savedStates[4]);
            cardState.notesButton.setEnabled(cardState.savedStates[5]);
            cardState.markupButton.setEnabled(cardState.savedStates[6]);
            cardState.snapshotButton.setEnabled(cardState.savedStates[7]);
            cardState.printButton.setEnabled(cardState.savedStates[8]);
            cardState.markupToolsButton.setEnabled(cardState.savedStates[9]);
            cardState.fastLinksButton.setEnabled(cardState.savedStates[10]);
            cardState.gridToggle.setEnabled(cardState.savedStates[11]);
            cardState.navCompass.setEnabled(cardState.savedStates[12]);
            cardState.navigateButton.setEnabled(cardState.savedStates[13]);
            cardState.fastLinkBackButton.setEnabled(cardState.savedStates[14]);
            cardState.savedStates = null;

        }
    }

    /**
     * Uses the same save and restore scheme as setCardStateSaved for the revision buttons, with
     * eight slots: revZoomIn, revZoomOut, revZoomFull, revZoomActual, revZoomAdvanced,
     * snapshotSelect, revNotes and revSnapshot. setZoomRevState keeps slots 0 to 2 current while
     * saved. A restore needs a prior save, because otherwise savedRevStates is null.
     */
    public void setRevStateSaved(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        if (enabled) {
            if (cardState.savedRevStates != null) {
                // swallow request if already saved
                return;
            }
            setCardsEnabled(false);
            cardState.savedRevStates = new boolean[8];
            cardState.savedRevStates[0] = cardState.revZoomIn.isEnabled();
            cardState.savedRevStates[1] = cardState.revZoomOut.isEnabled();
            cardState.savedRevStates[2] = cardState.revZoomFull.isEnabled();
            cardState.savedRevStates[3] = cardState.revZoomActual.isEnabled();
            cardState.savedRevStates[4] = cardState.revZoomAdvanced.isEnabled();
            cardState.savedRevStates[5] = cardState.snapshotSelectButton.isEnabled();
            cardState.savedRevStates[6] = cardState.revNotesButton.isEnabled();
            cardState.savedRevStates[7] = cardState.revSnapshotButton.isEnabled();
            cardState.revZoomIn.setEnabled(false);
            cardState.revZoomOut.setEnabled(false);
            cardState.revZoomFull.setEnabled(false);
            cardState.revZoomActual.setEnabled(false);
            cardState.revZoomAdvanced.setEnabled(false);
            cardState.snapshotSelectButton.setEnabled(false);
            cardState.revNotesButton.setEnabled(false);
            cardState.revSnapshotButton.setEnabled(false);
        } else {
            setCardsEnabled(true);
            cardState.revZoomIn.setEnabled(cardState.savedRevStates[0]);
            cardState.revZoomOut.setEnabled(cardState.savedRevStates[1]);
            cardState.revZoomFull.setEnabled(cardState.savedRevStates[2]);
            cardState.revZoomActual.setEnabled(cardState.savedRevStates[3]);
            cardState.revZoomAdvanced.setEnabled(cardState.savedRevStates[4]);
            cardState.snapshotSelectButton.setEnabled(cardState.savedRevStates[5]);
            cardState.revNotesButton.setEnabled(cardState.savedRevStates[6]);
            cardState.revSnapshotButton.setEnabled(cardState.savedRevStates[7]);
            cardState.savedRevStates = null;
        }
    }

    private void onInit() {
    }

    public void onEnable() {
    }

    /**
     * Acts only on the documents card's panel; its task and menu entry are untouched.
     */
    public void setDocumentsEnabledOnly(boolean enabled) {
        CardState cardState = cardStates.get("documentsIndex");
        cardState.documentsPanel.setEnabled(enabled);
    }

    public void setSharedEnabled(boolean enabled) {
    }

    public void setDetailsEnabled(boolean enabled) {
    }

    /**
     * Each of these setters looks the card up by name and enables or disables one button on it; an
     * unknown name gives a null card and fails on the dereference.
     */
    public void setPrintEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);

        cardState.printButton.setEnabled(enabled);
    }

    public void setRevNotesEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);

        cardState.revNotesButton.setEnabled(enabled);
    }

    public void setZoomOutEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);

        cardState.zoomOut.setEnabled(enabled);
    }

    public void setRevZoomOutEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);

        cardState.revZoomOut.setEnabled(enabled);
    }

    public void setRevPrintEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);

        cardState.revPrintButton.setEnabled(enabled);
    }

    public void setRevDetailsEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        cardState.revDetailsButton.setEnabled(enabled);
    }

    public void setSelectSheetEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        cardState.selectSheetButton.setEnabled(enabled);
    }

    public void setSelectDetailsEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        cardState.selectDetailsButton.setEnabled(enabled);
    }

    public void setSelectGridEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        cardState.selectGridButton.setEnabled(enabled);
    }

    public void setSelectRevEnabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        cardState.selectRevButton.setEnabled(enabled);
    }

    public void setSelectD8Enabled(String cardName, boolean enabled) {
        CardState cardState = cardStates.get(cardName);
        cardState.selectD8Button.setEnabled(enabled);
    }

    /**
     * Zoom out and window zoom are offered only while the view is zoomed in beyond its optimal
     * factor. Both factors are rounded to at most two decimals with US symbols, so the dot
     * separator parses back through Float, and equal rounded values count as optimal. For example,
     * 1.004 against 1.0 formats as 1 and 1, which turns both buttons off; 1.5 against 1.0 turns
     * them on; 0.8 against 1.0 turns them off. An unknown card or a missing button is skipped.
     */
    public void updateGridButtons(String cardName, float zoomFactor, float optimalZoomFactor) {

        DecimalFormat myFormatter = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        String output = myFormatter.format(zoomFactor);
        String output2 = myFormatter.format(optimalZoomFactor);

        // compare the factors rounded to two decimals
        if (new Float(output).floatValue() == new Float(output2).floatValue() && cardStates.get(cardName) != null) {
            if (cardStates.get(cardName).zoomOut != null) {
                cardStates.get(cardName).zoomOut.setEnabled(false);
            }
            if (cardStates.get(cardName).zoomWindowButton != null) {
                cardStates.get(cardName).zoomWindowButton.setEnabled(false);
            }
        } else {
            // This compares the unrounded factors, and zoomFactor must also be positive, so a
            // factor of 0 turns the buttons off whatever the optimal factor is.
            if (zoomFactor > 0 && zoomFactor > optimalZoomFactor) {
                if (cardStates.get(cardName) != null) {
                    if (cardStates.get(cardName).zoomOut != null) {
                        cardStates.get(cardName).zoomOut.setEnabled(true);
                    }
                    if (cardStates.get(cardName).zoomWindowButton != null) {
                        cardStates.get(cardName).zoomWindowButton.setEnabled(true);
                    }
                }
            } else if (cardStates.get(cardName) != null) {
                if (cardStates.get(cardName).zoomOut != null) {
                    cardStates.get(cardName).zoomOut.setEnabled(false);
                }
                if (cardStates.get(cardName).zoomWindowButton != null) {
                    cardStates.get(cardName).zoomWindowButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * STATE_5 and STATE_6 enable the revision details, print and tools buttons. STATE_8 disables
     * those three plus the save, snapshots and markups buttons. STATE_9 and STATE_10 set the sheet
     * buttons in opposite ways, except print, which both enable. Every other value, including the
     * remaining STATE constants, changes nothing.
     */
    public void updateRibbonBasedOnState(String cardName, int initialState) {
        if (log.isInfoEnabled()) {
            log.info("RibbonManager.updateRibbonBasedOnState() - state:" + initialState);
        }
        switch (initialState) {
        case STATE_5:
            cardStates.get(cardName).revDetailsButton.setEnabled(true);
            cardStates.get(cardName).revPrintButton.setEnabled(true);
            cardStates.get(cardName).revToolsButton.setEnabled(true);
            break;
        case STATE_6:
            cardStates.get(cardName).revDetailsButton.setEnabled(true);
            cardStates.get(cardName).revPrintButton.setEnabled(true);
            cardStates.get(cardName).revToolsButton.setEnabled(true);
            break;
        case STATE_8:
            cardStates.get(cardName).revDetailsButton.setEnabled(false);
            cardStates.get(cardName).revPrintButton.setEnabled(false);
            cardStates.get(cardName).revToolsButton.setEnabled(false);
            cardStates.get(cardName).revSaveButton.setEnabled(false);
            cardStates.get(cardName).revSnapshotsButton.setEnabled(false);
            cardStates.get(cardName).revMarkupsButton.setEnabled(false);
            break;
        case STATE_9:
            cardStates.get(cardName).sheetEditButton.setEnabled(false);
            cardStates.get(cardName).sheetDeleteButton.setEnabled(false);
            cardStates.get(cardName).sheetPreviewButton.setEnabled(true);
            cardStates.get(cardName).sheetExportButton.setEnabled(true);
            cardStates.get(cardName).sheetPrintButton.setEnabled(true);
            break;
        case STATE_10:
            cardStates.get(cardName).sheetUndoButton.setEnabled(false);
            cardStates.get(cardName).sheetRedoButton.setEnabled(false);
            cardStates.get(cardName).sheetEditButton.setEnabled(true);
            cardStates.get(cardName).sheetDeleteButton.setEnabled(true);
            cardStates.get(cardName).sheetPreviewButton.setEnabled(false);
            cardStates.get(cardName).sheetExportButton.setEnabled(false);
            cardStates.get(cardName).sheetPrintButton.setEnabled(true);
            break;
        default:
            break;
        }
    }

    /**
     * Vertical layout: one preferred-width column, a preferred row holding the panel and a fill
     * row below taking the spare height, with a 5 pixel vertical gap. Horizontal layout: a
     * preferred column holding the panel and a fill column to its right, with a 5 pixel horizontal
     * gap. In both, the panel stretches over its own cell and the fill cell stays empty.
     */
    private JPanel wrapPanelSingle(JPanel panel, boolean verticalLayout) {
        JPanel wrapperPanel = new JPanel();
        if (verticalLayout) {
            double colSize[] = {TableLayout.PREFERRED };
            double rowSize[] = {TableLayout.PREFERRED, TableLayout.FILL };
            TableLayout layout = new TableLayout(colSize, rowSize);
            layout.setVGap(5);
            layout.setHGap(0);
            wrapperPanel.setLayout(layout);
            TableLayoutConstraints constraint = new TableLayoutConstraints();
            constraint.col1 = 0;
            constraint.col2 = 0;
            constraint.row1 = 0;
            constraint.row2 = 0;
            constraint.hAlign = TableLayout.FULL;
            constraint.vAlign = TableLayout.FULL;
            wrapperPanel.add(panel, constraint);
        }
        // Horizontal layout
        else {
            double colSize[] = {TableLayout.PREFERRED, TableLayout.FILL };
            double rowSize[] = {TableLayout.FILL };
            TableLayout layout = new TableLayout(colSize, rowSize);
            layout.setVGap(0);
            layout.setHGap(5);
            wrapperPanel.setLayout(layout);
            TableLayoutConstraints constraint = new TableLayoutConstraints();
            constraint.row1 = 0;
            constraint.row2 = 0;
            constraint.col1 = 0;
            constraint.col2 = 0;
            constraint.hAlign = TableLayout.FULL;
            constraint.vAlign = TableLayout.FULL;
            wrapperPanel.add(panel, constraint);
        }
        return wrapperPanel;
    }

    /**
     * Lays the panels out in list order. Vertical gives one per row with preferred heights, a 5
     * pixel gap and a single preferred-width column; horizontal gives one per column with
     * preferred widths, no gap and one row filling the height. For example, three panels laid out
     * vertically give rows {PREFERRED, PREFERRED, PREFERRED} with panel i in row i. An empty list
     * gives a layout with no cells and an empty panel.
     */
    private JPanel buildPanelLayout(ArrayList<JPanel> myPanels, boolean verticalLayout) {
        JPanel wrapperPanel = new JPanel();
        // if we are vertical (top to bottom)
        if (verticalLayout) {
            // The empty initial array is replaced below once the panel count is known.
            double rowSize[] = {};
            double colSize[] = {TableLayout.PREFERRED };

            // Init row sizes
            rowSize = new double[myPanels.size()];
            for (int i = 0; i < rowSize.length; i++) {
                rowSize[i] = TableLayout.PREFERRED;
            }

            TableLayout layout = new TableLayout(colSize, rowSize);
            layout.setVGap(5);
            layout.setHGap(0);
            wrapperPanel.setLayout(layout);

            TableLayoutConstraints constraint = new TableLayoutConstraints();
            constraint.col1 = 0;
            constraint.col2 = 0;

            for (int i = 0; i < myPanels.size(); i++) {
                constraint.row1 = i;
                constraint.row2 = i;
                constraint.hAlign = TableLayout.FULL;
                constraint.vAlign = TableLayout.FULL;
                wrapperPanel.add(myPanels.get(i), constraint);
            }
        }
        // Horizontal layout
        else {
            double colSize[] = {};
            double rowSize[] = {TableLayout.FILL };

            // Init column sizes
            colSize = new double[myPanels.size()];
            for (int i = 0; i < colSize.length; i++) {
                colSize[i] = TableLayout.PREFERRED;
            }

            TableLayout layout = new TableLayout(colSize, rowSize);
            layout.setVGap(0);
            layout.setHGap(0);
            wrapperPanel.setLayout(layout);

            TableLayoutConstraints constraint = new TableLayoutConstraints();
            constraint.row1 = 0;
            constraint.row2 = 0;

            for (int i = 0; i < myPanels.size(); i++) {
                constraint.col1 = i;
                constraint.col2 = i;
                constraint.hAlign = TableLayout.FULL;
                constraint.vAlign = TableLayout.FULL;
                wrapperPanel.add(myPanels.get(i), constraint);
            }
        }
        return wrapperPanel;
    }

    /**
     * Set card state based on model parameters.
     *
     * @param cardName
     * @param viewState
     */
    public void updateStateFromModel(String cardName, ViewState viewState) {

        // set verbs enabled based on active status of selection
        cardStates.get(cardName).clearSelectionButton.setEnabled(viewState.isSelectionActive());
        cardStates.get(cardName).printSelectionButton.setEnabled(viewState.isPrintAllowed());
        cardStates.get(cardName).saveSelectionButton.setEnabled(viewState.isSaveAllowed());
        cardStates.get(cardName).sendSelectionButton.setEnabled(viewState.isSendAllowed());
        cardStates.get(cardName).markupSelectionButton.setEnabled(viewState.isMarkupAllowed());
        cardStates.get(cardName).notesSelectionButton.setEnabled(viewState.isNotesAllowed());
        // markupCard is used so the markup band's fields exist before markupEditButton is read;
        // editing follows whether saving is allowed.
        markupCard(cardName).markupEditButton.setEnabled(viewState.isSaveAllowed());

        // rev card enabled to opposite of selection
        cardStates.get(cardName).selectRevButton.setEnabled(!viewState.isSelectionActive());
        cardStates.get(cardName).selectD8Button.setEnabled(!viewState.isSelectionActive());
        cardStates.get(cardName).selectStatusButton.setEnabled(!viewState.isSelectionActive());
        cardStates.get(cardName).selectSheetButton.setEnabled(!viewState.isSelectionActive());
        cardStates.get(cardName).selectDetailsButton.setEnabled(!viewState.isSelectionActive());
        cardStates.get(cardName).selectGridButton.setEnabled(!viewState.isSelectionActive());
    }

    /**
     * Modes 2, 8 and 16 each disable one of the sheet, details and grid select buttons and enable
     * the other two; any other mode leaves all three as they were. A revision of D8 disables
     * selectRevButton and enables selectD8Button, 78 does the reverse, and any other value leaves
     * both. revision must not be null, since equals is called on it.
     */
    public void updateRibbonForSelection(String cardName, int mode, String revision) {
        if (mode == 2) {
            cardStates.get(cardName).selectSheetButton.setEnabled(false);
            cardStates.get(cardName).selectDetailsButton.setEnabled(true);
            cardStates.get(cardName).selectGridButton.setEnabled(true);
        } else if (mode == 8) {
            cardStates.get(cardName).selectSheetButton.setEnabled(true);
            cardStates.get(cardName).selectDetailsButton.setEnabled(false);
            cardStates.get(cardName).selectGridButton.setEnabled(true);
        } else if (mode == 16) {
            cardStates.get(cardName).selectSheetButton.setEnabled(true);
            cardStates.get(cardName).selectDetailsButton.setEnabled(true);
            cardStates.get(cardName).selectGridButton.setEnabled(false);
        }

        if (revision.equals("D8")) {
            cardStates.get(cardName).selectRevButton.setEnabled(false);
            cardStates.get(cardName).selectD8Button.setEnabled(true);
        } else if (revision.equals("78")) {
            cardStates.get(cardName).selectRevButton.setEnabled(true);
            cardStates.get(cardName).selectD8Button.setEnabled(false);
        }

    }

    /**
     * Update rev card.
     *
     * @param cardName
     * @param viewState
     */
    public void updateRevStateFromModel(String cardName, ViewState viewState) {
        cardStates.get(cardName).sheetRedoButton.setEnabled(viewState.isSelectionActive());
        cardStates.get(cardName).sheetUndoButton.setEnabled(viewState.isPrintAllowed());
        cardStates.get(cardName).sheetEditButton.setEnabled(viewState.isSaveAllowed());
        cloudCard(cardName).cloudEditButton.setEnabled(viewState.isSaveAllowed());
        cardStates.get(cardName).sheetDeleteButton.setEnabled(viewState.isSendAllowed());
        cardStates.get(cardName).sheetPrintButton.setEnabled(viewState.isMarkupAllowed());
        cardStates.get(cardName).sheetExportButton.setEnabled(viewState.isNotesAllowed());
        cardStates.get(cardName).sheetPreviewButton.setEnabled(viewState.isSnapshotAllowed());
    }

    public void disableCard(String cardName) {
        CardState cardState = cardStates.get(cardName);

        cardState.disableButton.setEnabled(false);
    }

    /**
     * Selects the documents card's single-document view.
     */
    public void setSheetViewSelected(boolean selected) {
        cardStates.get("documentsIndex").documentsPanel.setSheetViewSelected(selected);
    }

    /**
     * Selects the documents card's grid view.
     */
    public void setGridViewSelected(boolean selected) {
        cardStates.get("documentsIndex").documentsPanel.setGridViewSelected(selected);
    }

    /**
     * Disables a host's card while it works (e.g. prints) and gives the buttons their former states back after.
     */
    public void setHostEnabled(String cardName, boolean enabled) {
        // enabled false saves and disables the card's buttons, and enabled true restores them, so
        // each true must follow a false; a repeated false keeps the first saved states.
        setCardStateSaved(cardName, !enabled);
    }

    /* a card's state with the named band built (the bands are built when first asked for) */
    private CardState markupCard(String cardName) {
        CardState cardState = cardStates.get(cardName);
        // The band is not used here; the call runs only so the markup fields read by the caller
        // are in place.
        cardState.getMarkupBand();
        return cardState;
    }

    private CardState notesCard(String cardName) {
        CardState cardState = cardStates.get(cardName);
        cardState.getNotesBand();
        return cardState;
    }

    private CardState cloudCard(String cardName) {
        CardState cardState = cardStates.get(cardName);
        cardState.getCloudBand();
        return cardState;
    }

    /**
     * Each width and tool setter goes through markupCard, so the markup band exists before its
     * toggle is touched.
     */
    public void setWidthSmallEnabled(String cardName, boolean enabled) {
        markupCard(cardName).widthSmallToggle.setEnabled(enabled);
    }

    public void setWidthMediumEnabled(String cardName, boolean enabled) {
        markupCard(cardName).widthMediumToggle.setEnabled(enabled);
    }

    public void setWidthLargeEnabled(String cardName, boolean enabled) {
        markupCard(cardName).widthLargeToggle.setEnabled(enabled);
    }

    public void setPenEnabled(String cardName, boolean enabled) {
        markupCard(cardName).penToggle.setEnabled(enabled);
    }

    public void setHighlightEnabled(String cardName, boolean enabled) {
        markupCard(cardName).highlightToggle.setEnabled(enabled);
    }

    /**
     * Shows the markup band's tools that the options ask for; its Edit is off while drawing.
     */
    public void applyMarkupOptions(String cardName, ToolbarOptions options) {
        CardState cardState = markupCard(cardName);
        // Pen and highlighter share isShowPen, and the three width toggles share isShowWidth, so
        // each group appears or hides together.
        cardState.penToggle.setVisible(options.isShowPen());
        cardState.highlightToggle.setVisible(options.isShowPen());
        cardState.widthSmallToggle.setVisible(options.isShowWidth());
        cardState.widthMediumToggle.setVisible(options.isShowWidth());
        cardState.widthLargeToggle.setVisible(options.isShowWidth());
        cardState.markupColorButton.setVisible(options.isShowColor());
        cardState.markupUndoButton.setVisible(options.isShowUndo());
        cardState.markupClearButton.setVisible(options.isShowClear());
        cardState.markupEditButton.setEnabled(false);
    }

    /**
     * Shows the cloud band's tools that the options ask for; its Edit is off while drawing.
     */
    public void applyCloudOptions(String cardName, ToolbarOptions options) {
        CardState cardState = cloudCard(cardName);
        // Cloud drawing and cloud text share isShowCloud, so they appear or hide together.
        cardState.cloudDrawToggle.setVisible(options.isShowCloud());
        cardState.cloudTextToggle.setVisible(options.isShowCloud());
        cardState.cloudColorButton.setVisible(options.isShowColor());
        cardState.cloudUndoButton.setVisible(options.isShowUndo());
        cardState.cloudClearButton.setVisible(options.isShowClear());
        cardState.cloudEditButton.setEnabled(false);
    }

    /**
     * Shows the markup style in use: the pen (alpha "D8") or the highlighter (alpha "78") chosen, and the colour.
     */
    public void setMarkupStyle(String cardName, String color, String alpha) {
        CardState cardState = markupCard(cardName);
        // Any alpha other than "78", including null, selects the pen. The chosen tool's toggle is
        // disabled and the other is enabled, so only switching tools is offered: alpha "78" leaves
        // the highlighter selected and disabled and the pen unselected and enabled.
        boolean highlight = "78".equals(alpha);
        cardState.penToggle.setSelected(!highlight);
        cardState.highlightToggle.setSelected(highlight);
        cardState.penToggle.setEnabled(highlight);
        cardState.highlightToggle.setEnabled(!highlight);
        cardState.markupColorButton.setForeground(MarkupSettings.parseColor(color));
    }

    public void setNoteDrawSelected(String cardName, boolean selected) {
        notesCard(cardName).noteDrawToggle.setSelected(selected);
    }

    /**
     * Selects the note's draw choice, or its text choice.
     */
    public void setNoteDrawRadio(String cardName, boolean draw) {
        CardState cardState = notesCard(cardName);
        if (draw) {
            cardState.noteDrawToggle.setSelected(true);
        } else {
            cardState.noteTextToggle.setSelected(true);
        }
    }

    /**
     * Selects the tool choice of a contextual band: 6 a note in text mode, 9 cloud text, 10 cloud drawing.
     */
    public void setDrawMode(String cardName, int mode) {
        // notesCard and cloudCard make sure the band exists before its toggle is selected; values
        // other than 6, 9 and 10 select nothing.
        switch (mode) {
        case STATE_6:
            notesCard(cardName).noteTextToggle.setSelected(true);
            break;
        case STATE_9:
            cloudCard(cardName).cloudTextToggle.setSelected(true);
            break;
        case STATE_10:
            cloudCard(cardName).cloudDrawToggle.setSelected(true);
            break;
        default:
            break;
        }
    }

    /**
     * key 1 chooses the primary button, and any other key, such as 0 or 2, chooses the secondary
     * one; setNavTargetEnabled below uses the same rule.
     */
    public void setNavEnabled(String cardName, int key, boolean enabled) {
        if (key == 1) {
            cardStates.get(cardName).primaryNavButton.setEnabled(enabled);
        } else {
            cardStates.get(cardName).secondaryNavButton.setEnabled(enabled);
        }
    }

    public void setNavTargetEnabled(String cardName, int key, boolean enabled) {
        if (key == 1) {
            cardStates.get(cardName).primaryNavTargetButton.setEnabled(enabled);
        } else {
            cardStates.get(cardName).secondaryNavTargetButton.setEnabled(enabled);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * NO_STATE turns zoom in on and zoom out off, OPTION_OFF turns both on, and OPTION_ON turns
     * zoom in and advanced off and zoom out on; the aux buttons follow the main pair. While the
     * card is saved, slots 0 to 2 of savedStates are updated too, so a later restore brings back
     * this zoom state instead of the one recorded at save time. Any other value changes nothing.
     */
    public void setZoomState(String cardName, int zoomState) {
        if (log.isInfoEnabled()) {
            log.info("RibbonManager.setZoomState() - " + zoomState);
        }
        CardState cardState = cardStates.get(cardName);
        switch (zoomState) {
        case NO_STATE:
            cardState.zoomIn.setEnabled(true);
            cardState.zoomOut.setEnabled(false);
            cardState.zoomInAux.setEnabled(true);
            cardState.zoomOutAux.setEnabled(false);
            if (cardState.savedStates != null) {
                cardState.savedStates[0] = true;
                cardState.savedStates[1] = false;
            }
            // Advanced zoom is turned on only when its feature is enabled; with the feature off,
            // the button and its saved slot keep whatever state they had.
            if (FeatureGate.isEnabled(ClientAction.FEATURE_ZOOM_ADVANCED)) {
                cardState.zoomAdvanced.setEnabled(true);
                if (cardState.savedStates != null) {
                    cardState.savedStates[2] = true;
                }
            }
            break;
        case OPTION_OFF:
            cardState.zoomIn.setEnabled(true);
            cardState.zoomOut.setEnabled(true);
            cardState.zoomInAux.setEnabled(true);
            cardState.zoomOutAux.setEnabled(true);
            if (cardState.savedStates != null) {
                cardState.savedStates[0] = true;
                cardState.savedStates[1] = true;
            }
            if (FeatureGate.isEnabled(ClientAction.FEATURE_ZOOM_ADVANCED)) {
                cardState.zoomAdvanced.setEnabled(true);
                if (cardState.savedStates != null) {
                    cardState.savedStates[2] = true;
                }
            }
            break;
        case OPTION_ON:
            cardState.zoomIn.setEnabled(false);
            cardState.zoomOut.setEnabled(true);
            cardState.zoomInAux.setEnabled(false);
            cardState.zoomOutAux.setEnabled(true);
            // OPTION_ON disables advanced zoom whatever the feature says.
            cardState.zoomAdvanced.setEnabled(false);
            if (cardState.savedStates != null) {
                cardState.savedStates[0] = false;
                cardState.savedStates[1] = true;
                cardState.savedStates[2] = false;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Same three states for the revision zoom buttons, with revZoomFull moving with revZoomIn;
     * slots 0 to 2 of savedRevStates are kept current while the revision buttons are saved.
     */
    public void setZoomRevState(String cardName, int zoomState) {
        if (log.isInfoEnabled()) {
            log.info("RibbonManager.setZoomRevState() - " + zoomState);
        }
        CardState cardState = cardStates.get(cardName);
        switch (zoomState) {
        case NO_STATE:
            cardState.revZoomIn.setEnabled(true);
            cardState.revZoomOut.setEnabled(false);
            cardState.revZoomFull.setEnabled(true);
            if (cardState.savedRevStates != null) {
                cardState.savedRevStates[0] = true;
                cardState.savedRevStates[1] = false;
                cardState.savedRevStates[2] = true;
            }
            break;
        case OPTION_OFF:
            cardState.revZoomIn.setEnabled(true);
            cardState.revZoomOut.setEnabled(true);
            cardState.revZoomFull.setEnabled(true);
            if (cardState.savedRevStates != null) {
                cardState.savedRevStates[0] = true;
                cardState.savedRevStates[1] = true;
                cardState.savedRevStates[2] = true;
            }
            break;
        case OPTION_ON:
            cardState.revZoomIn.setEnabled(false);
            cardState.revZoomOut.setEnabled(true);
            cardState.revZoomFull.setEnabled(false);
            if (cardState.savedRevStates != null) {
                cardState.savedRevStates[0] = false;
                cardState.savedRevStates[1] = true;
                cardState.savedRevStates[2] = false;
            }
            break;
        default:
            break;
        }
    }


    protected void onShow() {
    }

    private void onHide() {
    }

    protected void onRefresh() {
    }

    /**
     * Covers the home, drawing-set, tools, help, exit and switch-users entries and the exit
     * footer. minimizeFooter is not included, so minimizing stays available while
     * setCardsEnabled(false) is in effect. createApplicationMenu must have run first, because the
     * entries are dereferenced directly.
     */
    protected void setPrimaryEntriesEnabled(boolean enabled) {
        homeEntry.setEnabled(enabled);
        syncSetEntry.setEnabled(enabled);
        toolsEntry.setEnabled(enabled);
        helpEntry.setEnabled(enabled);
        exitEntry.setEnabled(enabled);
        switchUsersEntry.setEnabled(enabled);
        exitFooter.setEnabled(enabled);

    }

    /**
     * Builds every menu entry, groups the drawing-set entries under syncSetEntry, project search
     * and communicator under toolsEntry, and about, manual and support under helpEntry, then
     * installs the menu on the ribbon. The entries are kept in fields because setCardsEnabled,
     * setPrimaryEntriesEnabled and the observer enable and disable them later, and those calls
     * fail until this method has run.
     */
    protected void createApplicationMenu() {

        // Home
        homeEntry =
                new RibbonApplicationMenuEntryPrimary(ImageManager.loadSeldazoResizableIcon("program_home.png"),
                        "Home", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        FastCatController.showProjects();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        homeEntry.setActionKeyTip("N");

        // Drawing Sets
        syncSetEntry =
                new RibbonApplicationMenuEntryPrimary(ImageManager.loadSeldazoResizableIcon("drawing_sets.png"),
                        "SyncSet\u00AE", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                    }
                }, JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
        syncSetEntry.setActionKeyTip("A");
        syncSetEntry.setPopupKeyTip("F");

        // Design Grid
        designGridEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_grid_24.png"),
                        "Design Grid", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {

                        // Logs an event code and then launches the host; the task button's
                        // designGridListener launches the same host without logging.
                        DateUtil.logEvent(9002);

                        FastCatController.launchDesignGrid();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        designGridEntry.setDescriptionText("View design grid");

        // Design Details
        designDetailsEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_details_24.png"),
                        "Design Details", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        DateUtil.logEvent(9003);

                        FastCatController.launchDesignIndex();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        designDetailsEntry.setDescriptionText("View design details");

        // Shop Grid
        shopGridEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_grid_24.png"),
                        "Shop Grid", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {

                        DateUtil.logEvent(9004);

                        FastCatController.launchShopGrid();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        shopGridEntry.setDescriptionText("View shop grid");

        // Shop Details
        shopDetailsEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_details_24.png"),
                        "Shop Details", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {

                        DateUtil.logEvent(9005);

                        FastCatController.launchShopIndex();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        shopDetailsEntry.setDescriptionText("View shop details");

        documentsEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_spec_24.png"),
                        "Documents", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        FastCatController.showDocuments();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        documentsEntry.setDescriptionText("View Project Documents");

        // Build the Drawings Set sub menu
        syncSetEntry.addSecondaryMenuGroup("Choose a Drawing Set to View", new RibbonApplicationMenuEntrySecondary[] {
                designGridEntry, designDetailsEntry, shopGridEntry, shopDetailsEntry

        });

        toolsEntry =
                new RibbonApplicationMenuEntryPrimary(ImageManager.loadSeldazoResizableIcon("tools.png"), "Tools",
                        new ActionListener() {
                            public void actionPerformed(ActionEvent actionEvent) {
                            }
                        }, JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
        toolsEntry.setActionKeyTip("A");
        toolsEntry.setPopupKeyTip("F");

        projectSearchEntry = new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_search_24.png"),
                "Project Search", new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                DateUtil.logEvent(1009);

                // Opens project navigation through the controller with no host and TRUE as its
                // argument.
                FastCatController.doUIAction(ClientAction.SHOW_PROJECT_NAVIGATION, null, new Boolean(true));
            }
        }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        projectSearchEntry.setDescriptionText("Search for elements of the project");
        
        communicatorEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("home_communicator_24.png"),
                        "Communicator", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        DateUtil.logEvent(9006);

                        FastCatController.showCommunicator();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        communicatorEntry.setDescriptionText("Compose email");

        toolsEntry
                .addSecondaryMenuGroup("Select a Tool", new RibbonApplicationMenuEntrySecondary[] {projectSearchEntry,
                        communicatorEntry });

        switchUsersEntry =
                new RibbonApplicationMenuEntryPrimary(ImageManager.loadSeldazoResizableIcon("home_logout_24.png"), "Switch Users",
                        new ActionListener() {
                            public void actionPerformed(ActionEvent actionEvent) {
                                DateUtil.logEvent(9000);

                                // ProjectFacade's state is cleared before the logout action is
                                // dispatched.
                                ProjectFacade.clearAll();
                                FastCatController.doUIAction(ClientAction.LOGOUT, null, null);
                            }
                        }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        // Help
        helpEntry = new RibbonApplicationMenuEntryPrimary(ImageManager.loadSeldazoResizableIcon("help.png"), "Help", new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            }
        }, JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
        helpEntry.setActionKeyTip("A");
        helpEntry.setPopupKeyTip("F");

        // build the help menu
        RibbonApplicationMenuEntrySecondary aboutEntry =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("about_24.png"),
                        "About Sheetwise", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        FastCatController.doUIAction(ClientAction.SHOW_ABOUT, null, null);
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        aboutEntry.setDescriptionText("View Version Information");

        RibbonApplicationMenuEntrySecondary viewManual =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("manual_24.png"),
                        "Sheetwise Manual", new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {

                        FastCatController.showDocuments();
                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        viewManual.setDescriptionText("Launch the Sheetwise Manual");

        RibbonApplicationMenuEntrySecondary contactSupport =
                new RibbonApplicationMenuEntrySecondary(ImageManager.loadSeldazoResizableIcon("email_24.png"),
                        "Email Sheetwise Support", new ActionListener() {
                    // Shows a message giving the support address when the platform offers no
                    // Desktop. Otherwise it opens the default mail client on a mailto URI; an
                    // IOException from the mail client or a URISyntaxException from building the
                    // URI shows the same message and is logged.
                    public void actionPerformed(ActionEvent actionEvent) {
                        Desktop desktop = null;

                        if (Desktop.isDesktopSupported()) {
                            desktop = Desktop.getDesktop();
                        }

                        if (desktop == null) {
                            MessageDialogs.showMessage(
                                    "Sheetwise was unable to acces your default mail client.\nPlease email support@sheetwise.example",
                                    "Unable to acces your default mail client", JOptionPane.PLAIN_MESSAGE);
                        } else {
                            try {
                                // The three-argument URI constructor takes scheme, scheme-specific
                                // part and fragment and quotes illegal characters, so the address
                                // needs no manual encoding.
                                URI uri = new URI("mailto", "support@sheetwise.example", null);

                                desktop.mail(uri);

                            } catch (IOException e) {
                                MessageDialogs.showMessage(
                                        "Sheetwise was unable to acces your default mail client.\nPlease email support@sheetwise.example",
                                        "Unable to acces your default mail client", JOptionPane.PLAIN_MESSAGE);
                                log.error("RibbonManager.configureApplicationMenu().actionPerformed() - exception generating email to support: ", e);
                            } catch (URISyntaxException e1) {
                                MessageDialogs.showMessage(
                                        "Sheetwise was unable to acces your default mail client.\nPlease email support@sheetwise.example",
                                        "Unable to acces your default mail client", JOptionPane.PLAIN_MESSAGE);
                                log.error("RibbonManager.configureApplicationMenu().actionPerformed() - exception generating email to support: ", e1);

                            }
                        }

                    }
                }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        contactSupport.setDescriptionText("Generate an email to Sheetwise Support");

        helpEntry.addSecondaryMenuGroup("Choose a Help Topic", new RibbonApplicationMenuEntrySecondary[] {aboutEntry,
                viewManual, contactSupport });

        exitEntry =
                new RibbonApplicationMenuEntryPrimary(ImageManager.loadSeldazoResizableIcon("exit.png"), "Exit",
                        new ActionListener() {
                            public void actionPerformed(ActionEvent actionEvent) {
                                DateUtil.logEvent(9001);
                                // The event is logged before System.exit, because nothing after
                                // exit runs.
                                System.exit(0);
                            }
                        }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        exitEntry.setActionKeyTip("X");

        RibbonApplicationMenu menu = new RibbonApplicationMenu();
        menu.addMenuEntry(homeEntry);
        menu.addMenuEntry(syncSetEntry);
        menu.addMenuEntry(toolsEntry);
        menu.addMenuEntry(switchUsersEntry);
        menu.addMenuEntry(helpEntry);
        menu.addMenuEntry(exitEntry);

        // Default rollover callback: the target panel is cleared and shows the small welcome logo
        // centred in it.
        menu.setDefaultCallback(new RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback() {
            public void menuEntryActivated(JPanel targetPanel) {
                // Clearing first keeps repeated rollovers from stacking one logo label per
                // activation.
                targetPanel.removeAll();
                JLabel label = new JLabel(ImageManager.loadImageIcon("welcome.logo.small.png"));
                targetPanel.setLayout(new BorderLayout());
                targetPanel.add(label, BorderLayout.CENTER);
            }
        });

        minimizeFooter =
                new RibbonApplicationMenuEntryFooter(ImageManager.loadSeldazoResizableIcon("exit.png"), "Minimize  ",
                        new ActionListener() {
                            public void actionPerformed(ActionEvent actionEvent) {
                                // Iconifies the main frame rather than closing it.
                                DateUtil.logEvent(9001);
                                FastCatController.getMainFrame().setState(Frame.ICONIFIED);
                            }
                        });
        exitFooter =
                new RibbonApplicationMenuEntryFooter(ImageManager.loadSeldazoResizableIcon("exit.png"), "Exit  ",
                        new ActionListener() {
                            public void actionPerformed(ActionEvent actionEvent) {
                                DateUtil.logEvent(9001);
                                System.exit(0);
                            }
                        });
        menu.addFooterEntry(minimizeFooter);
        menu.addFooterEntry(exitFooter);

        getRibbon().setApplicationMenu(menu);

        RichTooltip richTooltip = new RichTooltip();
        richTooltip.setTitle("Test App Button");
        richTooltip
                .addDescriptionSection("Click here to open, save, or print, and to see everything else you can do with your document");
        richTooltip.addFooterSection("Press F1 for more help");
        getRibbon().setApplicationMenuKeyTip("F");
    }

    /**
     * component must contain the application menu button; if the search finds none, it returns
     * null and setIcon fails.
     */
    public void setApplicationMenuIcon(Component component) {
        JRibbonApplicationMenuButton applicationMenuButton = findApplicationMenuButton(component);
        applicationMenuButton.setIcon(ImageManager.loadSeldazoResizableIcon("home.22x22.png"));
    }
    
    
    /**
     * Depth-first, pre-order search that checks the root, then each child subtree in index order,
     * and returns the first match, or null when there is none.
     */
    public static JRibbonApplicationMenuButton findApplicationMenuButton(Component root) {
        if (root instanceof JRibbonApplicationMenuButton) {
            return (JRibbonApplicationMenuButton) root;
        }
        if (root instanceof Container) {
            Container container = (Container) root;
            for (int i = 0; i < container.getComponentCount(); i++) {
                Component child = container.getComponent(i);
                JRibbonApplicationMenuButton result = findApplicationMenuButton(child);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }
    
    public void setAllFeaturesEnabled(boolean enabled) {
     
    }

    public void setCommunicatorEnabled(boolean enabled) {
    }

    /**
     * Sets only the documents task; unlike setCardsEnabled it ignores document availability and
     * the feature gate, and leaves documentsEntry alone.
     */
    public void setDocumentsIndexEnabled(boolean enabled) {
        cardStates.get("documentsIndex").getTask().setEnabled(enabled);
    }
    
    /**
     * Applies FeatureGate changes to the cards; one instance is registered by each constructor
     * call, and the changed feature and its enabled state arrive through a ClientModel.
     */
    public class RibbonManagerObserver extends FeatureObserver {
        
        @Override
        public List<ClientAction> getFeatureList() {
            return featureList;
        }
        
        /**
         * Only ClientModel notifications are handled. For each host in
         * FastCatProperties.HOST_NAMES_ARRAY, the host's card is looked up and the branch for
         * model.getFeature() is applied. The zoom, notes, snapshot, markup, FASTLinks and
         * back-button branches defer their button changes to the Swing event thread; the grid,
         * navigation and task branches change components on the calling thread.
         */
        @Override
        public void update(Observable obs, Object arg) {

            if (!(obs instanceof ClientModel)) {
                return;
            }
            
            final ClientModel model = (ClientModel)obs;
            
            // cardStates is null after reset, and notifications can still arrive then, so they are
            // dropped.
            if(cardStates == null) {
                if (log.isInfoEnabled()) {
                    log.info("RibbonManager.RibbonManagerObserver.update() - map is null.");
                }
                return;
            }

            for (int ii = 0; ii < FastCatProperties.HOST_NAMES_ARRAY.length; ii++) {

                String hostName = FastCatProperties.HOST_NAMES_ARRAY[ii];
                final CardState card = cardStates.get(hostName);
                
                if(card == null) {return;}
                
                // model is read inside the Runnable, so the state applied is the one model holds
                // when the event thread runs it, not when it was queued; each button is
                // null-checked because a card may lack some zoom buttons.
                if(model.getFeature() == ClientAction.FEATURE_ZOOM_ADVANCED) {
                    // update on the Swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(card.zoomAdvanced != null) {
                                card.zoomAdvanced.setEnabled(model.isEnabled());
                            }
                            
                            if(card.zoomActual != null) {
                                card.zoomActual.setEnabled(model.isEnabled());
                            }
                            
                            if(card.zoomFull != null) {
                                card.zoomFull.setEnabled(model.isEnabled());
                            }
                            
                            if(card.revZoomFull != null) {
                                card.revZoomFull.setEnabled(model.isEnabled());
                            }
                            
                            if(card.revZoomActual != null) {
                                card.revZoomActual.setEnabled(model.isEnabled());
                            }

                            if(card.revZoomAdvanced != null) {
                                card.revZoomAdvanced.setEnabled(model.isEnabled());
                            }
                            
                            
                            // The holder flags are updated only when the matching card button
                            // exists, and they are what showCard later applies to a card being
                            // shown.
                            if(card.zoomAdvanced != null) {
                                ribbonStateHolder.setZoomAdvancedEnabled(model.isEnabled());
                            }
                            
                            if(card.zoomFull != null) {
                                ribbonStateHolder.setZoomFullEnabled(model.isEnabled());
                            }
                            
                            if(card.zoomActual != null) {
                                ribbonStateHolder.setZoomActualEnabled(model.isEnabled());
                            }
                            
                        }
                    });
                
                }
                else if(model.getFeature() == ClientAction.FEATURE_NOTES_PUBLIC || model.getFeature() == ClientAction.FEATURE_NOTES_PRIVATE) {
                    // Computed before queuing: either the public or the private feature enables
                    // notes, so public off and private on gives true, and the button is disabled
                    // only when both are off.
                    final boolean enabled = FeatureGate.isEnabled(ClientAction.FEATURE_NOTES_PUBLIC) || FeatureGate.isEnabled(ClientAction.FEATURE_NOTES_PRIVATE);
                    
                    // update on the Swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(card.notesButton != null) {
                                card.notesButton.setEnabled(enabled);
                                ribbonStateHolder.setNotesEnabled(enabled);
                            }
                        }
                    });
                }
                else if(model.getFeature() == ClientAction.FEATURE_SNAPSHOTS_PUBLIC || model.getFeature() == ClientAction.FEATURE_SNAPSHOTS_PRIVATE) {
                    // Either snapshot feature enables both the snapshot and snapshot-select
                    // buttons; the holder flag follows the snapshot button only.
                    final boolean enabled = FeatureGate.isEnabled(ClientAction.FEATURE_SNAPSHOTS_PUBLIC) || FeatureGate.isEnabled(ClientAction.FEATURE_SNAPSHOTS_PRIVATE);
                    
                    if (log.isInfoEnabled()) {
                        log.info("RibbonManager.RibbonManagerObserver.update  - ["+enabled+"]");
                    }
                    
                    // update on the Swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(card.snapshotButton != null) {
                                card.snapshotButton.setEnabled(enabled);
                                ribbonStateHolder.setSnapshotEnabled(enabled);
                            }
                            
                            if(card.snapshotSelectButton != null) {
                                card.snapshotSelectButton.setEnabled(enabled);
                            }
                            
                        }
                    });
                }
                else if(model.getFeature() == ClientAction.FEATURE_MARKUPS_PUBLIC || model.getFeature() == ClientAction.FEATURE_MARKUPS_PRIVATE) {
                    // Either markup feature enables the markup and markup-tools buttons, and both
                    // holder flags follow.
                    final boolean enabled = FeatureGate.isEnabled(ClientAction.FEATURE_MARKUPS_PUBLIC) || FeatureGate.isEnabled(ClientAction.FEATURE_MARKUPS_PRIVATE);
                    
                    // update on the Swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(card.markupButton != null) {
                                card.markupButton.setEnabled(enabled);
                                ribbonStateHolder.setMarkupEnabled(enabled);
                            }
                            
                            if(card.markupToolsButton != null) {
                                card.markupToolsButton.setEnabled(enabled);
                                ribbonStateHolder.setMarkupToolsEnabled(enabled);
                            }
                            
                        }
                    });
                }
                else if(model.getFeature() == ClientAction.FEATURE_FASTLINKS_PUBLIC || model.getFeature() == ClientAction.FEATURE_FASTLINKS_PRIVATE) {
                    // Either FASTLinks feature enables the button and its holder flag.
                    final boolean enabled = FeatureGate.isEnabled(ClientAction.FEATURE_FASTLINKS_PUBLIC) || FeatureGate.isEnabled(ClientAction.FEATURE_FASTLINKS_PRIVATE);
                    
                    // update on the Swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(card.fastLinksButton != null) {
                                card.fastLinksButton.setEnabled(enabled);
                                ribbonStateHolder.setFastLinksEnabled(enabled);
                            }
                        }
                    });
                }
                else if(model.getFeature() == ClientAction.FEATURE_GRID_BUTTON) {
                    // A host whose drawing set is not available gets its grid toggle disabled
                    // whatever the model says; otherwise the toggle follows the model. gridEnabled
                    // records the outcome so showCard's view branch re-enables the toggle only
                    // when it is allowed.
                    if (hostName.equals("designGrid")) {

                        if (log.isInfoEnabled()) {
                            log.info("RibbonManager.RibbonManagerObserver.update - event is grid button, host is DG, event = [" + model.isEnabled() + "], [" + FeatureGate.isEnabled(ClientAction.FEATURE_DESIGN_GRID) + "]");
                        }

                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.DESIGN_GRID)) {
                            card.gridToggle.setEnabled(false);
                            card.gridEnabled = false;
                        }
                        else {
                            card.gridToggle.setEnabled(model.isEnabled());
                            card.gridEnabled = model.isEnabled();
                        }
                    }
                    else if (hostName.equals("designIndex")) {
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.DESIGN_INDEX)) {
                            card.gridToggle.setEnabled(false);
                            card.gridEnabled = false;
                        }
                        else {
                            card.gridToggle.setEnabled(model.isEnabled());
                            card.gridEnabled = model.isEnabled();
                        }
                    }
                    else if (hostName.equals("shopGrid")) {
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.SHOP_GRID)) {
                            card.gridToggle.setEnabled(false);
                            card.gridEnabled = false;
                        }
                        else {
                            card.gridToggle.setEnabled(model.isEnabled());
                            card.gridEnabled = model.isEnabled();
                        }
                    }
                    else if (hostName.equals("shopIndex")) {
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.SHOP_INDEX)) {
                            card.gridToggle.setEnabled(false);
                            card.gridEnabled = false;
                        }
                        else {
                            card.gridToggle.setEnabled(model.isEnabled());
                            card.gridEnabled = model.isEnabled();
                        }
                    }
                    else if (hostName.equals("documentsIndex")) {
                    }
                }
                else if(model.getFeature() == ClientAction.FEATURE_DESIGN_GRID) {
                    // The task's toggle button and its menu entry follow the model directly; the
                    // shop and documents branches below also require sheets or documents.
                    cardStates.get("designGrid").getTask().getJRibbonTaskToggleButton().setEnabled(model.isEnabled());
                    designGridEntry.setEnabled(model.isEnabled());
                }
                else if(model.getFeature() == ClientAction.FEATURE_DESIGN_DETAILS) {
                    cardStates.get("designIndex").getTask().getJRibbonTaskToggleButton().setEnabled(model.isEnabled());
                    designDetailsEntry.setEnabled(model.isEnabled());
                }
                else if(model.getFeature() == ClientAction.FEATURE_SHOP_GRID) {
                    // Without shop grid sheets, the task button and entry stay off even when the
                    // feature is enabled.
                    if (ProjectFacade.hasGridSheets("shopGrid")) {
                        cardStates.get("shopGrid").getTask().getJRibbonTaskToggleButton().setEnabled(model.isEnabled());
                        shopGridEntry.setEnabled(model.isEnabled());
                    }
                    else {
                        cardStates.get("shopGrid").getTask().getJRibbonTaskToggleButton().setEnabled(false);
                        shopGridEntry.setEnabled(false);
                    }
                }
                else if(model.getFeature() == ClientAction.FEATURE_SHOP_DETAILS) {
                    if (ProjectFacade.hasDetailsSheets("shopIndex")) {
                        cardStates.get("shopIndex").getTask().getJRibbonTaskToggleButton().setEnabled(model.isEnabled());
                        shopDetailsEntry.setEnabled(model.isEnabled());
                    }
                    else {
                        cardStates.get("shopIndex").getTask().getJRibbonTaskToggleButton().setEnabled(false);
                        shopDetailsEntry.setEnabled(false);
                    }
                }
                else if(model.getFeature() == ClientAction.FEATURE_DOCUMENTS) {
                    // Without project documents, the task button and entry stay off even when the
                    // feature is enabled.
                    if (FastCatController.getMainFrame().getProject().hasDocuments()) {
                        cardStates.get("documentsIndex").getTask().getJRibbonTaskToggleButton().setEnabled(model.isEnabled());
                        documentsEntry.setEnabled(model.isEnabled());
                    }
                    else {
                        cardStates.get("documentsIndex").getTask().getJRibbonTaskToggleButton().setEnabled(false);
                        documentsEntry.setEnabled(false);
                    }
                }
                else if(model.getFeature() == ClientAction.FEATURE_COMMUNICATOR) {
                    cardStates.get("communicator").getTask().getJRibbonTaskToggleButton().setEnabled(model.isEnabled());
                    communicatorEntry.setEnabled(model.isEnabled());
                }
                else if(model.getFeature() == ClientAction.FEATURE_GLOBAL_NAVIGATION) {
                    if (log.isInfoEnabled()) {
                        log.info("RibbonManager.RibbonManagerObserver.update - invoked morgan t grid sheets? = [" + ProjectFacade.isDrawingSetAvailable(ProjectFacade.DESIGN_GRID) + "]");
                    }
                    
                    // The holder's navigation flag is set from the model before any per-host
                    // compass is updated.
                    ribbonStateHolder.setNavigationEnabled(model.isEnabled());

                    if (hostName.equals("designGrid")) {

                        if (log.isInfoEnabled()) {
                            log.info("RibbonManager.RibbonManagerObserver.update - event is grid button, host is DG, event = [" + model.isEnabled() + "], [" + FeatureGate.isEnabled(ClientAction.FEATURE_DESIGN_GRID) + "]");
                        }

                        // The compass follows the model only where the host's drawing set is
                        // available; otherwise it is turned off.
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.DESIGN_GRID)) {
                            card.navCompass.setEnabled(false);
                        }
                        else {
                            card.navCompass.setEnabled(model.isEnabled());
                            ribbonStateHolder.setNavigationTarget("bob la Blah");

                            if (log.isInfoEnabled()) {
                                log.info("RibbonManager.RibbonManagerObserver.update - state of buttonNavCompass =  [" + card.navCompass.isEnabled()+"] ribbonStateHolder = ["+ ribbonStateHolder.isNavCompassEnabled() +"]");
                            }

                        }

                    }
                    else if (hostName.equals("designIndex")) {
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.DESIGN_INDEX)) {
                            card.navCompass.setEnabled(false);
                        }
                        else {
                            card.navCompass.setEnabled(model.isEnabled());
                            ribbonStateHolder.setNavigationEnabled(model.isEnabled());
                        }
                    }
                    else if (hostName.equals("shopGrid")) {
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.SHOP_GRID)) {
                            card.navCompass.setEnabled(false);
                        }
                        else {
                            card.navCompass.setEnabled(model.isEnabled());
                            ribbonStateHolder.setNavigationEnabled(model.isEnabled());
                        }
                    }
                    else if (hostName.equals("shopIndex")) {
                        if (!ProjectFacade.isDrawingSetAvailable(ProjectFacade.SHOP_INDEX)) {
                            card.navCompass.setEnabled(false);
                        }
                        else {
                            card.navCompass.setEnabled(model.isEnabled());
                            ribbonStateHolder.setNavigationEnabled(model.isEnabled());
                        }
                    }
                }
                else if(model.getFeature() == ClientAction.FEATURE_FASTLINK_BACK) {
                    // update on the Swing event thread
                    SwingUtilities.invokeLater(new Runnable() {
                        // The model's state is applied directly here, whereas setCardEnabled
                        // enables this button only while the feature is on.
                        public void run() {
                            if(card.fastLinkBackButton != null) {
                                card.fastLinkBackButton.setEnabled(model.isEnabled());
                            }
                        }
                    });
                }
            }
        }
    }

}
