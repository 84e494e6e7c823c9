package com.seldazo.common.ui.widgets.panes;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Builds the split panes of the views.
 */
public class SplitPaneFactory {

    /**
     * @param dividerRatio the share of the first component (0..1), kept when the pane is resized
     */
    public static JSplitPane createSplitPane(int orientation, Component first, Component second,
            final double dividerRatio) {
        final JSplitPane pane = new JSplitPane(orientation, first, second);
        pane.setResizeWeight(dividerRatio);
        pane.setDividerSize(6);
        pane.setBorder(null);
        pane.addComponentListener(new java.awt.event.ComponentAdapter() {
            private boolean placed;

            @Override
            public void componentResized(java.awt.event.ComponentEvent e) {
                if (!placed && pane.getWidth() > 0 && pane.getHeight() > 0) {
                    placed = true;
                    pane.setDividerLocation(dividerRatio);
                }
            }
        });
        return pane;
    }
}
