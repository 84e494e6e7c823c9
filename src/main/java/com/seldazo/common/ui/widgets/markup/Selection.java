package com.seldazo.common.ui.widgets.markup;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * The press-and-drag gesture in progress on a sheet view, in display coordinates.
 */
public class Selection {

    private Point start;
    private Point end;

    public void begin(Point p) {
        start = new Point(p);
        end = new Point(p);
    }

    public void update(Point p) {
        if (start != null) {
            end = new Point(p);
        }
    }

    public void clear() {
        start = null;
        end = null;
    }

    public boolean isActive() {
        return start != null;
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

    /** The normalised rectangle spanned by the gesture. */
    public Rectangle getRectangle() {
        if (start == null) {
            return null;
        }
        return new Rectangle(Math.min(start.x, end.x), Math.min(start.y, end.y),
                Math.abs(end.x - start.x), Math.abs(end.y - start.y));
    }
}
