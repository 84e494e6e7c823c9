/*
 * Builds one host's viewer as two cards, the sheet and an overview. The sheet card puts the
 * classifier label and navigation buttons over a layered pane that holds the GridSheetManager,
 * which is given this viewer as its classifier host. The buttons only ask the sheet manager to
 * move. updateClassifier switches to the sheet card, sets the label and reapplies the remembered
 * navigation flag, which enables each button from the manager's availability arrays. The overview
 * card lays out thumbnails of the host's drawing set by grid position.
 */
package com.seldazo.client.ui.viewer.base;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.GridSheetManager;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.client.launch.FastCatProperties;
import com.seldazo.client.ui.SheetLayers;
import com.seldazo.client.ui.nav.classifier.ClassifierHost;
import com.seldazo.client.ui.widgets.ThumbnailPanel;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.drawing.DrawingDAO;

/**
 * The viewer of one host ("designGrid", "designIndex", "shopGrid", "shopIndex"):
 * its sheet manager on a layered pane, a label with the sheet's classifier and the
 * arrows to the neighbouring sheets.
 */
public class SheetViewer extends JPanel implements ClassifierHost {

    private static final long serialVersionUID = 1L;

    /** Direction codes of {@link SheetManager#loadNextSelectedSheet(Integer)}. */
    private static final int ABOVE = 1;
    private static final int PREVIOUS = 3;
    private static final int BELOW = 5;
    private static final int NEXT = 7;

    private final String host;
    private final GridSheetManager sheetManager;
    private final JLabel classifierLabel = new JLabel(" ");
    /**
     * Arrow buttons in the order above, previous, below, next, matching the labels and codes set
     * up in the constructor.
     */
    private final JButton[] arrows = new JButton[4];
    /** To the pre-loaded sheet behind (grid z + 1) and in front (grid z - 1) of the one in view. */
    private final JButton behind = new JButton("Z+");
    private final JButton inFront = new JButton("Z-");
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private final JPanel overview = new JPanel();
    private String sheetClassifier;
    /**
     * Remembered so that updateClassifier can reapply it to the buttons.
     */
    private boolean navigationEnabled = true;

    public SheetViewer(String host) {
        super(new BorderLayout());
        this.host = host;
        this.sheetManager = new GridSheetManager(this, host);

        // A layered pane has no layout manager, so this override stretches every default-layer
        // component, the sheet manager included, to the pane's full size; components in other
        // layers keep the bounds they were given.
        JLayeredPane layers = new JLayeredPane() {
            private static final long serialVersionUID = 1L;

            @Override
            public void doLayout() {
                for (Component c : getComponentsInLayer(DEFAULT_LAYER.intValue())) {
                    c.setBounds(0, 0, getWidth(), getHeight());
                }
            }
        };
        layers.add(sheetManager, JLayeredPane.DEFAULT_LAYER);
        // Only the two grid hosts register their layered pane; the index hosts do not.
        if ("designGrid".equals(host)) {
            SheetLayers.getInstance().register(FastCatProperties.SheetType.DESIGN_SHEET, layers);
        } else if ("shopGrid".equals(host)) {
            SheetLayers.getInstance().register(FastCatProperties.SheetType.SHOP_SHEET, layers);
        }

        JPanel navigation = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        // Up, left, down and right triangles, paired by position with the direction codes.
        String[] labels = {"\u25B2", "\u25C0", "\u25BC", "\u25B6"};
        int[] directions = {ABOVE, PREVIOUS, BELOW, NEXT};
        for (int i = 0; i < arrows.length; i++) {
            // Copied to a final local so each lambda captures its own button's code.
            final int direction = directions[i];
            arrows[i] = new JButton(labels[i]);
            // All buttons start disabled until setNavigationPanelEnabled looks at a loaded sheet.
            arrows[i].setEnabled(false);
            arrows[i].addActionListener(e -> {
                sheetManager.loadNextSelectedSheet(Integer.valueOf(direction));
            });
            navigation.add(arrows[i]);
        }
        behind.setToolTipText("The sheet behind (grid z + 1)");
        inFront.setToolTipText("The sheet in front (grid z - 1)");
        behind.setEnabled(false);
        inFront.setEnabled(false);
        // the move shows the neighbour's pre-loaded pane: while that is still loading, a press does nothing
        behind.addActionListener(e -> {
            if (sheetManager.getDepthNavigationAvailability(true)[0]) {
                // Disabled before the move so a second press cannot start another one; in this
                // class only setNavigationPanelEnabled turns it back on.
                behind.setEnabled(false);
                sheetManager.moveToBackSheet();
            }
        });
        inFront.addActionListener(e -> {
            if (sheetManager.getDepthNavigationAvailability(true)[1]) {
                inFront.setEnabled(false);
                sheetManager.moveToFwdSheet();
            }
        });
        navigation.add(behind);
        navigation.add(inFront);
        JPanel top = new JPanel(new BorderLayout());
        top.add(classifierLabel, BorderLayout.WEST);
        top.add(navigation, BorderLayout.EAST);

        JPanel sheet = new JPanel(new BorderLayout());
        sheet.add(top, BorderLayout.NORTH);
        sheet.add(layers, BorderLayout.CENTER);
        // Card names used by cards.show: sheet for the viewer, overview for the thumbnail grid.
        cardPanel.add(sheet, "sheet");
        cardPanel.add(new JScrollPane(overview), "overview");
        add(cardPanel, BorderLayout.CENTER);
    }

    /** The sheet view, or the overview when no sheet is loaded yet. */
    public void showSheet() {
        if (sheetManager.getCurrentSheet() == null) {
            showOverview();
        } else {
            cards.show(cardPanel, "sheet");
        }
    }

