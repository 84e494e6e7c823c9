/*
 * Holds the models, lists and labels behind a viewer host's five side tabs, and the getters expose
 * each tab as a component. setSelectedDrawing refills everything from a sheet wrapper, and
 * unloadSheet empties it. Every edit or open goes to FastCatController.doUIAction with the host
 * name, so these panels never change a sheet themselves. The markup checks live in an index set.
 * The markup renderer reads that set, and showSelectedLayers turns it into beans for the host's
 * sheet manager. Any refill of the markup model must therefore also reset or remap the set.
 */
package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSheetItemBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;

/**
 * The five side tabs of a viewer host: sheet details, and the notes, snapshots,
 * markups and FastLinks of the current sheet. A double click opens an item; the
 * markups are checked on and off to show them on the sheet.
 */
public class SheetInformationPanels {

    private static Logger logger = Logger.getLogger(SheetInformationPanels.class);

    /**
     * Host name passed with every controller call and used to look up the sheet manager.
     */
    private final String host;
    private final JLabel sheetNumber = new JLabel();
    private final JLabel drawingName = new JLabel();
    private final JLabel classifier = new JLabel();
    private final JLabel floor = new JLabel();
    private final JLabel revision = new JLabel();
    private final JPanel sheetPanel = new JPanel(new BorderLayout());
    private final DefaultListModel<FtNoteBean> notes = new DefaultListModel<FtNoteBean>();
    private final DefaultListModel<FtSnapshotBean> snapshots = new DefaultListModel<FtSnapshotBean>();
    private final DefaultListModel<FtFastLinkBean> fastLinks = new DefaultListModel<FtFastLinkBean>();
    private final DefaultListModel<FtMarkupBean> markups = new DefaultListModel<FtMarkupBean>();
    private final JList<FtNoteBean> noteList = new JList<FtNoteBean>(notes);
    private final JList<FtSnapshotBean> snapshotList = new JList<FtSnapshotBean>(snapshots);
    private final JList<FtFastLinkBean> fastLinkList = new JList<FtFastLinkBean>(fastLinks);
    private final JList<FtMarkupBean> markupList = new JList<FtMarkupBean>(markups);
    private final JScrollPane noteListPane = new JScrollPane(noteList);
    private final JScrollPane snapshotListPane = new JScrollPane(snapshotList);
    private final JScrollPane fastLinkListPane = new JScrollPane(fastLinkList);
    private final JScrollPane markupListPane = new JScrollPane(markupList);
    /** Indices of the checked markups. */
    private final HashSet<Integer> checked = new HashSet<Integer>();

