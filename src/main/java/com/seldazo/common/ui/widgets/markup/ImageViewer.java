package com.seldazo.common.ui.widgets.markup;

import java.awt.Point;
import java.util.ArrayList;

import com.seldazo.client.ui.widgets.Marker;

/**
 * The sheet canvas as the markup tools see it.
 */
public interface ImageViewer {

    void setSavedLines(String linesString);

    void refresh();

    void clearAll();

    String getLinesAsString();

    float getCumulativeZoom();

    String getHost();

    ArrayList<Marker> getMarkers();

    /** The top-left corner of the visible part of the canvas. */
    Point getViewPosition();

    void repaint();
}