    /**
     * The overview: a thumbnail of each sheet of this host's drawing set at its grid place (x across, the highest
     * y on top; where several sheets share x and y, the lowest z). A thumbnail loads its sheet into this viewer.
     */
    public void showOverview() {
        overview.removeAll();
        // With no loaded project, or a null result, the list is empty and so is the overview.
        List<FtDrawingBean> sheets = ProjectFacade.isProjectLoaded()
                ? DrawingDAO.findDrawingsBySet(ProjectFacade.getSetIdForType(host)) : null;
        if (sheets == null) {
            sheets = new ArrayList<FtDrawingBean>();
        }
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (FtDrawingBean drawing : sheets) {
            minX = Math.min(minX, drawing.getGrid_x());
            maxX = Math.max(maxX, drawing.getGrid_x());
            minY = Math.min(minY, drawing.getGrid_y());
            maxY = Math.max(maxY, drawing.getGrid_y());
        }
        // With no sheets the bounds keep their start values and go unused, since the grid is built
        // only here.
        if (!sheets.isEmpty()) {
            int columns = maxX - minX + 1;
            FtDrawingBean[] cells = new FtDrawingBean[columns * (maxY - minY + 1)];
            for (FtDrawingBean drawing : sheets) {
                // Rows run from the highest y down and columns from the lowest x. With x from 2 to
                // 4 and y from 0 to 1 there are 3 columns and 6 cells. A sheet at (3, 1) lands in
                // cell 0 * 3 + 1 = 1, the top middle, and one at (2, 0) lands in cell 1 * 3 + 0 =
                // 3, the bottom left.
                int cell = (maxY - drawing.getGrid_y()) * columns + drawing.getGrid_x() - minX;
                // Where sheets share a cell the one with the smallest z stays; on equal z the
                // first one found stays.
                if (cells[cell] == null || drawing.getGrid_z() < cells[cell].getGrid_z()) {
                    cells[cell] = drawing;
                }
            }
            // The row count follows from the cell count; an empty cell gets a blank panel so later
            // thumbnails keep their grid place.
            overview.setLayout(new GridLayout(0, columns, 8, 8));
            for (FtDrawingBean drawing : cells) {
                overview.add(drawing == null ? new JPanel() : thumbnail(drawing));
            }
        }
        overview.revalidate();
        overview.repaint();
        cards.show(cardPanel, "overview");
    }

    private Component thumbnail(FtDrawingBean drawing) {
        // the download writes the thumbnail beside the first revision's image
        FtDrawingRevBean revision = drawing.getRevList() == null || drawing.getRevList().isEmpty() ? null
                : drawing.getRevList().get(0);
        BufferedImage image = null;
        if (revision != null && revision.getFullPath() != null) {
            try {
                File file = new File(drawing.buildThumbnailPath(revision.getFullPath()));
                // A missing file, a read error, or a format ImageIO cannot read (read then returns
                // null) all lead to the placeholder.
                image = file.isFile() ? ImageIO.read(file) : null;
            } catch (IOException e) {
                image = null;
            }
        }
        JPanel cell = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cell.add(image == null ? ThumbnailPanel.createPlaceholder(drawing.getDrawingNumber(), drawing.getId(), host)
                : ThumbnailPanel.createThumbnail(drawing.getDrawingNumber(), image, drawing.getId(), host));
        return cell;
    }

    public String getHost() {
        return host;
    }

    public SheetManager getSheetManager() {
        return sheetManager;
    }

    public String getSheetClassifier() {
        return sheetClassifier;
    }

    public void setSheetClassifier(String sheetClassifier) {
        this.sheetClassifier = sheetClassifier;
        // A single space rather than empty text keeps the label's height when there is no
        // classifier.
        classifierLabel.setText(sheetClassifier == null ? " " : sheetClassifier);
    }

    @Override
    public void updateClassifier(ArrayList<String> selectedLayerNames, String classifier, int classifierIndex) {
        // Switches to the sheet card whichever card was showing.
        cards.show(cardPanel, "sheet");
        // the sheet shows: the busy message of a pressed thumbnail ends
        FastCatController.getMainFrame().showBusyMessage(null, false);
        setSheetClassifier(classifier);
        // Reapplies the last flag so the buttons match the new sheet's neighbours.
        setNavigationPanelEnabled(navigationEnabled);
    }

    /** Turns the side-tab lists of this host on or off. */
    public void setPropertiesPanelEnabled(boolean enabled) {
        sheetManager.getSheetInfoPanels().setEnabled(enabled);
    }

    /** Turns the neighbour arrows on (where a neighbour exists) or off. */
    public void setNavigationPanelEnabled(boolean enabled) {
        navigationEnabled = enabled;
        // With navigation off or no sheet loaded, an all-false array disables every arrow.
        boolean[] available = enabled && sheetManager.getCurrentSheet() != null
                ? sheetManager.getNavigationAvailability() : new boolean[4];
        // availability order: above, below, previous, next
        arrows[0].setEnabled(available[0]);
        // The arrow order differs from the availability order, so arrows 1 and 2 swap entries:
        // previous reads index 2 and below reads index 1.
        arrows[1].setEnabled(available[2]);
        arrows[2].setEnabled(available[1]);
        arrows[3].setEnabled(available[3]);
        boolean[] depth = enabled && sheetManager.getCurrentSheet() != null
                ? sheetManager.getDepthNavigationAvailability(false) : new boolean[2];
        behind.setEnabled(depth[0]);
        inFront.setEnabled(depth[1]);
    }

    /** Shows or hides the classifier label. */
    public void setLabelsEnabled(boolean enabled) {
        // Hidden, not cleared, so the text set by setSheetClassifier comes back when the label is
        // shown again.
        classifierLabel.setVisible(enabled);
    }
}