    public SheetInformationPanels(String host) {
        this.host = host;

        JPanel details = new JPanel(new GridLayout(0, 1, 2, 2));
        details.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        details.add(sheetNumber);
        details.add(drawingName);
        details.add(classifier);
        details.add(floor);
        details.add(revision);
        sheetPanel.add(details, BorderLayout.NORTH);

        // A double click on each list sends its own view action; the markup list alone gets a
        // second renderer below, which replaces the one set here.
        titled(noteList, ClientAction.NOTE_VIEW);
        titled(snapshotList, ClientAction.SNAPSHOT_VIEW);
        titled(fastLinkList, ClientAction.FASTLINK_VIEW_SINGLE);
        titled(markupList, ClientAction.MARKUP_VIEW_SINGLE);

        // The check state comes from the index set, not from the bean, and a fresh box is built on
        // each paint. The box is opaque only when the row is selected, so the selection background
        // shows only then.
        markupList.setCellRenderer((list, bean, index, selected, focus) -> {
            JCheckBox box = new JCheckBox(bean.getTitle(), checked.contains(index));
            box.setOpaque(selected);
            box.setBackground(list.getSelectionBackground());
            return box;
        });
        markupList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = markupList.locationToIndex(e.getPoint());
                // A toggle needs a single click on a row, within 20 pixels of the list's left edge
                // where the box is drawn, with the list enabled; clicks elsewhere only select.
                if (index >= 0 && e.getClickCount() == 1 && e.getX() < 20 && markupList.isEnabled()) {
                    // remove returns false when the index was not checked, so the pair flips it:
                    // an unchecked index 3 becomes checked, and a checked one becomes unchecked.
                    if (!checked.remove(index)) {
                        checked.add(index);
                    }
                    markupList.repaint();
                    // Pushes the new check set to the sheet at once.
                    showSelectedLayers();
                }
            }
        });
    }

    /** Titles as list text; a double click sends the item to the controller. */
    private <T> void titled(final JList<T> list, final ClientAction viewAction) {
        // Single selection, since the double click and the menu act on getSelectedValue.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
                return super.getListCellRendererComponent(l, title(value), index, sel, focus);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The item comes from the selection, which the first click of the pair has set,
                // not from the point under the pointer.
                T item = list.getSelectedValue();
                if (e.getClickCount() == 2 && item != null && list.isEnabled()) {
                    FastCatController.doUIAction(viewAction, host, item);
                }
            }
        });
        list.setComponentPopupMenu(itemMenu(list));
    }

    /** The item's right-click menu: delete it; a FastLink also turns private or public. */
    private <T> JPopupMenu itemMenu(final JList<T> list) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem delete = new JMenuItem("Delete");
        // Acts on the list's selected item; a disabled list ignores the action.
        delete.addActionListener(e -> {
            T item = list.getSelectedValue();
            if (item != null && list.isEnabled()) {
                removeItem(item);
            }
        });
        menu.add(delete);
        // Identity check: only the FastLink list's menu gets the privacy entry.
        if (list == fastLinkList) {
            JMenuItem privacy = new JMenuItem("Private / Public");
            privacy.addActionListener(e -> {
                FtFastLinkBean link = fastLinkList.getSelectedValue();
                if (link != null && list.isEnabled()) {
                    // Flips the flag on the bean itself before sending it: 0 becomes 1, and any
                    // other value, such as 1 or 2, becomes 0.
                    link.setViewRestricted(link.getViewRestricted() == 0 ? 1 : 0);
                    FastCatController.doUIAction(ClientAction.BEAN_FASTLINK_UPDATE_PRIVACY, host, link);
                }
            });
            menu.add(privacy);
        }
        return menu;
    }

    /** Deletes a note, snapshot, markup or FastLink of the sheet through the controller. */
    public void removeItem(Object item) {
        // Notes and snapshots go as the bean alone, markups and FastLinks as a one-element list;
        // an object of any other type sends nothing.
        if (item instanceof FtNoteBean) {
            FastCatController.doUIAction(ClientAction.BEAN_NOTE_REMOVE, host, item);
        } else if (item instanceof FtSnapshotBean) {
            FastCatController.doUIAction(ClientAction.BEAN_SNAPSHOT_REMOVE, host, item);
        } else if (item instanceof FtMarkupBean) {
            ArrayList<FtMarkupBean> markups = new ArrayList<FtMarkupBean>();
            markups.add((FtMarkupBean) item);
            FastCatController.doUIAction(ClientAction.BEAN_MARKUP_REMOVE, host, markups);
        } else if (item instanceof FtFastLinkBean) {
            // the viewer stores the links as given: a deleted one is hidden (visible 1)
            ((FtFastLinkBean) item).setVisible(1);
            ArrayList<FtFastLinkBean> links = new ArrayList<FtFastLinkBean>();
            links.add((FtFastLinkBean) item);
            FastCatController.doUIAction(ClientAction.BEAN_FASTLINK_REMOVE, host, links);
        }
    }

    /** The title of a note, snapshot, FastLink or markup (all sheet items); anything else as text. */
    private static String title(Object bean) {
        // A null value is not a sheet item and comes back as the text null.
        if (bean instanceof FtSheetItemBean) {
            return ((FtSheetItemBean<?>) bean).getTitle();
        }
        return String.valueOf(bean);
    }

    public void setSelectedDrawing(SheetBeanWrapper sheet, boolean keepSelection, boolean refresh) {
        setSelectedDrawing(sheet, keepSelection, refresh, null);
    }

    /**
     * Fills the tabs from a sheet. keepSelection keeps the checked markups (by id)
     * across the refill; selectedMarkupIndexes, when given, are checked instead.
     */
    public void setSelectedDrawing(SheetBeanWrapper sheet, boolean keepSelection, boolean refresh, int[] selectedMarkupIndexes) {
        logger.info("SheetInformationPanels.setSelectedDrawing() - host " + host);
        // Ids are taken before the refill, because the checked indices point into the old markup
        // list and lose their meaning once it is replaced.
        HashSet<Long> keptIds = new HashSet<Long>();
        if (keepSelection) {
            for (FtMarkupBean m : getSelectedMarkUps()) {
                keptIds.add(m.getId());
            }
        }
        sheetNumber.setText("Sheet: " + sheet.getSheetNumber());
        drawingName.setText("Name: " + sheet.getDrawingName());
        classifier.setText("Classifier: " + sheet.getSheetClassifier());
        floor.setText("Floor: " + sheet.getFloorName());
        revision.setText("Revision: " + sheet.getRevisionNumber());

        fill(notes, sheet.getNoteList());
        fill(snapshots, sheet.getSnapshotList());
        fill(fastLinks, sheet.getFastLinkList());
        fill(markups, sheet.getMarkupBeanList());
        // Checks are rebuilt from scratch; only the two paths below set them again.
        checked.clear();
        // Given indices win over keepSelection; any that are out of range for the new list are
        // dropped.
        if (selectedMarkupIndexes != null) {
            resetMarkupSelections(selectedMarkupIndexes);
        } else {
            // Remaps kept ids to their new positions: ids 7 and 9 checked before, with a new list
            // ordered 9, 4, 7, give checked indices 0 and 2. Without keepSelection the set stays
            // empty. The sheet itself is not told here; showSelectedLayers does that.
            for (int i = 0; i < markups.size(); i++) {
                if (keptIds.contains(markups.get(i).getId())) {
                    checked.add(i);
                }
            }
        }
        // Refresh adds a revalidate of the details and a repaint of the markup list, which picks
        // up the new check set.
        if (refresh) {
            sheetPanel.revalidate();
            markupList.repaint();
        }
    }

    private static <T> void fill(DefaultListModel<T> model, List<T> beans) {
        // Clears first, so a null list empties the model instead of keeping the last sheet's
        // items.
        model.clear();
        if (beans != null) {
            for (T bean : beans) {
                model.addElement(bean);
            }
        }
    }

    public Component getSheetPanel() {
        return sheetPanel;
    }

    /**
     * The tab getters return the scroll panes around the lists, not the lists themselves.
     */
    public Component getNotePanel() {
        return noteListPane;
    }

    public Component getSnapshotPanel() {
        return snapshotListPane;
    }

    public Component getMarkupPanel() {
        return markupListPane;
    }

    public Component getFastLinkPanel() {
        return fastLinkListPane;
    }

    /**
     * Checks go with the markups, since an index left in the set would point at a row that is gone
     * or that holds another markup.
     */
    public void resetMarkupList() {
        markups.clear();
        checked.clear();
    }

    public void unloadSheet() {
        for (JLabel label : new JLabel[] {sheetNumber, drawingName, classifier, floor, revision}) {
            label.setText("");
        }
        notes.clear();
        snapshots.clear();
        fastLinks.clear();
        resetMarkupList();
    }

    /** Drops the pick in the item lists once an item's work is done. */
    public void notifyListBoxesOfClose() {
        noteList.clearSelection();
        snapshotList.clearSelection();
        fastLinkList.clearSelection();
        markupList.clearSelection();
    }

    /**
     * Walks the model in index order, so the result follows list order rather than set order and
     * skips indices past the end.
     */
    public ArrayList<FtMarkupBean> getSelectedMarkUps() {
        ArrayList<FtMarkupBean> result = new ArrayList<FtMarkupBean>();
        for (int i = 0; i < markups.size(); i++) {
            if (checked.contains(i)) {
                result.add(markups.get(i));
            }
        }
        return result;
    }

    public int[] getSelectedMarkupIndices() {
        // Ascending copy of the set: checks at 5 and 1 give [1, 5].
        return checked.stream().sorted().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Replaces the checks and drops indices below 0 or past the last markup. Like checkAllMarkUps,
     * it only repaints and does not call showSelectedLayers.
     */
    public void resetMarkupSelections(int[] indices) {
        checked.clear();
        for (int i : indices) {
            if (i >= 0 && i < markups.size()) {
                checked.add(i);
            }
        }
        markupList.repaint();
    }

    /** Shows the checked markups on the sheet. */
    public void showSelectedLayers() {
        FastCatController.getSheetManager(host).viewMarkups(getSelectedMarkUps(), false);
    }

    public void checkAllMarkUps(boolean check) {
        // true checks every index from 0 to the last markup; false leaves none checked.
        checked.clear();
        if (check) {
            for (int i = 0; i < markups.size(); i++) {
                checked.add(i);
            }
        }
        markupList.repaint();
    }

    /** Turns the lists on or off while a tool is working. */
    public void setEnabled(boolean enabled) {
        // The labels stay as they are. The click, double-click and menu handlers all check
        // isEnabled, so a disabled list also ignores them.
        noteList.setEnabled(enabled);
        snapshotList.setEnabled(enabled);
        fastLinkList.setEnabled(enabled);
        markupList.setEnabled(enabled);
    }
}
