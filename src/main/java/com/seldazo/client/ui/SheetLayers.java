package com.seldazo.client.ui;

import java.awt.Component;
import java.util.EnumMap;

import javax.swing.JLayeredPane;

import com.seldazo.client.launch.FastCatProperties;

/**
 * The layered panes of the design and shop sheet viewers: the sheet on the
 * default layer, icons and overlays on the layers above it.
 */
public class SheetLayers {

    private static SheetLayers instance;

    private final EnumMap<FastCatProperties.SheetType, JLayeredPane> panes =
            new EnumMap<FastCatProperties.SheetType, JLayeredPane>(FastCatProperties.SheetType.class);

    public static synchronized SheetLayers getInstance() {
        if (instance == null) {
            instance = new SheetLayers();
        }
        return instance;
    }

    /** Called by a viewer for the pane that holds its sheet. */
    public void register(FastCatProperties.SheetType type, JLayeredPane pane) {
        panes.put(type, pane);
    }

    /** Brings the sheet to the front of its pane's default layer and redraws it. */
    public void showSheet(FastCatProperties.SheetType type) {
        JLayeredPane pane = panes.get(type);
        if (pane == null) {
            return;
        }
        for (Component c : pane.getComponentsInLayer(JLayeredPane.DEFAULT_LAYER.intValue())) {
            pane.moveToFront(c);
            c.setVisible(true);
        }
        pane.revalidate();
        pane.repaint();
    }

    public void addToLayer(FastCatProperties.SheetType type, Component component, int layer) {
        JLayeredPane pane = panes.get(type);
        if (pane != null) {
            pane.add(component, Integer.valueOf(layer));
            pane.repaint();
        }
    }

    /** Removes everything on a layer. */
    public void removeFromLayer(FastCatProperties.SheetType type, Integer layer) {
        JLayeredPane pane = panes.get(type);
        if (pane != null) {
            for (Component c : pane.getComponentsInLayer(layer.intValue())) {
                pane.remove(c);
            }
            pane.repaint();
        }
    }
}
