/*
 * Builds and swaps every screen of the client window. Screens are cards of a MainCardPanel, and
 * showCard is the one place that switches them and decides whether the header (which receives the
 * project ribbon) and the west tool panel (which holds the tabbed pane of the sheet viewers) are
 * visible. Project screens and viewers are built lazily by their getters, and disposeScreens drops
 * them all so the next project builds fresh ones. Dialogs, busy messages and reports go on the
 * layered pane as overlays, tracked in the overlays list, with the single visor among them.
 * Progress uses the card panel's bar. setContent must run before any method that touches
 * cardPanel, and calls from other threads are posted to the event thread.
 */
package com.seldazo.client.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import com.inet.jortho.SpellCheckerDialog;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.client.launch.FastCatProperties;
import com.seldazo.client.ui.panels.ChangePasswordPanel;
import com.seldazo.client.ui.panels.CommunicatorPanel;
import com.seldazo.client.ui.panels.LicensePanel;
import com.seldazo.client.ui.panels.LoginPanel;
import com.seldazo.client.ui.panels.ProjectHomePanel;
import com.seldazo.client.ui.panels.ProjectNavigationPanel;
import com.seldazo.client.ui.panels.SyncStatusPanel;
import com.seldazo.client.ui.viewer.base.SheetViewer;
import com.seldazo.client.ui.widgets.FastCatTabbedPane;
import com.seldazo.client.ui.widgets.MainCardPanel;
import com.seldazo.client.ui.widgets.OverlayPanel;
import com.seldazo.client.ui.widgets.panels.DocumentPanel;
import com.seldazo.client.ui.widgets.panels.SyncProgressPanel;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.ui.widgets.StartupContext;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.ui.settings.UpdaterSettings;
import com.seldazo.client.ui.widgets.MessageDialogs;

/**
 * The one window of the program: a header for the ribbon, the screens as cards of the {@link MainCardPanel}, the
 * side tool panel, and the overlays (the "visor", dialogs and progress panels) on its layered pane.
 */
public class MainFrame extends JFrame implements ProgressView {

    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(MainFrame.class);

    /**
     * Card keys. The seven keys from CARD_SPLASH to CARD_PROJECT_SELECTION are the start screens,
     * on which showCard hides the header and tool panel. CARD_DOCUMENTS and CARD_COMMUNICATOR are
     * the same strings as two of FastCatProperties.HOST_NAMES_ARRAY. The four sheet viewers use
     * the other host names as their card keys directly.
     */
    private static final String CARD_SPLASH = "splash";
    private static final String CARD_LICENSE = "license";
    private static final String CARD_LOGIN = "login";
    private static final String CARD_CHANGE_PASSWORD = "changePassword";
    private static final String CARD_VERSION = "version";
    private static final String CARD_UPDATE = "update";
    private static final String CARD_PROJECT_SELECTION = "projectSelection";
    private static final String CARD_PROJECTS = "projects";
    private static final String CARD_PROJECT_DETAILS = "projectDetails";
    private static final String CARD_DOCUMENTS = "documentsIndex";
    private static final String CARD_COMMUNICATOR = "communicator";

    /**
     * The title given at construction, kept apart so that setFrameTitle never stacks project
     * names. With base "T", a title "P" gives "T - P", and a later null or empty title gives "T"
     * again.
     */
    private final String baseTitle;
    private final JPanel header = new JPanel(new BorderLayout());
    private final JPanel toolPanel = new JPanel(new BorderLayout());
    /**
     * Stays null until setContent, and nearly every screen, viewer and progress method
     * dereferences it.
     */
    private MainCardPanel cardPanel;

    private LicensePanel licensePanel;
    private LoginPanel loginPanel;
    private ChangePasswordPanel changePasswordPanel;
    private ProjectHomePanel projectHomePanel;
    private CommunicatorPanel communicator;
    private DocumentPanel documentsViewer;
    private SheetViewer designGridViewer;
    private SheetViewer designIndexViewer;
    private SheetViewer shopGridViewer;
    private SheetViewer shopIndexViewer;
    private FastCatTabbedPane tabbedPane;
    /**
     * Non-null exactly while a ribbon sits in the header. reset uses it as its test that a project
     * screen is up.
     */
    private Component ribbon;
    /**
     * Key of the last sheet-viewer card shown. Showing Home or documents leaves it unchanged, so
     * getActiveSheetManager still answers for the last sheet host. Only disposeScreens clears it.
     */
    private String activeHost;

    private final DefaultListModel<ProjectDetailsBean> projectListModel = new DefaultListModel<ProjectDetailsBean>();
    /**
     * Stacks the SyncProgressPanels of project downloads under the project list. It keeps them
     * until resetWelcomePanel empties it.
     */
    private final JPanel downloadPanels = new JPanel();
    private JPanel projectSelectionPanel;

    /**
     * The one OverlayPanel acting as visor. showVisor sets it, and so does showOverlay whenever
     * its result is an OverlayPanel, so a newer one always hides the previous first.
     */
    private OverlayPanel visor;
    /**
     * The components actually added to the layered pane: the blocker panel for a modal overlay,
     * otherwise the overlay itself. removeOverlay and closeAllOverlays find them here.
     */
    private final ArrayList<JComponent> overlays = new ArrayList<JComponent>();
    /**
     * At most one dialog window and one dialog panel at a time; showDialog closes both before
     * setting either.
     */
    private Window dialog;
    private JComponent dialogPanel;
    private SpellCheckerDialog spellCheckDialog;
    /**
     * Non-null only while the "Loading sheets..." label is up, so a second loading call does not
     * add a second label.
     */
    private JComponent indexLabel;

