/*
 * Builds and drives a Swing communicator view with two request inboxes (types 1 and 2) and an HTML
 * contact list, shown as cards to the right of a button header in a horizontal split pane. In
 * open(), refreshInboxes runs off the AWT thread: it loads beans through FieldRequestDao into new
 * DefaultTableModels, sets the pane titles and renders the contacts. setModels then runs on the
 * AWT thread to wrap those models in TableSorters and reset the previews and ribbon navigation.
 * Selecting a row records its index, finds the bean by its number column and fills the matching
 * preview pane. The contacts, snapshots, notes and markups cached by initialize are handed to each
 * FieldCommunicationWizard.
 */
package com.seldazo.fieldrequest;

import com.seldazo.communicator.table.support.TableSorter;
import com.seldazo.communicator.table.support.TableUtils;
import com.seldazo.communicator.chooser.actions.ShowContactsAction;
import com.seldazo.communicator.chooser.actions.ShowFrfiInboxAction;
import com.seldazo.communicator.chooser.actions.ShowSrInboxAction;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.communicator.chooser.contacts.ContactsSearchPanel;
import com.seldazo.communicator.chooser.contacts.RequestPreviewCache;
import com.seldazo.chooser.FieldCommunicationWizard;
import com.seldazo.chooser.MessagePreviewPane;
import com.seldazo.chooser.MessageRenderer;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.database.DatabaseFacade;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.sync.VersionManager;
import com.seldazo.client.ui.widgets.ButtonFactory;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.ui.widgets.buttons.RibbonButton;
import com.seldazo.common.ui.widgets.panes.SplitPaneFactory;
import com.seldazo.common.ui.widgets.panes.TitledPane;
import com.seldazo.resources.images.ImageManager;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Single shared instance, created lazily by getInstance through a private constructor that builds
 * the whole component tree; getSplitPane returns the root component to embed.
 */
public class FieldRequestManager implements InboxView {
    private static final String SR_TITLE = "Superintendent Requests";
    private static final String FRFI_TITLE = "Field Requests for Information";

    /**
     * CardLayout keys for the three cards in cardPanel; doAction codes 100, 200 and 300 map onto
     * FRFI_CARD_KEY, SR_CARD_KEY and CONTACTS_CARD_KEY.
     */
    private static final String SR_CARD_KEY = "card_key_inbox_sr";
    private static final String CONTACTS_CARD_KEY = "card_key_contacts";
    /**
     * TYPE_FRFI and TYPE_SR choose which table, bean array, preview pane and ribbon navigation
     * index a call works on. In onListSelection, showPreview, newMessage and newSnapshotMessage,
     * any value other than TYPE_FRFI takes the SR branch.
     */
    public static final int TYPE_FRFI = 1;
    public static final int TYPE_SR = 2;

    protected static final String FRFI_CARD_KEY = "card_key_inbox_frfi";

    private static Logger log = Logger.getLogger(FieldRequestManager.class);

    private FieldCommunicationWizard wizard;

    /**
     * Only getInstance assigns this field, while open() and setModels read it directly, so
     * getInstance must have run before either of them.
     */
    private static FieldRequestManager instance;
    private ContactsSearchPanel contactsSearch;
    private MessagePreviewPane frfiPreview;
    private RequestPreviewCache previewCache;

    private TitledPane headerPanel;
    private TitledPane frfiPane;
    private TitledPane srPane;
    private TitledPane srPreviewPane;
    private TitledPane frfiPreviewPane;
    private TitledPane contactsPane;

    private RibbonButton frfiButton;
    private RibbonButton srButton;
    private RibbonButton contactsButton;
    private RibbonButton unreadButton;

    private JPanel cardPanel;
    private JSplitPane splitPane;

    private ContactsSearchPanel srSearch;
    private MessagePreviewPane srPreview;

    private JPanel frfiButtonPanel;
    private JPanel contactsButtonPanel;

    private JTable frfiTable;
    private JTable srTable;
    private JEditorPane contactsEditor;
    private SimpleDateFormat dateFormat;
    private ImageIcon unreadIcon;

    /**
     * Replaced on every populate call, with null kept when the DAO returns null; getSelectedBean
     * searches these arrays by request number rather than by row position.
     */
    private FieldRequestBean[] frfiBeans;
    private FieldRequestBean[] srBeans;

    /**
     * The two arrays match in shape: read icon, status text, formatted creation date, then the
     * request number as a String.
     */
    static final String[] FRFI_COLUMNS = new String[]{"Read", "Status", "Date", "FRFI #"};
    static final String[] SR_COLUMNS = new String[]{"Read", "Status", "Date", "SR #"};

    /**
     * Model column that getSelectedBean reads the request number from; it must stay equal to the
     * position of the "#" header in the column arrays above.
     */
    private int frfiNumberColumn = 3;
    private int srNumberColumn = 3;

    private DefaultTableModel srTableModel;
    private DefaultTableModel frfiTableModel;

    private MessageRenderer messageRenderer;

