package com.seldazo.common.ui.graphics.overlay;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A spotlight: an ellipse left undimmed when the rest of a view is dimmed.
 */
public class Overlay {

    private final Ellipse2D.Double shape;

    /** x, y is the centre. */
    public Overlay(int x, int y, int radiusX, int radiusY) {
        shape = new Ellipse2D.Double(x - radiusX, y - radiusY, 2.0 * radiusX, 2.0 * radiusY);
    }

    /** The number of pixels the spotlight uncovers. */
    public double getWeight() {
        return Math.PI * (shape.width / 2) * (shape.height / 2);
    }

    public Shape getShape() {
        return shape;
    }
}