    /**
     * The same label serves every busy message. hideVisor and showBusyMessage recognise a busy
     * visor by comparing its content with this instance.
     */
    private final JLabel busyLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Set by showProgressAt and cleared by endProgress; isRendering reports it.
     */
    private boolean progressShown;

    public MainFrame(StartupContext context) {
        // Falls back to the application name when there is no context or the context has no title.
        super(context == null || context.getTitle() == null ? UpdaterSettings.APP_NAME : context.getTitle());
        baseTitle = getTitle();
        // Closing the window does not dispose it. The controller's SYSTEM_SHUTDOWN action runs
        // instead and decides what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                FastCatController.doUIAction(ClientAction.SYSTEM_SHUTDOWN, null, null);
            }
        });
        setSize(1280, 860);
        setMinimumSize(new Dimension(1024, 700));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(toolPanel, BorderLayout.WEST);
        // The tool panel stays hidden until showCard shows a sheet host after the tabbed pane
        // exists.
        toolPanel.setVisible(false);

        // Opaque so the pale background is painted behind the busy text; the preferred size also
        // sets its centred size in addOverlay.
        busyLabel.setOpaque(true);
        busyLabel.setBackground(new Color(255, 255, 225));
        busyLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(12, 24, 12, 24)));
        busyLabel.setFont(busyLabel.getFont().deriveFont(Font.BOLD, 16f));
        busyLabel.setPreferredSize(new Dimension(420, 70));
    }

    // ------------------------------------------------------------------ content and screens

    public void setContent(JComponent headerContent, MainCardPanel mainCardPanel) {
        // Replaces the header content and the card panel. The old card panel is removed first so
        // only one component holds the CENTER slot, and the frame always starts on the splash
        // card.
        header.removeAll();
        if (headerContent != null) {
            header.add(headerContent, BorderLayout.CENTER);
        }
        if (cardPanel != null) {
            getContentPane().remove(cardPanel);
        }
        cardPanel = mainCardPanel;
        getContentPane().add(cardPanel, BorderLayout.CENTER);
        showScreen(FastCatProperties.Screen.SPLASH);
        getContentPane().validate();
    }

    private void showCard(String key, JComponent component) {
        cardPanel.showCard(key, component);
        // True for every key outside the seven start screens. For example, "projects",
        // "documentsIndex" and "designGrid" show the header, while "login" hides it.
        boolean project = !(CARD_SPLASH.equals(key) || CARD_LICENSE.equals(key) || CARD_LOGIN.equals(key)
                || CARD_CHANGE_PASSWORD.equals(key) || CARD_VERSION.equals(key) || CARD_UPDATE.equals(key)
                || CARD_PROJECT_SELECTION.equals(key));
        header.setVisible(project);
        // The tool panel shows only for the four sheet hosts, and only once getTabbedPane has
        // filled it. "documentsIndex" and "communicator" therefore hide it.
        toolPanel.setVisible(project && tabbedPane != null && isSheetHost(key));
        if (isSheetHost(key)) {
            activeHost = key;
        }
        // Re-lays out the BorderLayout after the header and tool panel visibility changed, then
        // repaints so a hidden region does not keep old pixels.
        getContentPane().validate();
        repaint();
    }

    /**
     * Only the four sheet viewer keys count; the documents and communicator hosts have no sheet
     * manager here.
     */
    private static boolean isSheetHost(String key) {
        return "designGrid".equals(key) || "designIndex".equals(key) || "shopGrid".equals(key)
                || "shopIndex".equals(key);
    }

    public void showScreen(FastCatProperties.Screen screen) {
        // PROJECT means the list of projects to choose from, not the Home of a loaded project. Any
        // other screen value shows a newly built splash label with the base title.
        if (screen == FastCatProperties.Screen.PROJECT) {
            showProjectSelection();
        } else {
            JLabel splash = new JLabel(baseTitle, SwingConstants.CENTER);
            splash.setFont(splash.getFont().deriveFont(Font.BOLD, 48f));
            showCard(CARD_SPLASH, splash);
        }
    }

    public void setFrameTitle(String title) {
        setTitle(title == null || title.length() == 0 ? baseTitle : baseTitle + " - " + title);
    }

    /** Installs the ribbon of the loaded project in the header, once. */
    private void installRibbon() {
        // Installs the ribbon once per ribbon lifetime. disposeScreens nulls the field, so the
        // next project screen fetches whatever ribbon RibbonManager holds then.
        if (ribbon == null) {
            ribbon = RibbonManager.getInstance().getRibbon();
            header.add(ribbon, BorderLayout.CENTER);
            header.revalidate();
        }
    }

    /** Drops everything that belongs to the loaded project (on logout and project choice). */
    public void disposeContent() {
        // Overlays and dialogs go first, then the screens they sat over, and the title falls back
        // to the base title.
        hideVisor();
        closeDialog();
        disposeScreens();
        setFrameTitle(null);
    }

    private void disposeScreens() {
        // Nulls every lazily built project screen so its getter builds a new one, and removes all
        // cards. The licence, login and change-password panels and the project selection panel are
        // kept.
        header.removeAll();
        ribbon = null;
        toolPanel.removeAll();
        tabbedPane = null;
        designGridViewer = null;
        designIndexViewer = null;
        shopGridViewer = null;
        shopIndexViewer = null;
        documentsViewer = null;
        communicator = null;
        projectHomePanel = null;
        activeHost = null;
        cardPanel.removeAllCards();
    }

    /** Clears the per-project screens so that the (re)loaded project starts afresh on its Home; a report over them stays. */
    public void reset() {
        // Always posted to the event thread. When no ribbon is installed the start screens are
        // left alone; otherwise the screens are dropped and showProjects installs the current
        // ribbon and a new Home.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ribbon != null) { // a project is up: a sync may have made a new ribbon
                    disposeScreens();
                    showProjects();
                }
            }
        });
    }

    public void resetWelcomePanel() {
        // Empties the project list and the download panels; showProjectSelection fills the list
        // again from the facade.
        projectListModel.clear();
        downloadPanels.removeAll();
    }

    public void reinitialize() {
        // the login and change-password screens keep their widgets in statics, built once: they are reused
        cardPanel.setStatusText("");
    }

    public void refresh(final RefreshTarget target) {
        // A call from another thread is re-posted to the event thread with the same target, so all
        // Swing work below runs there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh(target);
                }
            });
            return;
        }
        // Only ALL reloads the Home, documents and communicator screens that exist. Every target
        // repaints the built sheet viewers and validates.
        if (target == RefreshTarget.ALL) {
            if (projectHomePanel != null) {
                projectHomePanel.refresh();
            }
            if (documentsViewer != null) {
                documentsViewer.reload();
            }
            if (communicator != null) {
                communicator.refreshSyncState();
            }
        }
        repaintViewers();
        getContentPane().validate();
    }

    public void refresh() {
        refresh(RefreshTarget.ALL);
    }

    public void repaintViewers() {
        // Viewers not yet built are null and are skipped.
        for (SheetViewer v : new SheetViewer[] { designGridViewer, designIndexViewer, shopGridViewer,
                shopIndexViewer }) {
            if (v != null) {
                v.repaint();
            }
        }
    }

    public Dimension getContentSize() {
        return cardPanel.getSize();
    }

    /**
     * True only when the window is visible and the facade reports a loaded project.
     */
    public boolean isAppReady() {
        return isVisible() && ProjectFacade.isProjectLoaded();
    }

    // ------------------------------------------------------------------ start screens

    public void showLicense() {
        // Built on first use and kept until completeLicensing drops it, so a later licence screen
        // starts from a new panel.
        if (licensePanel == null) {
            licensePanel = new LicensePanel();
        }
        showCard(CARD_LICENSE, licensePanel);
        licensePanel.focusKeyField();
    }

    /** The licence was granted: the licence screen is not needed any more. */
    public void completeLicensing() {
        licensePanel = null;
        showScreen(FastCatProperties.Screen.SPLASH);
    }

    public void showLogin(String user) {
        if (loginPanel == null) {
            loginPanel = new LoginPanel();
        }
        showCard(CARD_LOGIN, loginPanel);
        // The form is reset on every showing. A name passed in wins over the saved one, and
        // showLoginScreen passes null to use the saved name.
        loginPanel.resetForm();
        if (user != null) {
            loginPanel.setUsername(user);
        } else {
            loginPanel.loadSavedUsername();
        }
        loginPanel.focusUsernameField();
    }

    public void showLoginScreen() {
        showLogin(null);
    }

    public void showChangePassword(String userName) {
        // The first call builds the panel for this user; later calls reuse it and switch it to the
        // given user.
        if (changePasswordPanel == null) {
            changePasswordPanel = new ChangePasswordPanel(userName);
        } else {
            changePasswordPanel.resetForUser(userName);
        }
        showCard(CARD_CHANGE_PASSWORD, changePasswordPanel);
        changePasswordPanel.focusNewPassword();
    }

    /** The version screen after an update: what runs now; "Continue" goes on as a login does. */
    public void showVersion() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(80, 120, 80, 120));
        JTextArea text = new JTextArea(getVersionText() + "\n\nThis version is now installed on this computer.");
        text.setEditable(false);
        text.setFont(text.getFont().deriveFont(18f));
        panel.add(text, BorderLayout.CENTER);
        JButton ok = new JButton("Continue");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Continue fires LOGIN_SUCCESSFUL, so the controller goes on exactly as after a
                // login.
                FastCatController.doUIAction(ClientAction.LOGIN_SUCCESSFUL, null, null);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        panel.add(buttons, BorderLayout.SOUTH);
        showCard(CARD_VERSION, panel);
    }

    public void showAbout() {
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        JTextArea text = new JTextArea(getVersionText() + "\nServer: " + System.getProperty("fastcat.server.url")
                + "\nData: " + System.getProperty("application.home") + "\nJava " + System.getProperty("java.version"));
        text.setEditable(false);
        text.setOpaque(false);
        panel.add(text, BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.HIDE_ABOUT, null, null);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        panel.add(buttons, BorderLayout.SOUTH);
        panel.setPreferredSize(new Dimension(420, 200));
        // Shown as a modal visor; Close goes through the controller's HIDE_ABOUT action rather
        // than removing the overlay here.
        showVisor(panel);
    }

    private String getVersionText() {
        java.util.Properties p = UpdaterSettings.getApplicationProperties();
        // A missing version gives an empty text, and missing build number or date give "-". For
        // example, base "T" with version 3.1 and no build keys reads "T 3.1 (build -, -)".
        return baseTitle + " " + p.getProperty(UpdaterSettings.VERSION_KEY, "") + " (build "
                + p.getProperty(UpdaterSettings.BUILD_NUMBER_KEY, "-") + ", "
                + p.getProperty(UpdaterSettings.BUILD_DATE_KEY, "-") + ")";
    }

    /** The software update screen: update now, or later (which turns sync off for this run). */
    public void showSoftwareUpdatePanel(boolean show) {
        // False skips the update screen and goes straight to the Home of the loaded project.
        if (!show) {
            showProjects();
            return;
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(80, 120, 80, 120));
        JTextArea text = new JTextArea("A software update is ready to be installed.\n\n"
                + "Update now to install it (the program restarts), or later to go on working: "
                + "synchronisation stays off until the update is installed.");
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setFont(text.getFont().deriveFont(16f));
        panel.add(text, BorderLayout.CENTER);
        JButton now = new JButton("Update Now");
        now.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.UPDATE_SOFTWARE_NOW, null, null);
            }
        });
        JButton later = new JButton("Update Later");
        later.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Later passes Boolean.TRUE as the action's value.
                FastCatController.doUIAction(ClientAction.UPDATE_SOFTWARE_LATER, null, Boolean.TRUE);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Added in this order under a right-aligned flow, so Update Now ends up rightmost.
        buttons.add(later);
        buttons.add(now);
        panel.add(buttons, BorderLayout.SOUTH);
        showCard(CARD_UPDATE, panel);
    }

    // ------------------------------------------------------------------ projects

    /** The list of the user's projects: a local project opens, any other is downloaded first. */
    public void showProjectSelection() {
        // The panel is built once and bound to projectListModel, so later showings only need
        // reloadProjectList to bring it up to date.
        if (projectSelectionPanel == null) {
            projectSelectionPanel = new JPanel(new BorderLayout(0, 8));
            projectSelectionPanel.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
            JLabel title = new JLabel("Select a project");
            title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
            projectSelectionPanel.add(title, BorderLayout.NORTH);
            final JList<ProjectDetailsBean> list = new JList<ProjectDetailsBean>(projectListModel);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel,
                        boolean focus) {
                    ProjectDetailsBean p = (ProjectDetailsBean) value;
                    // Status 4 is shown as local, the same test openProject uses to open instead
                    // of download.
                    String state = ProjectFacade.getProjectStatus(p) == 4 ? "local" : "not downloaded";
                    return super.getListCellRendererComponent(l, p.getName() + "   (" + state + ")", index, sel,
                            focus);
                }
            });
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the selected project, like the Open button. A click
                    // with nothing selected does nothing.
                    if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                        openProject(list.getSelectedValue());
                    }
                }
            });
            JButton open = new JButton("Open");
            open.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (list.getSelectedValue() != null) {
                        openProject(list.getSelectedValue());
                    }
                }
            });
            JButton logout = new JButton("Log Out");
            logout.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    FastCatController.doUIAction(ClientAction.LOGOUT, null, null);
                }
            });
            projectSelectionPanel.add(new JScrollPane(list), BorderLayout.CENTER);
            JPanel south = new JPanel(new BorderLayout());
            downloadPanels.setLayout(new BoxLayout(downloadPanels, BoxLayout.Y_AXIS));
            south.add(downloadPanels, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(logout);
            buttons.add(open);
            south.add(buttons, BorderLayout.SOUTH);
            projectSelectionPanel.add(south, BorderLayout.SOUTH);
        }
        // The list is read again on every showing, because a finished download changes a project's
        // state.
        reloadProjectList();
        showCard(CARD_PROJECT_SELECTION, projectSelectionPanel);
    }

    private void openProject(ProjectDetailsBean project) {
        // A local project is selected through SELECT_PROJECT; any other status starts
        // SHOW_PROJECT_DOWNLOAD with the same bean.
        if (ProjectFacade.getProjectStatus(project) == 4) {
            FastCatController.doUIAction(ClientAction.SELECT_PROJECT, null, project);
        } else {
            FastCatController.doUIAction(ClientAction.SHOW_PROJECT_DOWNLOAD, null, project);
        }
    }

    /** Reads the user's project list again: a download that ended changes a project's state. */
    public void reloadProjectList() {
        // Cleared first, so reloading never duplicates entries.
        projectListModel.clear();
        for (ProjectDetailsBean p : ProjectFacade.getProjectListForCurrentUser()) {
            projectListModel.addElement(p);
        }
    }

    /** A project download reports here; when it ends the list is read again. */
    public void addPanel(final SyncProgressPanel panel) {
        // Runs immediately on the event thread and is posted otherwise, since download progress
        // can report from a worker thread.
        Runnable r = new Runnable() {
            public void run() {
                downloadPanels.add(panel);
                downloadPanels.revalidate();
                downloadPanels.repaint();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** The Home screen of the loaded project. */
    public void showProjects() {
        // The ribbon is installed before the card is shown. getProject builds the Home panel if
        // needed, so projectHomePanel is non-null when showCard receives it.
        installRibbon();
        getProject().refresh();
        setFrameTitle(ProjectFacade.isProjectLoaded() ? ProjectFacade.getProjectName() : null);
        showCard(CARD_PROJECTS, projectHomePanel);
    }

    public ProjectHomePanel getProject() {
        if (projectHomePanel == null) {
            projectHomePanel = new ProjectHomePanel();
        }
        return projectHomePanel;
    }

    /**
     * A new panel is built on every call, laid out as tab-separated label and value lines from the
     * bean's counts and sync data.
     */
    public void showProjectDetails(ProjectDetailsBean details) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(30, 60, 30, 60));
        JLabel title = new JLabel(details.getName());
        title.setFont(title.getFont().deriveFont(Font.BOLD, 22f));
        panel.add(title, BorderLayout.NORTH);
        StringBuilder sb = new StringBuilder();
        sb.append("Description:\t").append(details.getDesription()).append('\n');
        sb.append("Owner:\t").append(details.getOwner()).append('\n');
        sb.append("Architect:\t").append(details.getArchitect()).append("\n\n");
        sb.append("Sheets:\t").append(details.getCountSheetTotal()).append('\n');
        sb.append("Revisions:\t").append(details.getCountRevsTotal()).append('\n');
        sb.append("Notes:\t").append(details.getCountNotes()).append('\n');
        sb.append("Markups:\t").append(details.getCountMarkupsDraw()).append('\n');
        sb.append("Clouds:\t").append(details.getCountMarkupsCloud()).append('\n');
        sb.append("Snapshots:\t").append(details.getCountSnapshots()).append('\n');
        sb.append("FastLinks:\t").append(details.getCountFastlinks()).append('\n');
        sb.append("Field requests:\t").append(details.getCountFRFIs()).append('\n');
        sb.append("Documents:\t").append(details.getCountDocuments()).append("\n\n");
        sb.append("Last sync:\t").append(details.getLastSyncDate()).append('\n');
        sb.append("Syncs:\t").append(details.getTotalSyncCount()).append('\n');
        JTextArea text = new JTextArea(sb.toString());
        text.setEditable(false);
        text.setFont(text.getFont().deriveFont(15f));
        panel.add(new JScrollPane(text), BorderLayout.CENTER);
        showCard(CARD_PROJECT_DETAILS, panel);
    }

    // ------------------------------------------------------------------ viewers

    public SheetViewer getDesignGridViewer() {
        // Each of the four sheet viewer getters follows this pattern. The viewer is built on first
        // call under its host name and added as a card with that same key, and disposeScreens
        // nulls it so the next call makes a new viewer and card.
        if (designGridViewer == null) {
            designGridViewer = new SheetViewer("designGrid");
            cardPanel.addCard("designGrid", designGridViewer); // laid out before a sheet is fitted to it
        }
        return designGridViewer;
    }

    public SheetViewer getDesignIndexViewer() {
        if (designIndexViewer == null) {
            designIndexViewer = new SheetViewer("designIndex");
            cardPanel.addCard("designIndex", designIndexViewer); // laid out before a sheet is fitted to it
        }
        return designIndexViewer;
    }

    public SheetViewer getShopGridViewer() {
        if (shopGridViewer == null) {
            shopGridViewer = new SheetViewer("shopGrid");
            cardPanel.addCard("shopGrid", shopGridViewer); // laid out before a sheet is fitted to it
        }
        return shopGridViewer;
    }

    public SheetViewer getShopIndexViewer() {
        if (shopIndexViewer == null) {
            shopIndexViewer = new SheetViewer("shopIndex");
            cardPanel.addCard("shopIndex", shopIndexViewer); // laid out before a sheet is fitted to it
        }
        return shopIndexViewer;
    }

    public DocumentPanel getDocumentsViewer() {
        if (documentsViewer == null) {
            // Unlike the sheet viewers, this panel is not added as a card here; the show methods
            // pass it to showCard.
            documentsViewer = new DocumentPanel();
        }
        return documentsViewer;
    }

    /** Shows a viewer's screen: its overview, or its sheet (which is the overview while no sheet is loaded). */
    private void showViewer(String host, SheetViewer viewer, boolean overview) {
        // The ribbon and the tabbed pane are created before showCard, so showCard finds tabbedPane
        // non-null and shows the tool panel for this sheet host.
        installRibbon();
        getTabbedPane();
        if (overview) {
            viewer.showOverview();
        } else {
            viewer.showSheet();
        }
        showCard(host, viewer);
    }

    public void showDesignGrid() {
        showViewer("designGrid", getDesignGridViewer(), false);
    }

    public void showDesignIndex() {
        showViewer("designIndex", getDesignIndexViewer(), false);
    }

    public void showShopGrid() {
        showViewer("shopGrid", getShopGridViewer(), false);
    }

    public void showShopIndex() {
        showViewer("shopIndex", getShopIndexViewer(), false);
    }

    public void showDesignGridOverview() {
        showViewer("designGrid", getDesignGridViewer(), true);
    }

    public void showDesignIndexOverview() {
        showViewer("designIndex", getDesignIndexViewer(), true);
    }

    public void showShopGridOverview() {
        showViewer("shopGrid", getShopGridViewer(), true);
    }

    public void showShopIndexOverview() {
        showViewer("shopIndex", getShopIndexViewer(), true);
    }

    public void showDesignDetailsViewer(boolean show) {
        if (show) {
            showDesignIndex();
        } else if ("designIndex".equals(cardPanel.getCurrentKey())) {
            showProjects();
        }
    }

    public void showShopDetailsViewer(boolean show) {
        if (show) {
            showShopIndex();
        } else if ("shopIndex".equals(cardPanel.getCurrentKey())) {
            showProjects();
        }
    }

    public void showDesignDetailsViewerIndexLabel(boolean loadingSheets) {
        // Both index viewers share the one loading label, so design and shop loading cannot stack
        // two labels.
        showIndexLabel(loadingSheets);
    }

    public void showShopDetailsViewerIndexLabel(boolean loadingSheets) {
        showIndexLabel(loadingSheets);
    }

    /** "Loading sheets..." over the index viewer while its sheets load. */
    private void showIndexLabel(boolean loadingSheets) {
        if (loadingSheets && indexLabel == null) {
            JLabel label = new JLabel("Loading sheets...", SwingConstants.CENTER);
            label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
            label.setPreferredSize(new Dimension(260, 50));
            indexLabel = label;
            // A JLabel is already a JComponent and the overlay is not modal, so it goes on as it
            // is at two levels above the palette layer. It never becomes the visor or replaces it.
            showOverlay(indexLabel, Integer.valueOf(2), false);
        } else if (!loadingSheets && indexLabel != null) {
            removeOverlay(indexLabel);
            indexLabel = null;
        }
    }

    public SheetManager getActiveSheetManager() {
        // Null until a sheet host card has been shown since the last disposeScreens.
        return activeHost == null ? null : FastCatController.getSheetManager(activeHost);
    }

    public JComponent getToolPanel() {
        return toolPanel;
    }

    public FastCatTabbedPane getTabbedPane() {
        // Built once per project screen set; disposeScreens clears both the tool panel and this
        // reference.
        if (tabbedPane == null) {
            tabbedPane = new FastCatTabbedPane();
            tabbedPane.setPreferredSize(new Dimension(300, 400));
            toolPanel.add(tabbedPane, BorderLayout.CENTER);
        }
        return tabbedPane;
    }

    public void expandDesignIndex(boolean expand) {
        // Does nothing when no navigation panel is current.
        if (ProjectNavigationPanel.getCurrent() != null) {
            ProjectNavigationPanel.getCurrent().expandSheets("designIndex", expand);
        }
    }

    public void expandShopIndex(boolean expand) {
        if (ProjectNavigationPanel.getCurrent() != null) {
            ProjectNavigationPanel.getCurrent().expandSheets("shopIndex", expand);
        }
    }

    public void expandDocuments(boolean expand) {
        // Builds the documents viewer if needed, so it can be expanded before it is first shown.
        getDocumentsViewer().expandAll(expand);
    }

    // ------------------------------------------------------------------ documents and communicator

    public void showDocumentsIndex() {
        installRibbon();
        // The documents index and a single document share one card and one panel; only the panel's
        // view differs.
        getDocumentsViewer().showIndex();
        showCard(CARD_DOCUMENTS, getDocumentsViewer());
    }

    public void showSingleDocument() {
        installRibbon();
        getDocumentsViewer().showDocument();
        showCard(CARD_DOCUMENTS, getDocumentsViewer());
    }

    /**
     * Null until showCommunicator first builds it, and again after disposeScreens.
     */
    public CommunicatorPanel getCommunicator() {
        return communicator;
    }

    public void showCommunicator() {
        installRibbon();
        if (communicator == null) {
            communicator = new CommunicatorPanel();
        }
        // The sync state is read again every time the screen is shown, not only when it is built.
        communicator.refreshSyncState();
        showCard(CARD_COMMUNICATOR, communicator);
    }

    public void reloadInboxes() {
        FieldRequestManager.getInstance().refreshInboxes();
    }

    // ------------------------------------------------------------------ overlays and dialogs

    /** Shows a panel over the screen, centred; only one visor at a time. */
    public void showVisor(JComponent panel) {
        showVisor(panel, true);
    }

    /** The visor; a modal one keeps the mouse from the screens below it. */
    private void showVisor(JComponent panel, boolean modal) {
        // Any earlier visor is removed first (resetting the cursor if it was the busy label), so
        // only one visor is ever on the pane.
        hideVisor();
        visor = new OverlayPanel(panel);
        addOverlay(visor, JLayeredPane.PALETTE_LAYER.intValue(), modal);
    }

    public void hideVisor() {
        if (visor != null) {
            if (visor.getContent() == busyLabel) {
                setCursor(Cursor.getDefaultCursor());
            }
            removeOverlay(visor);
            visor = null;
        }
        // Runs even when there was no visor, so every hide clears the controller's de-emphasis.
        FastCatController.clearDeemphasis();
    }

    /**
     * Shows a panel over the screen. The level orders overlays above each other; a modal overlay takes the mouse
     * from the screens below it.
     */
    public void showOverlay(Component panel, Integer level, boolean modal) {
        // A plain AWT component is wrapped in a panel and an OverlayPanel, and a modal JComponent
        // in an OverlayPanel. An OverlayPanel result becomes the visor. For example, a modal panel
        // at level 1 becomes the visor on the palette layer plus 1, while a non-modal panel with a
        // null level goes on the palette layer and leaves the visor alone.
        JComponent c = panel instanceof JComponent ? (JComponent) panel : new OverlayPanel(wrap(panel));
        if (!(c instanceof OverlayPanel) && modal) {
            c = new OverlayPanel(c);
        }
        if (c instanceof OverlayPanel) {
            hideVisor();
            visor = (OverlayPanel) c;
        }
        addOverlay(c, JLayeredPane.PALETTE_LAYER.intValue() + (level == null ? 0 : level.intValue()), modal);
    }

    private static JComponent wrap(Component c) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    public void showSyncPanel(SyncStatusPanel panel, Integer level, boolean modal) {
        showOverlay(panel, level, modal);
    }

    public void showPanel(JComponent panel, int level, boolean modal) {
        showOverlay(panel, Integer.valueOf(level), modal);
    }

    public void openWizard(JComponent wizard, Integer level, boolean modal) {
        showOverlay(wizard, level, modal);
    }

    private void addOverlay(final JComponent c, int layer, boolean modal) {
        final JLayeredPane lp = getLayeredPane();
        JComponent holder = c;
        if (modal) {
            // The blocker is a transparent null-layout panel covering the whole layered pane. Its
            // empty mouse listener makes Swing deliver clicks over it to the blocker and not to
            // the screens below.
            JPanel blocker = new JPanel(null);
            blocker.setOpaque(false);
            blocker.addMouseListener(new MouseAdapter() {
            });
            blocker.add(c);
            blocker.setBounds(0, 0, lp.getWidth(), lp.getHeight());
            holder = blocker;
        }
        // The overlay is centred at its preferred size, capped at the pane size minus 40 once the
        // pane is wider or taller than 40. On a 1000 by 600 pane, the 420 by 70 busy label gets
        // bounds 290, 265, 420, 70, and a 1200-wide panel gets width 960 at x 20.
        Dimension d = c.getPreferredSize();
        int w = lp.getWidth() > 40 ? Math.min(d.width, lp.getWidth() - 40) : d.width;
        int h = lp.getHeight() > 40 ? Math.min(d.height, lp.getHeight() - 40) : d.height;
        Rectangle r = new Rectangle((lp.getWidth() - w) / 2, (lp.getHeight() - h) / 2, w, h);
        if (modal) {
            // A modal overlay is placed inside the full-pane blocker, whose origin is the pane's,
            // so the same centred rectangle applies.
            c.setBounds(r);
        } else {
            holder.setBounds(r);
        }
        // Links the holder back to its content, so removeOverlay can find a blocker from the
        // component it wraps.
        holder.putClientProperty("overlay", c);
        lp.add(holder, Integer.valueOf(layer));
        overlays.add(holder);
        holder.revalidate();
        lp.repaint();
    }

    private void removeOverlay(JComponent c) {
        JLayeredPane lp = getLayeredPane();
        // Iterates over a copy because matching holders are removed from the list inside the loop.
        // Every holder that is, or wraps, the component is removed.
        for (JComponent holder : new ArrayList<JComponent>(overlays)) {
            if (holder == c || holder.getClientProperty("overlay") == c) {
                lp.remove(holder);
                overlays.remove(holder);
            }
        }
        lp.repaint();
    }

    /** Closes an overlay (a sync report, a scan result, a wizard) that the user is done with. */
    public void closeOverlay(JComponent panel) {
        // A panel shown through the visor is wrapped in an OverlayPanel, so removeOverlay(panel)
        // alone finds nothing for it. The second step removes the visor's holder when the visor
        // carries this panel.
        removeOverlay(panel);
        if (visor != null && visor.getContent() == panel) {
            removeOverlay(visor);
            visor = null;
        }
    }

    /** Shows a dialog window over the frame, or a panel in the visor. */
    public void showDialog(Component component) {
        // Any earlier dialog is closed first. A Window is centred on the frame and shown; a
        // JComponent goes into a modal visor. A component that is neither is not shown.
        closeDialog();
        if (component instanceof Window) {
            dialog = (Window) component;
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } else if (component instanceof JComponent) {
            dialogPanel = (JComponent) component;
            dialogPanel.setVisible(true);
            showVisor(dialogPanel);
        }
    }

    public void closeDialog() {
        // The window is hidden and disposed. The panel is only hidden, and the visor is taken down
        // only if it still carries this panel, so a visor that has since replaced it stays.
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
        if (dialogPanel != null) {
            dialogPanel.setVisible(false);
            if (visor != null && visor.getContent() == dialogPanel) {
                hideVisor();
            }
            dialogPanel = null;
        }
    }

    /** Closes every overlay, and the progress that led to them. */
    public void closeAllOverlays() {
        // Removes every holder directly, then forgets the visor and loading label without calling
        // hideVisor. endProgress hides the bar and resets the cursor.
        JLayeredPane lp = getLayeredPane();
        for (JComponent holder : overlays) {
            lp.remove(holder);
        }
        overlays.clear();
        visor = null;
        indexLabel = null;
        endProgress();
        lp.repaint();
    }

    public void showSpellCheck(SpellCheckerDialog dialog, boolean show) {
        // Kept so hideSpellCheck can hide the same dialog later; show false hides it while keeping
        // the reference.
        spellCheckDialog = dialog;
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(show);
    }

    /** Closes the spell check and hands the checked text back to the viewer that asked for it. */
    public void hideSpellCheck(String searchText, String host) {
        if (spellCheckDialog != null) {
            spellCheckDialog.setVisible(false);
            spellCheckDialog = null;
        }
        // The checked text goes back only to one of the four sheet hosts, through its sheet
        // manager.
        if (host != null && isSheetHost(host)) {
            FastCatController.getSheetManager(host).hideSpellCheck(searchText);
        }
    }

    // ------------------------------------------------------------------ busy and progress

    /**
     * A message in the middle of the frame while work runs, shown in the visor (so hideVisor ends it); a modal one
     * keeps the mouse from the screens. A null message ends it.
     */
    public void showBusyMessage(String message, boolean modal) {
        if (message == null) {
            // Only a visor that holds the busy label is hidden, so a dialog shown meanwhile stays
            // up. The cursor is reset in either case.
            if (visor != null && visor.getContent() == busyLabel) {
                hideVisor();
            }
            setCursor(Cursor.getDefaultCursor());
            return;
        }
        busyLabel.setText(message);
        // showVisor replaces whatever visor was up, for example an open dialog panel, with the
        // busy message.
        showVisor(busyLabel, modal);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /** A spinner for a host: the busy text with an estimate in the status line. */
    public void showSpinner(String host, boolean show, int secondsEstimated) {
        if (show) {
            // Host "shopGrid" with 30 seconds gives "Working on shopGrid... (about 30 s)"; a null
            // host with 0 seconds gives "Working...".
            String text = "Working" + (host == null ? "" : " on " + host) + "..."
                    + (secondsEstimated > 0 ? " (about " + secondsEstimated + " s)" : "");
            cardPanel.setProgressText(text);
            cardPanel.getProgressBar().setIndeterminate(true);
            cardPanel.getProgressBar().setVisible(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            endProgress();
        }
    }

    public void showProgress(String message, boolean indeterminate) {
        showProgressAt(message, indeterminate, 0);
    }

    public void showProgressAt(String message, boolean indeterminate, int steps) {
        progressShown = true;
        JProgressBar bar = cardPanel.getProgressBar();
        // Zero or negative steps force an indeterminate bar, and the maximum is at least 1 so the
        // bar always has a range. Steps 5 gives a determinate 0 to 5; steps 0 gives an
        // indeterminate 0 to 1.
        bar.setIndeterminate(indeterminate || steps <= 0);
        bar.setMinimum(0);
        bar.setMaximum(Math.max(steps, 1));
        bar.setValue(0);
        bar.setVisible(true);
        cardPanel.setProgressText(message);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /** Starts a progress of the given number of steps. */
    public void setProgress(int steps) {
        showProgressAt(null, false, steps);
    }

    public void stepProgress() {
        JProgressBar bar = cardPanel.getProgressBar();
        // Capped at the maximum: with 5 of 5 done, a further step leaves the value at 5.
        bar.setValue(Math.min(bar.getValue() + 1, bar.getMaximum()));
    }

    public void refreshProgress() {
        JProgressBar bar = cardPanel.getProgressBar();
        // The count text, such as "3 of 5", is painted only on a determinate bar.
        bar.setStringPainted(!bar.isIndeterminate());
        bar.setString(bar.getValue() + " of " + bar.getMaximum());
        bar.repaint();
    }

    /** Clears the per-item progress message. */
    public void clearProgress() {
        cardPanel.setProgressText("");
    }

    public void onProjectTitle(final String message) {
        // Sets the progress text now on the event thread, otherwise posts it there.
        if (SwingUtilities.isEventDispatchThread()) {
            cardPanel.setProgressText(message);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cardPanel.setProgressText(message);
                }
            });
        }
    }

    /** The rendering (or the step) that showed the progress is done: the progress goes away. */
    public boolean isRendering() {
        // The flag is read before the progress ends. Off the event thread the end is only posted,
        // so the result reflects the state at the call.
        boolean wasShown = progressShown;
        if (SwingUtilities.isEventDispatchThread()) {
            endProgress();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    endProgress();
                }
            });
        }
        return wasShown;
    }

    /** Between two sync steps: the frame is idle again. */
    public void onIdleTick() {
        // Always posted, even from the event thread, so it runs after the work already queued. It
        // ends only a busy-label visor and the progress text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showBusyMessage(null, false);
                clearProgress();
            }
        });
    }

    private void endProgress() {
        // Undoes everything showProgressAt and showSpinner set: flag, bar mode, count text,
        // visibility, message and wait cursor.
        progressShown = false;
        JProgressBar bar = cardPanel.getProgressBar();
        bar.setIndeterminate(false);
        bar.setStringPainted(false);
        bar.setVisible(false);
        cardPanel.setProgressText("");
        setCursor(Cursor.getDefaultCursor());
    }

    // ------------------------------------------------------------------ static helpers

    public static JScrollPane createScrollPane(boolean withScrollBars) {
        // False turns both scroll bars off; either way the pane has no border.
        JScrollPane pane = new JScrollPane(withScrollBars ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                : JScrollPane.VERTICAL_SCROLLBAR_NEVER, withScrollBars ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setBorder(BorderFactory.createEmptyBorder());
        return pane;
    }

    /**
     * A question with a choice. Type 7171 offers "Synchronize" (returns 437) or "Cancel"; any other type is an OK /
     * Cancel question (returns the JOptionPane answer).
     */
    public static int showChoiceDialog(String message, String title, int type) {
        Component parent = FastCatController.getMainFrame();
        if (type == MessageDialogs.GO_HOME_OPTION) {
            Object[] options = { "Synchronize", "Cancel" };
            int choice = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Besides the Synchronize mapping, Cancel returns 1 and closing the dialog returns
            // JOptionPane.CLOSED_OPTION.
            return choice == 0 ? MessageDialogs.GO_HOME : choice;
        }
        // Returns JOptionPane.OK_OPTION, CANCEL_OPTION or CLOSED_OPTION.
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION);
    }

    public static void showMessage(String message, String title, int type) {
        // -1 selects a plain message; any other value is passed to JOptionPane as the message
        // type.
        JOptionPane.showMessageDialog(FastCatController.getMainFrame(), message, title,
                type == -1 ? JOptionPane.PLAIN_MESSAGE : type);
    }
}
