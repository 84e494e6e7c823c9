package com.seldazo.common.ui.graphics;

/**
 * A bounding box grown point by point; -1 marks an edge not set yet.
 */
public class Bounds {

    public int minX = -1;
    public int maxX = -1;
    public int minY = -1;
    public int maxY = -1;
}
