/*
 * Builds a navigation panel with a filter field, one sheet tree per viewer host, and an Items tab
 * of notes, markups, snapshots and documents, all read from the loaded project by resetTheLists.
 * Sheets are kept per host in the sheets map and turned into trees, grouped by trade, by
 * rebuildTrees whenever the lists are reloaded or the filter text changes. A double click either
 * jumps to the chosen sheet or item through the controller or, after setModeFastlink(true), makes
 * it the target of the controller's pending FastLink and sends FASTLINK_SAVE. The last constructed
 * instance is kept in a static field so other code can reach it.
 */
package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.DocumentFacade;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.ui.widgets.WidgetFactory;
import com.seldazo.common.beans.persist.CategoryBean;
import com.seldazo.common.beans.persist.DocumentBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSheetItemBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.TradeBean;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;

/**
 * The project navigation: the sheets of each viewer by trade (with a filter), and the project's notes, markups and
 * snapshots. A chosen sheet is jumped to; in FastLink mode it becomes the target of the pending FastLink.
 */
public class ProjectNavigationPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(ProjectNavigationPanel.class);

    /**
     * The two arrays are read by index in step: HOSTS[i] is the key for trees and sheets and the
     * host passed to the controller, and HOST_TITLES[i] is the tab and root label.
     */
    private static final String[] HOSTS = { "designGrid", "designIndex", "shopGrid", "shopIndex" };
    private static final String[] HOST_TITLES = { "Design Grid", "Design Details", "Shop Grid", "Shop Details" };

    /**
     * Each constructor overwrites this, so only the most recently built panel is reachable through
     * getCurrent.
     */
    private static ProjectNavigationPanel current;

    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private final JTabbedPane hostTabs = new JTabbedPane();
    private final Map<String, JTree> trees = new HashMap<String, JTree>();
    /**
     * Holds the full sheet list of each host as last read; the trees show a filtered view of it
     * and are rebuilt from it without reading the project again.
     */
    private final Map<String, ArrayList<FtDrawingBean>> sheets = new HashMap<String, ArrayList<FtDrawingBean>>();
    private final JTextField filterField = new JTextField(20);
    private final JLabel modeLabel = new JLabel(" ");
    private final DefaultListModel<FtNoteBean> notes = new DefaultListModel<FtNoteBean>();
    private final DefaultListModel<FtMarkupBean> markups = new DefaultListModel<FtMarkupBean>();
    private final DefaultListModel<FtSnapshotBean> snapshots = new DefaultListModel<FtSnapshotBean>();
    private final DefaultListModel<DocumentBean> documents = new DefaultListModel<DocumentBean>();
    private final JTextField webField = new JTextField(24);
    private final JPanel webPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Every double-click handler reads this at click time, so switching the mode changes what a
     * click does without rebuilding any list.
     */
    private boolean modeFastlink;

    public ProjectNavigationPanel() {
        super(new BorderLayout(0, 6));
        current = this;
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setPreferredSize(new Dimension(520, 560));

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Find sheet:"));
        top.add(filterField);
        top.add(modeLabel);
        add(top, BorderLayout.NORTH);

        for (int i = 0; i < HOSTS.length; i++) {
            // Each tree starts with a placeholder model, which rebuildTrees replaces through
            // resetTheLists before the constructor returns.
            JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(HOST_TITLES[i])));
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            // The listener carries the host of its own tree, so a jump is sent for that viewer.
            tree.addMouseListener(new SheetClick(HOSTS[i], tree));
            trees.put(HOSTS[i], tree);
            hostTabs.addTab(HOST_TITLES[i], new JScrollPane(tree));
        }
        JTabbedPane itemTabs = new JTabbedPane();
        itemTabs.addTab("Notes", new JScrollPane(itemList(notes, ClientAction.NOTE_VIEW)));
        itemTabs.addTab("Markups", new JScrollPane(itemList(markups, ClientAction.MARKUP_VIEW_SINGLE)));
        itemTabs.addTab("Snapshots", new JScrollPane(itemList(snapshots, ClientAction.SNAPSHOT_VIEW)));
        itemTabs.addTab("Documents", new JScrollPane(itemList(documents, ClientAction.QUICK_JUMP_TO_DOCUMENT)));
        hostTabs.addTab("Items", itemTabs);
        // The card panel holds only the "selection" card, so showNavPanel with any other name
        // leaves that card showing.
        cardPanel.add(hostTabs, "selection");
        add(cardPanel, BorderLayout.CENTER);

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.HIDE_PROJECT_NAVIGATION, null, null);
            }
        });
        JButton linkWeb = new JButton("Link to Web Address");
        ActionListener web = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Blank or whitespace-only addresses are ignored; the trimmed text becomes both
                // the target and the title of the link.
                if (webField.getText().trim().length() > 0) {
                    linkPendingFastLink(webField.getText().trim());
                }
            }
        };
        linkWeb.addActionListener(web);
        webField.addActionListener(web);
        webPanel.add(new JLabel("Web address:"));
        webPanel.add(webField);
        webPanel.add(linkWeb);
        // The web address row stays hidden until FastLink mode is switched on.
        webPanel.setVisible(false);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(webPanel);
        bottom.add(close);
        add(bottom, BorderLayout.SOUTH);

        // Every edit of the filter text, each typed or deleted character, rebuilds all four trees
        // from the stored sheets.
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                rebuildTrees();
            }

            public void removeUpdate(DocumentEvent e) {
                rebuildTrees();
            }

            public void changedUpdate(DocumentEvent e) {
                rebuildTrees();
            }
        });
        // The project is read once at construction, so a panel built while a project is loaded is
        // filled at once; with none loaded the lists stay empty.
        resetTheLists(true);
    }

    /** The panel last built, for the frame's expand and collapse of the sheet lists. */
    public static ProjectNavigationPanel getCurrent() {
        return current;
    }

    private <T> JList<T> itemList(DefaultListModel<T> model, final ClientAction viewAction) {
        final JList<T> list = new JList<T>(model);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // In FastLink mode a double click links to the item instead of opening it; single
                // clicks, and double clicks with nothing selected, do nothing.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null && modeFastlink) {
                    linkPendingFastLink(list.getSelectedValue());
                } else if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    FastCatController.doUIAction(ClientAction.HIDE_PROJECT_NAVIGATION, null, null);
                    Object item = list.getSelectedValue();
                    // A document is opened by its id as an Integer, while a note, markup or
                    // snapshot is passed to the action as the bean itself.
                    FastCatController.doUIAction(viewAction, null,
                            item instanceof DocumentBean ? Integer.valueOf(((DocumentBean) item).getId()) : item);
                }
            }
        });
        return list;
    }

    private class SheetClick extends MouseAdapter {
        private final String host;
        private final JTree tree;

        SheetClick(String host, JTree tree) {
            this.host = host;
            this.tree = tree;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() != 2) {
                return;
            }
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            // A click outside any row gives no path, and a click on a trade group node carries a
            // String rather than a SheetItem, so it is ignored below.
            if (path == null) {
                return;
            }
            Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (o instanceof SheetItem) {
                Integer sheetId = Integer.valueOf(((SheetItem) o).sheet.getId());
                // The host of the clicked tree goes with the sheet id, so the same handler serves
                // all four trees.
                FastCatController.doUIAction(modeFastlink ? ClientAction.QUICK_JUMP_TO_FASTLINK
                        : ClientAction.QUICK_JUMPTO, host, sheetId);
            }
        }
    }

    /** A sheet in a tree, shown by its number and name. */
    private static class SheetItem {
        final FtDrawingBean sheet;

        SheetItem(FtDrawingBean sheet) {
            this.sheet = sheet;
        }

        @Override
        public String toString() {
            // The filter matches against this text, so a sheet can be found by number or by name;
            // a null name shows as the number followed by two spaces.
            return sheet.getDrawingNumber() + "  " + (sheet.getDrawingName() == null ? "" : sheet.getDrawingName());
        }
    }

    /**
     * FastLink mode: the chosen document (type 1), snapshot (2), note (3) or markup (4), or the typed web address
     * (1000, held in the title), becomes the target of the pending FastLink, named after it, which the viewer of its
     * pin then saves.
     */
    private void linkPendingFastLink(Object item) {
        // Without a pending FastLink nothing is linked or saved.
        FtFastLinkBean link = FastCatController.getPendingFastLink();
        if (link == null) {
            return;
        }
        FtFastLinkRevBean rev = link.getCurrentRevision();
        if (item instanceof DocumentBean) {
            rev.setLinkTo_type(1);
            rev.setLinkTo_id(((DocumentBean) item).getId());
            link.setTitle(((DocumentBean) item).getName());
        } else if (item instanceof String) {
            rev.setLinkTo_type(1000);
            rev.setLinkTo_id(0);
            link.setTitle((String) item);
        } else {
            // The types are tested in the order snapshot, note, markup; only these three set a
            // target here, and any other object keeps the revision's existing target.
            int type = item instanceof FtSnapshotBean ? 2 : item instanceof FtNoteBean ? 3
                    : item instanceof FtMarkupBean ? 4 : 0;
            if (type != 0) {
                FtSheetItemBean<?> target = (FtSheetItemBean<?>) item;
                rev.setLinkTo_type(type);
                rev.setLinkTo_id(target.getId());
                link.setTitle(target.getTitle());
            }
        }
        // The save is addressed to the host of the main frame's active sheet manager, whichever
        // list the target came from.
        FastCatController.doUIAction(ClientAction.FASTLINK_SAVE,
                FastCatController.getMainFrame().getActiveSheetManager().getHost(), link);
    }

    /** In FastLink mode a chosen sheet becomes the target of the pending FastLink. */
    public void setModeFastlink(boolean modeFastlink) {
        this.modeFastlink = modeFastlink;
        modeLabel.setText(modeFastlink ? "Choose the sheet the FastLink leads to" : " ");
        webPanel.setVisible(modeFastlink);
    }

    public void showNavPanel(String name) {
        cards.show(cardPanel, name);
    }

    /** Back to the sheet lists, folded, with nothing selected. */
    public void resetThePanel() {
        showNavPanel("selection");
        // Index 0 is the first viewer tab, Design Grid.
        hostTabs.setSelectedIndex(0);
        for (String host : HOSTS) {
            expandSheets(host, false);
            trees.get(host).clearSelection();
        }
    }

    public void resetFields() {
        // When the filter held text, clearing it fires the document listener, so the trees are
        // rebuilt unfiltered as a side effect.
        filterField.setText("");
        webField.setText("");
    }

    /** Reads the sheets, notes, markups and snapshots of the loaded project again (reload) or rebuilds the trees. */
    public void resetTheLists(boolean reload) {
        // With reload false, the stored lists are kept and only the trees are rebuilt, though
        // trade names are still read fresh in rebuildTrees.
        if (reload) {
            sheets.clear();
            notes.clear();
            markups.clear();
            snapshots.clear();
            documents.clear();
            // The lists are cleared first, so with no project loaded the panel ends up empty
            // instead of showing the previous project's items.
            if (ProjectFacade.isProjectLoaded()) {
                int projectId = ProjectFacade.getProjectId();
                for (String host : HOSTS) {
                    ArrayList<FtDrawingBean> list = DrawingDAO.findDrawingsBySet(ProjectFacade.getSetIdForType(host));
                    // A null result is stored as an empty list, so every host has an entry.
                    sheets.put(host, list == null ? new ArrayList<FtDrawingBean>() : list);
                }
                for (FtNoteBean n : NoteDao.getNotesForProject(projectId, true, null)) {
                    notes.addElement(n);
                }
                for (FtMarkupBean m : MarkupDAO.fetchMarkupsForProject(projectId, null, false, true)) {
                    markups.addElement(m);
                }
                for (FtSnapshotBean s : SnapshotDAO.getSortedSnapshotsForProject(projectId, true)) {
                    snapshots.addElement(s);
                }
                // Documents are flattened across categories in category order, and the category
                // itself is not shown.
                for (CategoryBean category : DocumentFacade.getCategories(projectId)) {
                    for (DocumentBean d : category.getDocuments()) {
                        documents.addElement(d);
                    }
                }
            }
        }
        rebuildTrees();
    }

    private void rebuildTrees() {
        // The filter is trimmed, lower-cased and matched as a substring, so "a-1" keeps "A-101
        // Ground Floor" and drops "S-201  Roof".
        String filter = filterField.getText().trim().toLowerCase();
        Map<Integer, String> tradeNames = new HashMap<Integer, String>();
        if (ProjectFacade.isProjectLoaded()) {
            TradeBean[] trades = ProjectFacade.getTradeList();
            if (trades != null) {
                for (TradeBean t : trades) {
                    tradeNames.put(Integer.valueOf(t.getId()), t.getName());
                }
            }
        }
        for (int i = 0; i < HOSTS.length; i++) {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(HOST_TITLES[i]);
            // A LinkedHashMap keeps the trade groups in the order their first sheet appears in the
            // host's list, not sorted by name.
            Map<String, DefaultMutableTreeNode> groups = new LinkedHashMap<String, DefaultMutableTreeNode>();
            ArrayList<FtDrawingBean> list = sheets.get(HOSTS[i]);
            if (list != null) {
                for (FtDrawingBean sheet : list) {
                    SheetItem item = new SheetItem(sheet);
                    // Filtered-out sheets are skipped before their group is looked up, so a trade
                    // with no matching sheet gets no group node at all.
                    if (filter.length() > 0 && !item.toString().toLowerCase().contains(filter)) {
                        continue;
                    }
                    String trade = tradeNames.get(Integer.valueOf(sheet.getIdTrade()));
                    // A sheet whose trade id is not among the project's trades falls into "Other",
                    // and so does every sheet when no project or trade list is there.
                    String group = trade == null ? "Other" : trade;
                    DefaultMutableTreeNode node = groups.get(group);
                    if (node == null) {
                        node = new DefaultMutableTreeNode(group);
                        groups.put(group, node);
                        root.add(node);
                    }
                    node.add(new DefaultMutableTreeNode(item));
                }
            }
            // A fresh model shows every group folded; only while a filter is active are all rows
            // unfolded so that the matches are visible.
            trees.get(HOSTS[i]).setModel(new DefaultTreeModel(root));
            if (filter.length() > 0) {
                expandSheets(HOSTS[i], true);
            }
        }
    }

    /** Unfolds or folds every group of a viewer's sheet tree. */
    public void expandSheets(String host, boolean expand) {
        JTree tree = trees.get(host);
        // An unknown host is ignored.
        if (tree != null) {
            WidgetFactory.expandAllRows(tree, expand);
        }
    }

    public void addNewlyCreatedNote(String host, FtNoteBean note) {
        // New items are added at the end of their list without re-sorting, and the host is only
        // logged.
        notes.addElement(note);
        log.info("ProjectNavigationPanel.addNewlyCreatedNote() - " + host);
    }

    public void addNewlyCreatedMarkup(String host, FtMarkupBean markup) {
        markups.addElement(markup);
        log.info("ProjectNavigationPanel.addNewlyCreatedMarkup() - " + host);
    }

    public void addNewlyCreatedSnapshot(String host, FtSnapshotBean snapshot) {
        snapshots.addElement(snapshot);
        log.info("ProjectNavigationPanel.addNewlyCreatedSnapshot() - " + host);
    }
}
