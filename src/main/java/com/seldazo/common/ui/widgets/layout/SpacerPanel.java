package com.seldazo.common.ui.widgets.layout;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Empty gap of a fixed size between components: <code>size</code> pixels wide when horizontal,
 * <code>size</code> pixels high otherwise.
 */
public class SpacerPanel extends JPanel {

    public SpacerPanel(int size, boolean horizontal) {
        Dimension dimension = horizontal ? new Dimension(size, 1) : new Dimension(1, size);
        setPreferredSize(dimension);
        setMinimumSize(dimension);
    }
}
