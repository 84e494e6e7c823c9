/*
 * Builds and holds the ribbon task and buttons for one host, chosen by host name. "documentsIndex"
 * gets a Documents task around a DocumentsPanel, and "communicator" gets FRFI, SR, Contacts and
 * Sync bands. Any other name gets a viewer task with View, Zoom, Tools and Navigate bands.
 * Contextual bands are built on first request and cached, so each getter returns the same band
 * every time. The public toggle and button fields behind those bands are null until that first
 * request. Buttons made by button and toggle send their ClientAction with this host name to
 * FastCatController.doUIAction when clicked.
 */
package com.seldazo.client.ui.widgets.ribbon;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.jvnet.flamingo.common.JCommandButton;
import org.jvnet.flamingo.ribbon.AbstractRibbonBand;
import org.jvnet.flamingo.ribbon.JRibbonBand;
import org.jvnet.flamingo.ribbon.JRibbonComponent;
import org.jvnet.flamingo.ribbon.RibbonElementPriority;
import org.jvnet.flamingo.ribbon.RibbonTask;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;

/**
 * One ribbon card (task) of a host: its permanent task, the bands of its contextual tasks, and the
 * buttons whose enabled state RibbonManager keeps. Each button hands its ClientAction for this host
 * to {@link FastCatController#doUIAction}. Buttons the card shows no band for (selection verbs,
 * revision saves) only carry the state RibbonManager sets.
 */
public class CardState {

    /**
     * Sent with every action and used as the key into RibbonManager's toggle maps and the
     * controller's sheet managers.
     */
    private final String hostName;

    /**
     * Assigned once by the constructor, whichever branch it takes.
     */
    private RibbonTask task;

    // view card
    public JCommandButton zoomIn = button("Zoom In", ClientAction.ZOOM_IN);
    public JCommandButton zoomOut = button("Zoom Out", ClientAction.ZOOM_OUT);
    public JCommandButton zoomAdvanced = button("Zoom Window", ClientAction.ZOOM_WINDOW_START);
    public JCommandButton zoomFull = button("Full Size", ClientAction.ZOOM_FULL);
    public JCommandButton zoomActual = button("Fit Page", ClientAction.ZOOM_PAGE);
    public JCommandButton zoomBox;
    public JCommandButton markupButton = button("New Markup", ClientAction.TOOLS_MARKUP);
    public JCommandButton markupToolsButton = button("Markups", ClientAction.MARKUP_MENU);
    public JCommandButton notesButton = button("Note", ClientAction.TOOLS_NOTES);
    public JCommandButton snapshotButton = button("Snapshot", ClientAction.TOOLS_SNAPSHOT);
    public JCommandButton fastLinksButton = button("FASTLink", ClientAction.TOOLS_FASTLINK_SELECT);
    public JCommandButton printButton = button("Print", ClientAction.TOOLS_PRINT);
    public JCommandButton navCompass = button("Navigator", ClientAction.SHOW_GLOBAL_NAVIGATION);
    /**
     * Sends Boolean.TRUE as the action parameter; the quick-jump Search and Document buttons do
     * the same.
     */
    public JCommandButton navigateButton = button("Search", ClientAction.SHOW_PROJECT_NAVIGATION, Boolean.TRUE);
    public JCommandButton fastLinkBackButton = fastLinkButton();
    /**
     * Null for the documentsIndex and communicator hosts, which build no view band.
     */
    public GridToggle gridToggle;
    public boolean gridEnabled = true;
    public boolean[] savedStates;

    // print preview
    public JCommandButton zoomInAux = button("Zoom In", ClientAction.ZOOM_IN);
    public JCommandButton zoomOutAux = button("Zoom Out", ClientAction.ZOOM_OUT);

    // quick jump to a FastLink target
    public JCommandButton quickJumpButton = button("Search FASTLinks", ClientAction.SHOW_FASTLINK_NAVIGATION, Boolean.TRUE);
    public JCommandButton quickJumpSheet = button("Link Here", ClientAction.FASTLINK_SAVE_SHEET);
    public JCommandButton quickJumpDocument = button("Document", ClientAction.SHOW_PROJECT_NAVIGATION, Boolean.TRUE);
    public JCommandButton quickJumpFastLink = button("Go to FASTLink", ClientAction.FASTLINK_GOTO_SHEET);
    public JCommandButton quickJumpCancel = button("Cancel", ClientAction.FASTLINK_CANCEL_QUICK_JUMP);
    public JCommandButton zoomWindowButton = button("Zoom Window", ClientAction.ZOOM_WINDOW_START);