    /**
     * Null until the user first selects a row in that table; restoreSelectedRows reapplies these
     * indexes and showPreview returns early while they are null.
     */
    private Integer selectedFrfiRow;
    private Integer selectedSrRow;
    /**
     * Per-project caches filled by initialize and grown by the add methods; both wizard dialogs
     * receive them as they stand when the dialog is built.
     */
    private ProjectContactBean[] projectContacts;
    private FtSnapshotBean[] snapshots;
    private FtNoteBean[] notes;
    private FtMarkupBean[] markups;

    /**
     * The first call runs the constructor, which creates every table, pane and button; later calls
     * return that same object.
     */
    public static FieldRequestManager getInstance() {
        if (instance == null) {
            instance = new FieldRequestManager();
        }
        return instance;
    }


    /**
     * The background half loads the inbox beans and the contact list away from the AWT thread. The
     * AWT half then installs the new models, switches the ribbon to the FRFI card and shows the
     * FRFI inbox card, which is action 100.
     */
    public static void open() {
        new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {
                instance.refreshInboxes();
            }

            @Override
            protected void runInAwt() throws RuntimeException {
                instance.setModels();
                RibbonManager.getInstance().showCard("communicator", "CARD_KEY_FRFI");
                instance.doAction(100, null);
            }
        }.execute();


    }

    /**
     * The call order here matters. Buttons are created first and the button panels come from
     * createTables, because layoutButtons adds the buttons to those panels. The selection
     * listeners need the tables, and the scroll and titled panes need the tables, editor and
     * previews.
     */
    private FieldRequestManager() {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.<init> - invoked.");
        }

        // Shared by both populate methods: month/day/four-digit year, then the hour on a 12-hour
        // clock with minutes and an AM/PM marker.
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        this.unreadIcon = ImageManager.loadImageIcon("stock_mailunread.png");
        createCommunicatorButtons();


        createTables();
        layoutButtons();
        // Single selection means the minimum selection index read in onListSelection is the only
        // selected row.
        this.frfiTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.frfiTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onListSelection(e, TYPE_FRFI);
            }
        });

        this.srTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.srTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onListSelection(e, TYPE_SR);
            }
        });

        JScrollPane frfiScroll = new JScrollPane(this.frfiTable);
        JScrollPane srScroll = new JScrollPane(this.srTable);
        JScrollPane contactsScroll = new JScrollPane(this.contactsEditor);

        this.frfiPane = new TitledPane(FRFI_TITLE, null, frfiScroll);
        this.srPane = new TitledPane(SR_TITLE, null, srScroll);
        this.frfiPreviewPane = new TitledPane("Message Preview", null, this.frfiPreview);
        this.srPreviewPane = new TitledPane("Message Preview", null, this.srPreview);
        this.contactsPane = new TitledPane("Contacts", null, contactsScroll);
        JSplitPane frfiSplitPane = SplitPaneFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, this.frfiPane, this.frfiPreviewPane,
                0.20000000298023224);

        frfiSplitPane.setContinuousLayout(true);
        frfiSplitPane.setBackground(new Color(107, 117, 122));

        JSplitPane srSplitPane = SplitPaneFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, this.srPane, this.srPreviewPane,
                0.20000000298023224);
        srSplitPane.setContinuousLayout(true);
        srSplitPane.setBackground(new Color(107, 117, 122));

        // Each card is added under its key so that showFrfiInbox, showSrInbox and showContactList
        // can switch cards by name.
        this.cardPanel = new JPanel(new CardLayout());
        this.cardPanel.add(FRFI_CARD_KEY, frfiSplitPane);
        this.cardPanel.add(SR_CARD_KEY, srSplitPane);
        this.cardPanel.add(CONTACTS_CARD_KEY, this.contactsPane);
        // One fill-width column with two preferred-height rows: the FRFI/SR button panel on top
        // and the contacts button panel below it.
        JPanel buttonPanel = new JPanel(new TableLayout(new double[]{TableLayout.FILL},
                new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED}));
        buttonPanel.setOpaque(false);
        buttonPanel.add(this.frfiButtonPanel, "0, 0");
        buttonPanel.add(this.contactsButtonPanel, "0, 1");
        this.headerPanel = new TitledPane("Communicator", null, buttonPanel);
        // Header buttons on the left and the switchable cards on the right.
        this.splitPane = SplitPaneFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.headerPanel, this.cardPanel,
                0.07999999821186066);
        this.splitPane.setContinuousLayout(true);
        this.splitPane.setBackground(new Color(107, 117, 122));
    }

    /**
     * Both tables' selection listeners route here, tagged with their type.
     */
    protected void onListSelection(ListSelectionEvent e, int type) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.doListSelection() - invoked.");
        }
        // Skipping events that are still adjusting means the work below runs once per finished
        // selection change, not for every intermediate event during a drag.
        if (e.getValueIsAdjusting()) {
            return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        // An empty selection, such as one cleared when the model changes, leaves the stored row
        // and the preview as they were.
        if (!lsm.isSelectionEmpty()) {
            int index = lsm.getMinSelectionIndex();
            if (type == TYPE_FRFI) {
                this.selectedFrfiRow = Integer.valueOf(index);
                // Writing null into column 0 removes the unread icon from the row at once. This
                // works even though the model reports cells as not editable, because
                // isCellEditable only governs user editing, not setValueAt.
                this.frfiTable.setValueAt(null, this.selectedFrfiRow.intValue(), 0);
            } else {
                this.selectedSrRow = Integer.valueOf(index);
                this.srTable.setValueAt(null, this.selectedSrRow.intValue(), 0);

            }
            showPreview(type);
        }
    }

    /**
     * Finds the bean behind the stored row for the given type and shows it in that type's preview
     * pane, then sets the ribbon navigation for its status and marks it read if needed.
     */
    public void showPreview(int type) {
        int index = 0;
        if (type == TYPE_FRFI) {
            if (selectedFrfiRow == null) {
                return;
            }
            index = selectedFrfiRow.intValue();
        } else {
            if (selectedSrRow == null) {
                return;
            }
            index = selectedSrRow.intValue();
        }

        // A null result covers a row whose number matches no loaded bean, a missing bean array, or
        // a lookup that threw.
        FieldRequestBean bean = getSelectedBean(type, index);
        if (bean == null) {
            if (log.isInfoEnabled()) {
                log.info("FieldRequestManager.doListSelection() - didn't fins any beans... returning.");
            }
            return;
        }

        if (type == TYPE_FRFI) {
            PreviewPopulator.populate(this.frfiPreview, bean);
        } else {
            if (log.isInfoEnabled()) {
                log.info("FieldRequestManager.doListSelection() - populating the SR preview panel.");
            }

            PreviewPopulator.populate(this.srPreview, bean);
        }
        // Status 0 enables the navigation target and disables navigation for this type; any other
        // status does the reverse, so exactly one of the two is on after a preview.
        if (bean.getStatus() == 0) {
            RibbonManager.getInstance().setNavTargetEnabled("communicator", type, true);
            RibbonManager.getInstance().setNavEnabled("communicator", type, false);
        } else {
            RibbonManager.getInstance().setNavEnabled("communicator", type, true);
            RibbonManager.getInstance().setNavTargetEnabled("communicator", type, false);
        }
        // A readLocally value of 1 is the one the populate methods show as unread. updateInboxes
        // writes 0 for the bean and rebuilds the table models locally, but the tables only pick up
        // the new models when setModels runs.
        if (bean.getReadLocally() == 1) {
            updateInboxes(false, bean);
        }
        // showPreview can be reached off the AWT thread, so the tables are revalidated only when
        // already on it.
        if (SwingUtilities.isEventDispatchThread()) {
            this.frfiTable.revalidate();
            this.srTable.revalidate();
        }
    }


    public JSplitPane getSplitPane() {
        return this.splitPane;
    }

    /**
     * Creates the components that the constructor and layoutButtons depend on, so it must run
     * before both of them.
     */
    private void createTables() {
        this.frfiTable = new JTable();

        // Both tables share this font: Arial in the table's default style, six points larger than
        // the default size, so a 12-point default becomes 18.
        Font font = new Font("Arial", this.frfiTable.getFont().getStyle(), this.frfiTable.getFont().getSize() + 6);
        this.frfiTable.setFont(font);

        this.srTable = new JTable();
        this.srTable.setFont(font);

        this.contactsEditor = new JEditorPane();
        this.contactsEditor.setEditorKit(new HTMLEditorKit());
        this.contactsEditor.setEditable(false);
        this.contactsEditor.setFont(new Font("Arial", Font.BOLD, 16));
        this.contactsEditor.setForeground(Color.white);
        this.contactsEditor.setBackground(new Color(107, 117, 122)); // the white contact text needs the dark ground


        // Each preview pane is built for one request type, matching the type passed to
        // PreviewPopulator in showPreview.
        this.frfiPreview = new MessagePreviewPane(TYPE_FRFI);
        this.srPreview = new MessagePreviewPane(TYPE_SR);

        this.previewCache = new RequestPreviewCache();


        // Left empty here; layoutButtons gives them a TableLayout and fills them with the ribbon
        // buttons.
        this.frfiButtonPanel = new JPanel();
        this.frfiButtonPanel.setOpaque(false);

        this.contactsButtonPanel = new JPanel();
        this.contactsButtonPanel.setOpaque(false);
    }

    /**
     * Each button is built from an action bound to the "communicator" ribbon name; the buttons are
     * not opaque, so the header background shows through.
     */
    private void createCommunicatorButtons() {
        this.frfiButton = ButtonFactory.createButton(new ShowFrfiInboxAction("communicator"));
        this.frfiButton.setOpaque(false);

        this.srButton = ButtonFactory.createButton(new ShowSrInboxAction("communicator"));
        this.srButton.setOpaque(false);

        this.contactsButton = ButtonFactory.createButton(new ShowContactsAction("communicator"));
        this.contactsButton.setOpaque(false);
    }

    /**
     * Both panels declare three preferred-height rows with 10-pixel gaps. The FRFI panel fills
     * rows 0 and 1 with the FRFI and SR buttons, and the contacts panel fills only row 0. FULL
     * alignment stretches each button across its cell.
     */
    private void layoutButtons() {

        double[] frfiColumns = {TableLayout.FILL};
        double[] frfiRows = {TableLayout.PREFERRED,
                TableLayout.PREFERRED,
                TableLayout.PREFERRED};
        TableLayout frfiLayout = new TableLayout(frfiColumns, frfiRows);
        frfiLayout.setVGap(10);
        frfiLayout.setHGap(10);
        this.frfiButtonPanel.setLayout(frfiLayout);
        TableLayoutConstraints frfiConstraints = new TableLayoutConstraints();
        frfiConstraints.col1 = 0;
        frfiConstraints.col2 = 0;
        frfiConstraints.row1 = 0;
        frfiConstraints.row2 = 0;
        frfiConstraints.hAlign = TableLayoutConstraints.FULL;
        frfiConstraints.vAlign = TableLayoutConstraints.FULL;
        frfiButtonPanel.add(this.frfiButton, frfiConstraints);
        frfiConstraints.row1 = 1;
        frfiConstraints.row2 = 1;
        frfiConstraints.hAlign = TableLayoutConstraints.FULL;
        frfiConstraints.vAlign = TableLayoutConstraints.FULL;
        frfiButtonPanel.add(this.srButton, frfiConstraints);

        double[] contactsColumns = {TableLayout.FILL};
        double[] contactsRows = {TableLayout.PREFERRED,
                TableLayout.PREFERRED,
                TableLayout.PREFERRED};
        TableLayout contactsLayout = new TableLayout(contactsColumns, contactsRows);
        contactsLayout.setVGap(10);
        contactsLayout.setHGap(10);
        this.contactsButtonPanel.setLayout(contactsLayout);
        TableLayoutConstraints contactsConstraints = new TableLayoutConstraints();
        contactsConstraints.col1 = 0;
        contactsConstraints.col2 = 0;
        contactsConstraints.row1 = 0;
        contactsConstraints.row2 = 0;
        contactsConstraints.hAlign = TableLayoutConstraints.FULL;
        contactsConstraints.vAlign = TableLayoutConstraints.FULL;
        contactsButtonPanel.add(this.contactsButton, contactsConstraints);
    }

    /**
     * Clears any existing contact search, then reloads the four per-project caches for the current
     * project. This must run before the add methods and the dialog methods, which read these
     * arrays.
     */
    public void initialize() {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.initialize() - invoked.");
        }
        if (this.contactsSearch != null) {
            this.contactsSearch.reset();
        }

        this.projectContacts = DatabaseFacade.getContactArrayForProject(ProjectFacade.getCurrentProjectId());
        this.snapshots = DatabaseFacade.getSnapshotArrayForProject(ProjectFacade.getCurrentProjectId());
        this.notes = DatabaseFacade.getBookmarkArrayForProject(ProjectFacade.getCurrentProjectId());
        this.markups = DatabaseFacade.getAsBuiltArrayForProject(ProjectFacade.getCurrentProjectId());
    }

    /**
     * Copies the array into one that is one slot longer and puts the snapshot last: with three
     * snapshots the new array has length four and the new one sits at index 3. A null snapshots
     * array, meaning initialize has not run, throws when its length is read.
     */
    public void addSnapshot(FtSnapshotBean snapshot) {
        FtSnapshotBean[] newArray = new FtSnapshotBean[this.snapshots.length + 1];
        for (int i = 0; i < this.snapshots.length; i++) {
            newArray[i] = this.snapshots[i];
        }
        newArray[this.snapshots.length] = snapshot;
        this.snapshots = newArray;
    }

    /**
     * Same grow-by-one append as addSnapshot, applied to the notes cache.
     */
    public void addNote(FtNoteBean note) {
        FtNoteBean[] newArray = new FtNoteBean[this.notes.length + 1];
        for (int i = 0; i < this.notes.length; i++) {
            newArray[i] = this.notes[i];
        }
        newArray[this.notes.length] = note;
        this.notes = newArray;
    }

    /**
     * Same grow-by-one append as addSnapshot, applied to the markups cache.
     */
    public void addMarkup(FtMarkupBean markup) {
        FtMarkupBean[] newArray = new FtMarkupBean[this.markups.length + 1];
        for (int i = 0; i < this.markups.length; i++) {
            newArray[i] = this.markups[i];
        }
        newArray[this.markups.length] = markup;
        this.markups = newArray;
    }

    /**
     * 100 shows the FRFI inbox, 200 the SR inbox and 300 the contact list; any other code only
     * logs, and param is not read.
     */
    public void doAction(int action, Object param) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.doAction() - invoked with action = [" + action + "]");
        }
        switch (action) {
            case 100:
                showFrfiInbox();
                break;
            case 200:
                showSrInbox();
                break;
            case 300:
                showContactList();
                break;
        }
    }

    /**
     * Shows the contacts card in this panel and switches the ribbon to its "CARD_KEY_SR" card.
     */
    private void showContactList() {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.doShowContactList() - invoked.");
        }
        ((CardLayout) this.cardPanel.getLayout()).show(this.cardPanel, CONTACTS_CARD_KEY);
        RibbonManager.getInstance().showCard("communicator", "CARD_KEY_SR");
    }

    /**
     * Shows the SR card here and the matching ribbon card.
     */
    private void showSrInbox() {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.doShowSRInbox() - invoked.");
        }
        ((CardLayout) this.cardPanel.getLayout()).show(this.cardPanel, SR_CARD_KEY);
        RibbonManager.getInstance().showCard("communicator", "CARD_KEY_SR");
    }

    /**
     * Shows the FRFI card here and the matching ribbon card.
     */
    private void showFrfiInbox() {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.doShowFRFInbox() - invoked.");
        }

        ((CardLayout) this.cardPanel.getLayout()).show(this.cardPanel, FRFI_CARD_KEY);
        RibbonManager.getInstance().showCard("communicator", "CARD_KEY_FRFI");
    }

    /**
     * Builds the wizard off the AWT thread from the type, the bean and the four cached arrays,
     * then opens it in the main frame on the AWT thread. The bean is null for a new message and
     * the selected bean for a reply or edit. The wizard travels between the two halves through the
     * wizard field.
     */
    public void showMessageDialog(final int projectId, final FieldRequestBean bean, final int type) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.showMesasageDialog() - invoked.");
        }

        new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {
                String communicationType = (type == TYPE_FRFI) ? "Field Request" : "Superintendant Request";

                wizard = new FieldCommunicationWizard(type, bean, projectContacts, snapshots, notes, markups);
            }


            @Override
            protected void runInAwt() throws RuntimeException {
                FastCatController.getMainFrame().openWizard(FieldRequestManager.this.wizard, Integer.valueOf(1), true);
            }
        }.execute();
    }

    /**
     * Same two-step flow as showMessageDialog, with no bean and the given snapshot added to the
     * wizard before it opens.
     */
    public void showSnapshotDialog(final int projectId, final int type, final FtSnapshotBean snapshot) {
        if (log.isInfoEnabled())
            log.info("FieldRequestManager.showMesasageDialog(final int currentProjectID, final int type, final FtSnapshotBean snapshotBean) - invoked.");

        new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {
                String communicationType = (type == TYPE_FRFI) ? "Field Request" : "Superintendant Request";

                wizard = new FieldCommunicationWizard(type, null, projectContacts, snapshots, notes, markups);

                wizard.addSnapshot(snapshot);
            }


            @Override
            protected void runInAwt() throws RuntimeException {
                FastCatController.getMainFrame().openWizard(FieldRequestManager.this.wizard, Integer.valueOf(1), true);
            }
        }.execute();
    }


    /**
     * Empties both preview panes; setModels calls this because any previous selection no longer
     * applies to the new models.
     */
    public void clearPreviewPanes() {
        if (log.isInfoEnabled())
            log.info("FieldRequestManager.clearPreviewpanes() - invoked.");
        if (this.frfiPreview != null) {
            this.frfiPreview.setText("");
        }
        if (this.srPreview != null) {
            this.srPreview.setText("");
        }
    }

    /**
     * Reads the request number from column 3 of the table's current model at the given index, then
     * scans that type's bean array for a bean whose number equals it. The result is null when
     * nothing matches, when the array is null, when the type is neither constant, or when a
     * RuntimeException occurs. For example, an index the model rejects, such as -1 from
     * getSelectedRow with no selection, is caught and logged.
     */
    public FieldRequestBean getSelectedBean(int type, int index) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.getSelectedBean() - invoked for type = [" + type + "], index = [" + index + "]");
        }
        try {
            if (type == TYPE_FRFI) {
                // The number column always holds Strings: String.valueOf of the bean number for
                // real rows and "" for filler rows, so this cast holds for models built by
                // populateFrfiTable.
                String found = (String) this.frfiTable.getModel().getValueAt(index, this.frfiNumberColumn);
                if (log.isInfoEnabled()) {
                    log.info("FieldRequestManager.getSelectedBean() - found = [" + found + "]");
                }

                if (this.frfiBeans != null) {
                    for (FieldRequestBean bean : this.frfiBeans) {
                        if (bean.getNumber().equals(found)) {
                            return bean;
                        }
                    }
                }

            } else if (type == TYPE_SR) {
                String found = (String) this.srTable.getModel().getValueAt(index, this.srNumberColumn);
                if (log.isInfoEnabled()) {
                    log.info("FieldRequestManager.getSelectedBean() - found = [" + found + "]");
                }
                if (this.srBeans != null) {
                    for (FieldRequestBean bean : this.srBeans) {
                        if (log.isInfoEnabled()) {
                            log.info("FieldRequestManager.getSelectedBean() - searching bean = [" + bean.getNumber() + "]");
                        }
                        if (bean.getNumber().equals(found)) {
                            return bean;
                        }
                    }
                }

            }
        } catch (RuntimeException e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("InboxManager.getSelectedBean() - RuntimeException", e);
            }
        }

        return null;
    }

    /**
     * Rebuilds the FRFI model and pane title from the DAO but does not install the model;
     * setModels does that. For example, five beans with two flagged 1 give five rows, icons on
     * those two rows, and the title "Field Requests for Information - 5 Messages, 2 unread.".
     */
    public void populateFrfiTable() {
        if (log.isInfoEnabled()) {
            log.info("InboxManager.populateFieldRequestTable() - invoked.");
        }
        this.frfiBeans = FieldRequestDao.getFieldRequests(ProjectFacade.getProjectId(), TYPE_FRFI);

        // A null result still yields one row, so the table shows a single blank line; an empty
        // array yields zero rows.
        int rowCount = 1;
        if (this.frfiBeans != null) {
            rowCount = this.frfiBeans.length;
        }
        Object[][] data = new Object[rowCount][FRFI_COLUMNS.length];
        int i = 0;
        int unreadCount = 0;
        if (this.frfiBeans != null) {
            for (int j = 0; j < this.frfiBeans.length; j++) {
                Object[] args = new Object[FRFI_COLUMNS.length];

                boolean isUnread = false;
                if (this.frfiBeans[j].getReadLocally() == 1) {
                    unreadCount++;
                    isUnread = true;
                }
                args[0] = isUnread ? this.unreadIcon : "";

                args[1] = this.frfiBeans[j].getStringStatus(this.frfiBeans[j].getStatus());
                args[2] = this.dateFormat.format(this.frfiBeans[j].getDate_created());
                args[3] = String.valueOf(this.frfiBeans[j].getNumber());
                data[i] = args;
                i++;
            }
        }

        // Runs only in the null case, where i is 0 and rowCount is 1, filling that row with empty
        // strings.
        for (; i < rowCount; i++) {
            Object[] args = new Object[FRFI_COLUMNS.length];
            args[0] = "";
            args[1] = "";
            args[2] = "";
            args[3] = "";
            data[i] = args;
        }


        // The anonymous model makes every cell read-only for users and declares column 0 as Icon,
        // so the Icon renderer set in setModels draws it.
        this.frfiTableModel = new DefaultTableModel(data, FRFI_COLUMNS) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            public Class getColumnClass(int columnIndex) {
                return columnIndex == 0 ? Icon.class : Object.class;
            }
        };


        StringBuilder sb = new StringBuilder();
        sb.append(FRFI_TITLE);
        sb.append(" - ");
        // A null bean array reports "0" messages, matching the single blank row.
        sb.append(this.frfiBeans != null ? Integer.valueOf(this.frfiBeans.length) : "0");
        sb.append(" Messages, ");
        sb.append(unreadCount);
        sb.append(" unread.");
        final String title = sb.toString();
        // The title is applied on the AWT thread because open() runs this method in a background
        // task.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FieldRequestManager.this.frfiPane.setTitle(title);
                FieldRequestManager.this.frfiTable.revalidate();
            }
        });
    }

    /**
     * Same construction as populateFrfiTable for the SR type: rows and unread count come from
     * srBeans, one blank row is used when the DAO returns null, and the title is applied later on
     * the AWT thread.
     */
    public void populateSrTable() {
        this.srBeans = FieldRequestDao.getFieldRequests(ProjectFacade.getProjectId(), TYPE_SR);

        int rowCount = 1;
        if (this.srBeans != null) {
            rowCount = this.srBeans.length;
        }
        Object[][] data = new Object[rowCount][SR_COLUMNS.length];
        int i = 0;
        int unreadCount = 0;
        if (this.srBeans != null) {
            for (int j = 0; j < this.srBeans.length; j++) {
                Object[] args = new Object[SR_COLUMNS.length];

                boolean isUnread = false;
                if (this.srBeans[j].getReadLocally() == 1) {
                    unreadCount++;
                    isUnread = true;
                }
                args[0] = isUnread ? this.unreadIcon : "";
                args[1] = this.srBeans[j].getStringStatus(this.srBeans[j].getStatus());
                args[2] = this.dateFormat.format(this.srBeans[j].getDate_created());
                args[3] = String.valueOf(this.srBeans[j].getNumber());
                data[i] = args;
                i++;
            }
        }
        for (; i < rowCount; i++) {
            Object[] args = new Object[SR_COLUMNS.length];
            args[0] = "";
            args[1] = "";
            args[2] = "";
            args[3] = "";
            data[i] = args;
        }

        this.srTableModel = new DefaultTableModel(data, SR_COLUMNS) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            public Class getColumnClass(int columnIndex) {
                return columnIndex == 0 ? Icon.class : Object.class;
            }
        };
        StringBuilder sb = new StringBuilder();
        sb.append(SR_TITLE);
        sb.append(" - ");
        sb.append(this.srBeans != null ? Integer.valueOf(this.srBeans.length) : "0");
        sb.append(" Messages, ");
        sb.append(unreadCount);
        sb.append(" unread.");
        final String title = sb.toString();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FieldRequestManager.this.srPane.setTitle(title);
            }
        });
    }


    /**
     * Convenience form that refreshes without marking any bean read.
     */
    public void updateInboxes(boolean checkServer) {
        updateInboxes(checkServer, null);
    }

    /**
     * When a bean is given, its local read flag is set to 0 first. Then checkServer true asks
     * VersionManager to synchronize the current project; otherwise refreshInboxes rebuilds the
     * models and titles from local data only.
     */
    public void updateInboxes(boolean checkServer, FieldRequestBean bean) {
        if (log.isInfoEnabled()) {
            log.info("fastcat: FieldRequestManager.updateTheInboxes() - invoked with checkTheServer = [" + checkServer + "]");
        }
        if (bean != null) {
            FieldRequestDao.updateLocalRead(bean, 0);
        }
        if (checkServer) {
            VersionManager.getInstance().synchronize(FastCatController.getCurrentProject().getId(), false);
        } else {
            refreshInboxes();
        }
    }

    /**
     * Reapplies the stored row indexes, for example after the models are replaced. Selecting a row
     * fires the listeners, which reach onListSelection and showPreview again. An index beyond the
     * new row count makes setRowSelectionInterval throw an IllegalArgumentException, which is
     * caught and logged.
     */
    public void restoreSelectedRows() {
        try {
            if (this.selectedFrfiRow != null) {
                this.frfiTable.setRowSelectionInterval(this.selectedFrfiRow.intValue(), this.selectedFrfiRow.intValue());
            }
            if (this.selectedSrRow != null) {
                this.srTable.setRowSelectionInterval(this.selectedSrRow.intValue(), this.selectedSrRow.intValue());
            }
        } catch (RuntimeException e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FieldRequestManager.setSelectedRows() - non fatal error occurred:", e);
            }
        }
    }

    /**
     * Rebuilds both inbox models with their titles, then the contact HTML; open() runs this in the
     * background before setModels installs the results.
     */
    public void refreshInboxes() {
        if (log.isInfoEnabled()) {
            log.info("InboxManager.buildTheTableModels() - invoked.");
        }
        populateFrfiTable();
        populateSrTable();
        populateContactList();
    }

    /**
     * Polls ProjectFacade until it reports the project loaded, re-reading the id on each pass so
     * the id used is the one read once loading has finished. The loop has no delay and no timeout.
     */
    private void populateContactList() {
        if (log.isInfoEnabled()) {
            log.info("InboxManager.populateContactList() - invoked ");
        }
        int projectId = 0;
        // waits until the project has been loaded
        do {
            projectId = ProjectFacade.getProjectId();
        }
        while (!(ProjectFacade.isProjectLoaded()));


        ArrayList<ProjectContactBean> array = ContactListLoader.loadContacts(projectId);


        StringBuilder sb = new StringBuilder();

        // Produces one HTML body containing, for each contact, a centered half-width table
        // followed by a rule. Each table has a heading with the contact's toString, then seven
        // label/value rows: company, address, description, mobile, land line, fax and email. With
        // no contacts the body is empty.
        sb.append("<html><body>");


        // White Arial text, one size step up, to stand out on the dark editor background set in
        // createTables.
        String fontOpen = "<font face=\"Arial\" size=\"+1\" color=\"#ffffff\">";
        String fontClose = "</font>";


        for (ProjectContactBean bean : array) {

            sb.append("<center><table border=\"0\" width=\"50%\">");

            sb.append("<tr><th COLSPAN=2 WIDTH=100% align=\"left\"><h2>");
            sb.append(fontOpen).append(bean.toString()).append(fontClose);
            sb.append("</h2></th></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Company:");
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getCompanyName()).append(fontClose).append("</TD></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Address:").append(fontClose);
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getAddress()).append(fontClose).append("</TD></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Description:").append(fontClose);
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getDesription()).append(fontClose).append("</TD></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Phone, Mobile:").append(fontClose);
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getPhone_mobile()).append(fontClose).append("</TD></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Phone, Land:").append(fontClose);
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getPhone_land()).append(fontClose).append("</TD></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Phone, Fax:").append(fontClose);
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getPhone_fax()).append(fontClose).append("</TD></tr>");

            sb.append("<tr><td width=25%>");
            sb.append(fontOpen).append("Email:").append(fontClose);
            sb.append("</TD><TD WIDTH=75%>");
            sb.append(fontOpen).append(bean.getEmail()).append(fontClose).append("</TD></tr>");
            sb.append("</table></font></center>");
            sb.append("<p><hr width=\"50%\">");
        }
        sb.append("</body></html>");
        // Builds a fallback editor only if none exists; it is not placed in contactsPane, so text
        // set on it would not be shown there.
        if (this.contactsEditor == null) {
            this.contactsEditor = new JEditorPane();
            this.contactsEditor.setEditorKit(new HTMLEditorKit());
            this.contactsEditor.setEditable(false);
            this.contactsEditor.setFont(new Font("Arial", Font.BOLD, 16));
            this.contactsEditor.setForeground(Color.white);
        }

        this.contactsEditor.setText(sb.toString());
    }


    /**
     * Installs the models built by the last populate calls. Each is wrapped in a TableSorter
     * installed on the table header so clicking a header sorts; this needs both models to exist,
     * so a populate must have run first. The previews are cleared and all four ribbon navigation
     * flags turned off until a row is selected, then the FRFI inbox is shown.
     */
    public void setModels() {
        if (log.isInfoEnabled()) {
            log.info("InboxManager.setModels() - invoked.");
        }

        TableSorter sorter = new TableSorter(frfiTableModel);

        this.frfiTable.setModel(sorter);
        // One InboxCellRenderer is registered for both the Icon and Object column classes and for
        // the header, so every cell the models declare is drawn by it.
        this.frfiTable.setDefaultRenderer(Icon.class, new InboxCellRenderer());
        this.frfiTable.setDefaultRenderer(Object.class, new InboxCellRenderer());
        this.frfiTable.getTableHeader().setDefaultRenderer(
                new InboxCellRenderer());
        sorter.install(this.frfiTable.getTableHeader());


        TableSorter srSorter = new TableSorter(this.srTableModel);

        this.srTable.setModel(srSorter);
        this.srTable.setDefaultRenderer(Icon.class, new InboxCellRenderer());
        this.srTable.setDefaultRenderer(Object.class, new InboxCellRenderer());
        this.srTable.getTableHeader().setDefaultRenderer(
                new InboxCellRenderer());
        srSorter.install(this.srTable.getTableHeader());

        getInstance().clearPreviewPanes();
        RibbonManager.getInstance().setNavEnabled("communicator", TYPE_FRFI, false);
        RibbonManager.getInstance().setNavEnabled("communicator", TYPE_SR, false);
        RibbonManager.getInstance().setNavTargetEnabled("communicator", TYPE_FRFI, false);
        RibbonManager.getInstance().setNavTargetEnabled("communicator", TYPE_SR, false);

        TableUtils.setColumnWidths(this.frfiTable, Integer.valueOf(3));
        this.frfiTable.revalidate();

        TableUtils.setColumnWidths(this.srTable, Integer.valueOf(3));
        this.srTable.revalidate();
        instance.doAction(100, null);
    }


    /**
     * Switches to the inbox of the given type, then opens the wizard with no bean, which starts a
     * new message.
     */
    public void newMessage(int type) {

        if (log.isInfoEnabled()) {
            log.info("fastcat FieldRequestManager.newMessage() - invoked.");
        }
        if (type == TYPE_FRFI) {
            showFrfiInbox();
        } else {
            showSrInbox();
        }
        showMessageDialog(ProjectFacade.getProjectId(), null, type);
    }

    /**
     * Same as newMessage, but the wizard starts with the given snapshot attached.
     */
    public void newSnapshotMessage(int type, FtSnapshotBean snap) {
        if (log.isInfoEnabled())
            log.info("FieldRequestManager.newMessage( int type,FtSnapshotBean snap) - invoked.");
        if (type == TYPE_FRFI) {
            showFrfiInbox();
        } else {
            showSrInbox();
        }
        showSnapshotDialog(ProjectFacade.getProjectId(), type, snap);
    }

    /**
     * Looks up the bean behind the selected row of the given type's table and opens the wizard
     * with it. With no selection, or a type that is neither constant, the bean is null and no
     * dialog opens.
     */
    public void replyToMessage(int type) {
        if (log.isInfoEnabled()) {
            log.info("InboxManager.replyToMessage() - invoked.");
        }
        FieldRequestBean bean = null;
        if (type == TYPE_FRFI) {
            bean = getSelectedBean(TYPE_FRFI, this.frfiTable.getSelectedRow());
        } else if (type == TYPE_SR) {
            bean = getSelectedBean(TYPE_SR, this.srTable.getSelectedRow());
        }
        if (bean != null)
            getInstance().showMessageDialog(ProjectFacade.getProjectId(), bean, type);
    }

    /**
     * Follows the same lookup and dialog path as replyToMessage, passing the selected bean of the
     * given type to showMessageDialog; nothing opens when no bean is found.
     */
    public void editUnsentMessage(int type) {
        if (log.isInfoEnabled()) {
            log.info("FieldRequestManager.editUnsentMessage() - invoked.");
        }
        FieldRequestBean bean = null;
        if (type == TYPE_FRFI) {
            bean = getSelectedBean(TYPE_FRFI, this.frfiTable.getSelectedRow());
        } else if (type == TYPE_SR) {
            bean = getSelectedBean(TYPE_SR, this.srTable.getSelectedRow());
        }
        if (bean != null)
            getInstance().showMessageDialog(ProjectFacade.getProjectId(), bean, type);
    }
}
