package com.seldazo.client.ui.viewer.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import com.seldazo.client.grid.GridSheetManager;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.client.launch.FastCatProperties;
import com.seldazo.client.ui.SheetLayers;
import com.seldazo.client.ui.nav.classifier.ClassifierHost;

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
    private final JButton[] arrows = new JButton[4];
    private String sheetClassifier;
    private boolean navigationEnabled = true;

    public SheetViewer(String host) {
        super(new BorderLayout());
        this.host = host;
        this.sheetManager = new GridSheetManager(this, host);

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
        if ("designGrid".equals(host)) {
            SheetLayers.getInstance().register(FastCatProperties.SheetType.DESIGN_SHEET, layers);
        } else if ("shopGrid".equals(host)) {
            SheetLayers.getInstance().register(FastCatProperties.SheetType.SHOP_SHEET, layers);
        }

        JPanel navigation = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        String[] labels = {"\u25B2", "\u25C0", "\u25BC", "\u25B6"};
        int[] directions = {ABOVE, PREVIOUS, BELOW, NEXT};
        for (int i = 0; i < arrows.length; i++) {
            final int direction = directions[i];
            arrows[i] = new JButton(labels[i]);
            arrows[i].setEnabled(false);
            arrows[i].addActionListener(e -> {
                sheetManager.loadNextSelectedSheet(Integer.valueOf(direction));
            });
            navigation.add(arrows[i]);
        }
        JPanel top = new JPanel(new BorderLayout());
        top.add(classifierLabel, BorderLayout.WEST);
        top.add(navigation, BorderLayout.EAST);

        add(top, BorderLayout.NORTH);
        add(layers, BorderLayout.CENTER);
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
        classifierLabel.setText(sheetClassifier == null ? " " : sheetClassifier);
    }

    @Override
    public void updateClassifier(ArrayList<String> selectedLayerNames, String classifier, int classifierIndex) {
        setSheetClassifier(classifier);
        setNavigationPanelEnabled(navigationEnabled);
    }

    /** Turns the side-tab lists of this host on or off. */
    public void setPropertiesPanelEnabled(boolean enabled) {
        sheetManager.getSheetInfoPanels().setEnabled(enabled);
    }

    /** Turns the neighbour arrows on (where a neighbour exists) or off. */
    public void setNavigationPanelEnabled(boolean enabled) {
        navigationEnabled = enabled;
        boolean[] available = enabled && sheetManager.getCurrentSheet() != null
                ? sheetManager.getNavigationAvailability() : new boolean[4];
        // availability order: above, below, previous, next
        arrows[0].setEnabled(available[0]);
        arrows[1].setEnabled(available[2]);
        arrows[2].setEnabled(available[1]);
        arrows[3].setEnabled(available[3]);
    }

    /** Shows or hides the classifier label. */
    public void setLabelsEnabled(boolean enabled) {
        classifierLabel.setVisible(enabled);
    }
}
