package com.seldazo.client.ui.widgets.imageview;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A zoomable view of one sheet image.
 */
public interface SheetView {

    void loadImage();

    /** Scales the view: factor relative to the present zoom, or absolute when immediate is set. */
    void setCumulativeZoom(float factor, int x, int y, boolean immediate);

    float getCumulativeZoom();

    void onViewportChanged(Point position, Dimension viewSize, Dimension extentSize);

    void unload();
}