    // revision card
    public JCommandButton revZoomIn = button("Zoom In", ClientAction.ZOOM_IN);
    public JCommandButton revZoomOut = button("Zoom Out", ClientAction.ZOOM_OUT);
    public JCommandButton revZoomFull = button("Full Size", ClientAction.ZOOM_FULL);
    public JCommandButton revZoomActual = button("Fit Page", ClientAction.ZOOM_PAGE);
    public JCommandButton revZoomAdvanced = button("Zoom Window", ClientAction.ZOOM_WINDOW_START);
    public JCommandButton revNotesButton = button("Note", ClientAction.TOOLS_NOTES);
    public JCommandButton revSnapshotButton = button("Snapshot", ClientAction.TOOLS_SNAPSHOT);
    public JCommandButton snapshotSelectButton = button("Snapshots", ClientAction.TOOLS_SNAPSHOT_SELECT);
    public JCommandButton revPrintButton = button("Print", ClientAction.TOOLS_PRINT_REV);
    public JCommandButton revDetailsButton = button("Current Sheet", ClientAction.REV_SWITCH_SHEET);
    public JCommandButton revToolsButton = button("Markups", ClientAction.MARKUP_MENU);
    public JCommandButton revSaveButton = new JCommandButton("Save");
    public JCommandButton revSnapshotsButton = new JCommandButton("Snapshots");
    public JCommandButton revMarkupsButton = new JCommandButton("Markups");
    public boolean[] savedRevStates;

    // selection and sheet states set from the sheet manager's model
    public JCommandButton selectSheetButton = button("Sheet", ClientAction.GRID_VIEW_SWITCH_SHEET);
    public JCommandButton selectGridButton = button("Grid", ClientAction.SHEET_VIEW_SWITCH_GRID);
    public JCommandButton selectDetailsButton = new JCommandButton("Details");
    /**
     * Opens a menu of the current sheet's revisions; see revisionButton.
     */
    public JCommandButton selectRevButton = revisionButton();
    public JCommandButton selectD8Button = new JCommandButton("D8");
    public JCommandButton selectStatusButton = new JCommandButton("Status");
    public JCommandButton clearSelectionButton = new JCommandButton("Clear");
    public JCommandButton printSelectionButton = new JCommandButton("Print");
    public JCommandButton saveSelectionButton = new JCommandButton("Save");
    public JCommandButton sendSelectionButton = new JCommandButton("Send");
    public JCommandButton markupSelectionButton = new JCommandButton("Markup");
    public JCommandButton notesSelectionButton = new JCommandButton("Notes");
    public JCommandButton sheetEditButton = new JCommandButton("Edit");
    public JCommandButton sheetDeleteButton = new JCommandButton("Delete");
    public JCommandButton sheetPreviewButton = new JCommandButton("Preview");
    public JCommandButton sheetExportButton = new JCommandButton("Export");
    public JCommandButton sheetPrintButton = new JCommandButton("Print");
    public JCommandButton sheetUndoButton = new JCommandButton("Undo");
    public JCommandButton sheetRedoButton = new JCommandButton("Redo");

    // communicator
    public JCommandButton disableButton = button("Send/Receive", ClientAction.SEND_RECEIVE);
    public JCommandButton primaryNavButton = button("Reply", ClientAction.REPLYTO_FRFI);
    public JCommandButton primaryNavTargetButton = button("Edit", ClientAction.EDIT_UNSENT_FRFI);
    public JCommandButton secondaryNavButton = button("Reply", ClientAction.REPLYTO_SR);
    public JCommandButton secondaryNavTargetButton = button("Edit", ClientAction.EDIT_UNSENT_SR);

    // documents
    public DocumentsPanel documentsPanel;

    // contextual band tools whose state RibbonManager sets (made with their band)
    public JToggleButton penToggle;
    public JToggleButton highlightToggle;
    public JToggleButton widthSmallToggle;
    public JToggleButton widthMediumToggle;
    public JToggleButton widthLargeToggle;
    public JCommandButton markupColorButton;
    public JCommandButton markupUndoButton;
    public JCommandButton markupClearButton;
    public JCommandButton markupEditButton;
    public JToggleButton cloudDrawToggle;
    public JToggleButton cloudTextToggle;
    public JCommandButton cloudColorButton;
    public JCommandButton cloudUndoButton;
    public JCommandButton cloudClearButton;
    public JCommandButton cloudEditButton;
    public JToggleButton noteDrawToggle;
    public JToggleButton noteTextToggle;

