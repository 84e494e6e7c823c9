package com.seldazo.common.ui.widgets.markup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;

/**
 * One pen or highlighter stroke. The points are kept in the coordinates of the
 * original sheet image; the zoom only applies when the line is drawn or read back.
 */
public class Line {

    private static final Color SELECTED_COLOR = new Color(0, 120, 255, 90);

    private final ArrayList<Point> points = new ArrayList<Point>();
    private final Color color;
    private final int alpha;
    private final int width;
    private float zoom = 1f;
    private boolean selected;

    public Line(Color color, int alpha, int width) {
        this.color = color;
        this.alpha = alpha;
        this.width = width;
    }

    /** Adds a point given in original image coordinates. */
    public void addPoint(int x, int y) {
        points.add(new Point(x, y));
    }

    /** Adds a point given in display coordinates at the current zoom. */
    public void addDisplayPoint(Point p) {
        addPoint(Math.round(p.x / zoom), Math.round(p.y / zoom));
    }

    /** The points in display coordinates at the current zoom. */
    public Point[] getPoints() {
        Point[] result = new Point[points.size()];
        for (int i = 0; i < result.length; i++) {
            Point p = points.get(i);
            result[i] = new Point(Math.round(p.x * zoom), Math.round(p.y * zoom));
        }
        return result;
    }

    /** The points in original image coordinates. */
    public ArrayList<Point> getImagePoints() {
        return points;
    }

    public int getPointCount() {
        return points.size();
    }

    public Color getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getWidth() {
        return width;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void draw(Graphics2D g) {
        if (points.isEmpty()) {
            return;
        }
        Point[] p = getPoints();
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float w = Math.max(1f, width * zoom);
        if (selected) {
            g.setColor(SELECTED_COLOR);
            g.setStroke(new BasicStroke(w + 6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            drawPath(g, p);
        }
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
        g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        drawPath(g, p);
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }

    private void drawPath(Graphics2D g, Point[] p) {
        if (p.length == 1) {
            g.drawLine(p[0].x, p[0].y, p[0].x, p[0].y);
            return;
        }
        int[] xs = new int[p.length];
        int[] ys = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            xs[i] = p[i].x;
            ys[i] = p[i].y;
        }
        g.drawPolyline(xs, ys, p.length);
    }
}
