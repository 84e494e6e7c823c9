package com.seldazo.common.ui.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Screen geometry helpers.
 */
public class ScreenUtils {

    /**
     * @return the usable size of the main screen (without task bars).
     */
    public static Dimension getScreenSize() {
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        return new Dimension(bounds.width, bounds.height);
    }
}