    /**
     * Each band is built on the first call to its getter and then reused.
     */
    private AbstractRibbonBand markupBand;
    private AbstractRibbonBand previewBand;
    private AbstractRibbonBand cloudBand;
    private AbstractRibbonBand revToolsBand;
    private AbstractRibbonBand revSheetBand;
    private AbstractRibbonBand notesBand;
    private AbstractRibbonBand fastLinkBand;
    private AbstractRibbonBand fastLinkColorBand;
    private AbstractRibbonBand quickJumpBand;

    public CardState(String hostName) {
        this.hostName = hostName;
        // hostName must not be null, since equals is called on it here.
        if (hostName.equals("documentsIndex")) {
            documentsPanel = new DocumentsPanel();
            task = new RibbonTask("Documents", new AbstractRibbonBand[] {
                    band("View", new JRibbonComponent(documentsPanel)) });
        } else if (hostName.equals("communicator")) {
            task = new RibbonTask("Communicator", new AbstractRibbonBand[] {
                    band("FRFI", button("New FRFI", ClientAction.NEW_FRFI), primaryNavButton, primaryNavTargetButton,
                            button("FRFI Inbox", ClientAction.MENU_FRFI)),
                    band("SR", button("New SR", ClientAction.NEW_SR), secondaryNavButton, secondaryNavTargetButton,
                            button("SR Inbox", ClientAction.MENU_SR)),
                    band("Contacts", button("Contacts", ClientAction.SHOW_CONTACTS)),
                    band("Sync", disableButton, button("Update Project", ClientAction.UPDATE_PROJECT)) });
        } else {
            gridToggle = new GridToggle();
            JToggleButton labels = new JToggleButton("Labels", true); // the viewers start with their labels on
            labels.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Sends the toggle's new selected state as a Boolean.
                    FastCatController.doUIAction(ClientAction.GRID_LABEL_VIEW, CardState.this.hostName,
                            Boolean.valueOf(((AbstractButton) e.getSource()).isSelected()));
                }
            });
            JRibbonBand viewBand = band("View", gridToggle, labels);
            // RibbonManager's maps must already hold this host's components when the card is
            // built; the lookups happen only here.
            viewBand.addRibbonComponent(new JRibbonComponent(RibbonManager.markupToggles.get(hostName)));
            viewBand.addRibbonComponent(new JRibbonComponent(RibbonManager.fastLinkToggles.get(hostName)));
            // Index hosts other than documentsIndex, which is handled above (for example
            // "designIndex"), also get tree Expand and Collapse commands.
            if (hostName.endsWith("Index")) {
                viewBand.addCommandButton(button("Expand All", ClientAction.SHEET_EXPAND_ALL), RibbonElementPriority.MEDIUM);
                viewBand.addCommandButton(button("Collapse All", ClientAction.SHEET_COLLAPSE_ALL), RibbonElementPriority.MEDIUM);
            }
            task = new RibbonTask(title(hostName), new AbstractRibbonBand[] {
                    viewBand,
                    band("Zoom", zoomIn, zoomOut, zoomActual, zoomFull, zoomAdvanced),
                    band("Tools", markupButton, markupToolsButton, notesButton, snapshotButton, fastLinksButton, printButton),
                    band("Navigate", navCompass, navigateButton, fastLinkBackButton, selectRevButton) });
        }
    }

    public RibbonTask getTask() {
        return task;
    }

    /**
     * Pen and Medium start selected. The two groups keep exactly one tool and one width chosen.
     */
    public AbstractRibbonBand getMarkupBand() {
        if (markupBand == null) {
            JToggleButton pen = toggle("Pen", ClientAction.MARKUP_PEN);
            JToggleButton highlighter = toggle("Highlighter", ClientAction.MARKUP_HIGHLIGHT);
            // Selecting through the group fires no ActionEvent, so no action is sent for the
            // default choice.
            group(pen, highlighter).setSelected(pen.getModel(), true);
            JToggleButton small = toggle("Thin", ClientAction.MARKUP_WIDTH_SMALL);
            JToggleButton medium = toggle("Medium", ClientAction.MARKUP_WIDTH_MEDIUM);
            JToggleButton large = toggle("Thick", ClientAction.MARKUP_WIDTH_LARGE);
            group(small, medium, large).setSelected(medium.getModel(), true);
            penToggle = pen;
            highlightToggle = highlighter;
            widthSmallToggle = small;
            widthMediumToggle = medium;
            widthLargeToggle = large;
            // The cloud band's Colour sends the same MARKUP_COLORS_IN_TOOL action.
            markupColorButton = button("Colour", ClientAction.MARKUP_COLORS_IN_TOOL);
            markupUndoButton = button("Undo", ClientAction.MARKUP_UNDO);
            markupClearButton = button("Clear", ClientAction.MARKUP_CLEAR);
            markupEditButton = button("Edit", ClientAction.MARKUP_EDIT);
            markupBand = band("Draw", pen, highlighter, small, medium, large,
                    markupColorButton, markupUndoButton,
                    markupClearButton, markupEditButton, button("Save", ClientAction.MARKUP_SAVE),
                    button("Cancel", ClientAction.MARKUP_CANCEL), button("Help", ClientAction.MARKUP_HELP));
        }
        return markupBand;
    }

    /**
     * Draw starts selected; Draw and Text are exclusive through their group.
     */
    public AbstractRibbonBand getCloudBand() {
        if (cloudBand == null) {
            JToggleButton draw = toggle("Draw", ClientAction.CLOUD_DRAW_MODE);
            JToggleButton text = toggle("Text", ClientAction.CLOUD_TEXT_MODE);
            group(draw, text).setSelected(draw.getModel(), true);
            cloudDrawToggle = draw;
            cloudTextToggle = text;
            cloudColorButton = button("Colour", ClientAction.MARKUP_COLORS_IN_TOOL);
            cloudUndoButton = button("Undo", ClientAction.CLOUD_UNDO);
            cloudClearButton = button("Clear", ClientAction.CLOUD_CLEAR);
            cloudEditButton = button("Edit", ClientAction.MARKUP_EDIT_CLOUD);
            cloudBand = band("Cloud", draw, text, cloudColorButton,
                    cloudUndoButton, cloudClearButton, cloudEditButton,
                    button("Redraw", ClientAction.CLOUD_REDRAW), button("Save", ClientAction.CLOUD_SAVE),
                    button("Cancel", ClientAction.CLOUD_CANCEL));
        }
        return cloudBand;
    }

    public AbstractRibbonBand getNotesBand() {
        if (notesBand == null) {
            JToggleButton draw = toggle("Draw", ClientAction.NOTE_DRAW);
            JToggleButton text = toggle("Text", ClientAction.NOTE_TEXT);
            // Unlike the cloud band, the note band starts in Text mode.
            group(draw, text).setSelected(text.getModel(), true);
            noteDrawToggle = draw;
            noteTextToggle = text;
            notesBand = band("Note", draw, text, button("Spelling", ClientAction.NOTE_SPELL),
                    button("Undo", ClientAction.NOTE_UNDO), button("Clear", ClientAction.NOTE_CLEAR),
                    button("Save", ClientAction.NOTE_SAVE), button("Cancel", ClientAction.NOTE_CANCEL),
                    button("Help", ClientAction.NOTE_HELP));
        }
        return notesBand;
    }

    /**
     * Uses the aux zoom buttons, so the view card keeps its own.
     */
    public AbstractRibbonBand getPreviewBand() {
        if (previewBand == null) {
            previewBand = band("Print Preview", zoomInAux, zoomOutAux, button("Print", ClientAction.PRINT_PREVIEW_GO),
                    button("Cancel", ClientAction.PRINT_PREVIEW_CANCEL));
        }
        return previewBand;
    }

    public AbstractRibbonBand getRevToolsBand() {
        if (revToolsBand == null) {
            revToolsBand = band("Revision", revZoomIn, revZoomOut, revZoomActual, revZoomFull, revZoomAdvanced,
                    revNotesButton, revSnapshotButton, snapshotSelectButton, revPrintButton);
        }
        return revToolsBand;
    }

    public AbstractRibbonBand getRevSheetBand() {
        if (revSheetBand == null) {
            revSheetBand = band("Sheet", revToolsButton, revDetailsButton);
        }
        return revSheetBand;
    }

    /**
     * The band shown while a FASTLink is placed: with the pin colours, or with the colour chooser.
     */
    public AbstractRibbonBand getFastLinkBand(boolean showColors) {
        // Each flag value has its own cached band. The colour band lists the sixteen pin actions
        // in the same order as ToolSelectionPanel's pin palette, followed by Cancel.
        if (showColors) {
            if (fastLinkColorBand == null) {
                fastLinkColorBand = band("FASTLink", button("Green", ClientAction.TOOLS_FASTLINK),
                        button("Blue", ClientAction.TOOLS_FASTLINK_BLUE), button("Red", ClientAction.TOOLS_FASTLINK_RED),
                        button("Rose", ClientAction.TOOLS_FASTLINK_ROSE), button("Yellow", ClientAction.TOOLS_FASTLINK_YELLOW),
                        button("Brown", ClientAction.TOOLS_FASTLINK_BROWN), button("Dark Green", ClientAction.TOOLS_FASTLINK_D_GREEN),
                        button("Dark Gray", ClientAction.TOOLS_FASTLINK_D_GRAY), button("Dark Red", ClientAction.TOOLS_FASTLINK_D_RED),
                        button("Light Blue", ClientAction.TOOLS_FASTLINK_L_BLUE), button("Light Purple", ClientAction.TOOLS_FASTLINK_L_PURPLE),
                        button("Olive", ClientAction.TOOLS_FASTLINK_OLIVE), button("Orange", ClientAction.TOOLS_FASTLINK_ORANGE),
                        button("Pink", ClientAction.TOOLS_FASTLINK_PINK), button("Pale Blue", ClientAction.TOOLS_FASTLINK_P_BLUE),
                        button("Purple", ClientAction.TOOLS_FASTLINK_PURPLE), button("Cancel", ClientAction.FASTLINK_CANCEL));
            }
            return fastLinkColorBand;
        }
        if (fastLinkBand == null) {
            // Colour sends TOOLS_FASTLINK_SELECT, which the caller can answer by showing the
            // colour band.
            fastLinkBand = band("FASTLink", button("Colour", ClientAction.TOOLS_FASTLINK_SELECT),
                    button("Cancel", ClientAction.FASTLINK_CANCEL));
        }
        return fastLinkBand;
    }

    public AbstractRibbonBand getQuickJumpBand() {
        if (quickJumpBand == null) {
            quickJumpBand = band("Link To", quickJumpSheet, quickJumpDocument, quickJumpButton, quickJumpFastLink,
                    zoomWindowButton, quickJumpCancel);
        }
        return quickJumpBand;
    }

    /**
     * Any name not matched here, such as "shopIndex", falls through to "Shop Details".
     */
    private static String title(String hostName) {
        if (hostName.equals("designGrid")) {
            return "Design Grid";
        } else if (hostName.equals("designIndex")) {
            return "Design Details";
        } else if (hostName.equals("shopGrid")) {
            return "Shop Grid";
        }
        return "Shop Details";
    }

    private JRibbonBand band(String title, JRibbonComponent component) {
        JRibbonBand band = new JRibbonBand(title, null);
        band.addRibbonComponent(component);
        return band;
    }

    /**
     * Every button gets TOP priority, and the band gets no icon.
     */
    private JRibbonBand band(String title, AbstractButton... buttons) {
        JRibbonBand band = new JRibbonBand(title, null);
        for (AbstractButton button : buttons) {
            band.addCommandButton(button, RibbonElementPriority.TOP);
        }
        return band;
    }

    /**
     * "Go to Link": on the sheet of the chosen pin it follows the pin's FastLink; once followed (another sheet shown)
     * it goes back to the pin's sheet and view.
     */
    private JCommandButton fastLinkButton() {
        JCommandButton button = new JCommandButton("Go to Link");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Example: a pending link whose target sheet is 12 while sheet 30 is shown, with a
                // saved view position, counts as followed, so the button sends
                // FASTLINK_CANCEL_QUICK_JUMP to go back. With the pin's own sheet shown, or with
                // no saved position, it sends FASTLINK_GOTO_LINK instead.
                FtFastLinkBean link = FastCatController.getPendingFastLink();
                boolean followed = link != null && FastCatController.getPendingViewPosition() != null
                        && FastCatController.getSheetManager(hostName).getCurrentSheet() != null
                        && FastCatController.getSheetManager(hostName).getCurrentSheet().getSheetID() != link.getIdSheet();
                FastCatController.doUIAction(followed ? ClientAction.FASTLINK_CANCEL_QUICK_JUMP
                        : ClientAction.FASTLINK_GOTO_LINK, hostName, null);
            }
        });
        return button;
    }

    /**
     * "Revision": a menu of the revisions of the sheet in view; the one picked shows in the revision view.
     */
    private JCommandButton revisionButton() {
        final JCommandButton button = new JCommandButton("Revision");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no current sheet the click does nothing.
                SheetBeanWrapper sheet = FastCatController.getSheetManager(hostName).getCurrentSheet();
                if (sheet == null) {
                    return;
                }
                // The menu is rebuilt on every click, so it lists the revisions of whatever sheet
                // is in view at that moment. It opens just below the button.
                JPopupMenu menu = new JPopupMenu();
                for (final FtDrawingRevBean rev : sheet.getDrawingbean().getRevList()) {
                    JMenuItem item = new JMenuItem("Rev " + rev.getRevNumber());
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The picked revision bean is sent as the action parameter.
                            FastCatController.doUIAction(ClientAction.VIEW_REVISION, hostName, rev);
                        }
                    });
                    menu.add(item);
                }
                menu.show(button, 0, button.getHeight());
            }
        });
        return button;
    }

    private JCommandButton button(String title, ClientAction action) {
        return button(title, action, null);
    }

    /**
     * The listener reads hostName when clicked, not when built. Buttons made by field
     * initializers, which run before the constructor assigns hostName, therefore still send the
     * right host.
     */
    private JCommandButton button(String title, final ClientAction action, final Object parameter) {
        JCommandButton button = new JCommandButton(title);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(action, hostName, parameter);
            }
        });
        return button;
    }

    private JToggleButton toggle(String title, final ClientAction action) {
        JToggleButton toggle = new JToggleButton(title);
        // Not focusable, so a click leaves keyboard focus where it was.
        toggle.setFocusable(false);
        toggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(action, hostName, null);
            }
        });
        return toggle;
    }

    /**
     * The group is returned so the caller can preselect one member.
     */
    private static ButtonGroup group(AbstractButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (AbstractButton button : buttons) {
            group.add(button);
        }
        return group;
    }

    /**
     * Switches a host between its sheet and its grid of thumbnails. A click sends the switch;
     * toggle() only shows a switch the view made itself.
     */
    public class GridToggle extends JToggleButton {

        GridToggle() {
            super("Grid");
            setFocusable(false);
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // After a click the new state decides the action: selected switches to the
                    // grid, unselected back to the sheet.
                    FastCatController.doUIAction(isSelected() ? ClientAction.SHEET_VIEW_SWITCH_GRID
                            : ClientAction.GRID_VIEW_SWITCH_SHEET, hostName, null);
                }
            });
        }

        public boolean isActive() {
            return isSelected();
        }

        /**
         * setSelected fires no ActionEvent, so this changes the look only and sends no switch back
         * to the view.
         */
        public void toggle() {
            setSelected(!isSelected());
        }
    }

    /**
     * The documents card's view choice (one document or the grid of documents) and tree commands.
     */
    public class DocumentsPanel extends JPanel {

        private final JToggleButton sheetView;
        private final JToggleButton gridView;
        private final JCommandButton expandAll;
        private final JCommandButton collapseAll;

        /**
         * Built with the outer card's toggle and button helpers, so its actions carry this card's
         * host name.
         */
        DocumentsPanel() {
            super(new FlowLayout(FlowLayout.LEFT, 2, 2));
            sheetView = toggle("Document", ClientAction.GRID_VIEW_SWITCH_SHEET);
            gridView = toggle("Grid", ClientAction.SHEET_VIEW_SWITCH_GRID);
            group(sheetView, gridView);
            expandAll = button("Expand All", ClientAction.DOCS_EXPAND_ALL);
            collapseAll = button("Collapse All", ClientAction.DOCS_COLLAPSE_ALL);
            add(sheetView);
            add(gridView);
            add(expandAll);
            add(collapseAll);
        }

        /**
         * Shows the grid of documents as chosen.
         */
        public void select() {
            // No action is sent; the group deselects the Document toggle.
            gridView.setSelected(true);
        }

        /**
         * Inside the ButtonGroup, passing false leaves a selected toggle selected; selecting the
         * other toggle is what switches the choice.
         */
        public void setSheetViewSelected(boolean selected) {
            sheetView.setSelected(selected);
        }

        public void setGridViewSelected(boolean selected) {
            gridView.setSelected(selected);
        }

        /**
         * JPanel.setEnabled does not reach child components, so each control is set here as well.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            sheetView.setEnabled(enabled);
            gridView.setEnabled(enabled);
            expandAll.setEnabled(enabled);
            collapseAll.setEnabled(enabled);
        }
    }
}
