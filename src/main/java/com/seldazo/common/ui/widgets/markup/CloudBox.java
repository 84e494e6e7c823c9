/*
 * Keeps a cloud's rectangle in image coordinates together with its colour, alpha, stroke width and
 * optional title, and maps it to display coordinates through zoom. The scalloped path is cached in
 * outline. setBounds and a real zoom change null it, and draw rebuilds it through update on the
 * next paint. toString hands the cloud to LineEncoder for storage, and VectorParser.toCloudBox
 * builds it back.
 */
package com.seldazo.common.ui.widgets.markup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

import com.seldazo.common.ui.widgets.canvas.LineEncoder;

/**
 * A revision cloud: a scalloped outline around a rectangle of the sheet with a
 * text message. The rectangle is kept in original image coordinates.
 */
public class CloudBox {

    /**
     * This is the nominal scallop diameter in display pixels. It also sets the inset of the title
     * text.
     */
    private static final int ARC_SIZE = 24;

    private final Rectangle bounds;
    private final Color color;
    private final int alpha;
    private final int width;
    private String title;
    private float zoom = 1f;
    private GeneralPath outline;

    public CloudBox(Rectangle bounds, Color color, int alpha, int width) {
        // The cloud keeps its own copy, and getBounds returns a copy as well. The only way to move
        // the cloud is setBounds, which also drops the cached outline.
        this.bounds = new Rectangle(bounds);
        this.color = color;
        this.alpha = alpha;
        this.width = width;
    }

    /** The rectangle in original image coordinates. */
    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public void setBounds(Rectangle r) {
        bounds.setBounds(r);
        outline = null;
    }

    /** The rectangle in display coordinates at the current zoom. */
    public Rectangle getDisplayBounds() {
        // For example, bounds (100,50,200,80) at zoom 1.5 give (150,75,300,120).
        return new Rectangle(Math.round(bounds.x * zoom), Math.round(bounds.y * zoom),
                Math.round(bounds.width * zoom), Math.round(bounds.height * zoom));
    }

    public boolean containsDisplayPoint(Point p) {
        return getDisplayBounds().contains(p);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        // Only a real change drops the cache. DrawManager.paint calls setZoom on every paint, and
        // the path is rebuilt only when the zoom has actually changed.
        if (zoom != this.zoom) {
            this.zoom = zoom;
            outline = null;
        }
    }

    /** Rebuilds the scalloped outline for the current bounds and zoom. */
    public void update() {
        Rectangle r = getDisplayBounds();
        GeneralPath path = new GeneralPath();
        // The edges run clockwise from the top-left corner: top to the right, right side down,
        // bottom to the left, left side up. The side index picks both the direction and the arc
        // angles.
        addEdge(path, r.x, r.y, r.x + r.width, r.y, 0);
        addEdge(path, r.x + r.width, r.y, r.x + r.width, r.y + r.height, 1);
        addEdge(path, r.x + r.width, r.y + r.height, r.x, r.y + r.height, 2);
        addEdge(path, r.x, r.y + r.height, r.x, r.y, 3);
        outline = path;
    }

    /** Adds half-circle scallops along one edge, bulging outwards. */
    private void addEdge(GeneralPath path, int x1, int y1, int x2, int y2, int side) {
        // The edges are axis-aligned, so the larger of the two differences is the edge length.
        int length = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // The step makes a whole number of scallops fill the edge exactly. A length of 300 gives
        // 12 arcs of 25, and a length of 10 gives 1 arc of 10.
        int count = Math.max(1, length / ARC_SIZE);
        double step = (double) length / count;
        for (int i = 0; i < count; i++) {
            double cx;
            double cy;
            // Scallop centres sit half a step in from each end, at 0.5, 1.5 and so on times the
            // step.
            double t = (i + 0.5) * step;
            switch (side) {
            case 0: cx = x1 + t; cy = y1; break;
            case 1: cx = x1; cy = y1 + t; break;
            case 2: cx = x1 - t; cy = y1; break;
            default: cx = x1; cy = y1 - t; break;
            }
            // The start angles are 180, 90, 0 and -90. Sweeping -180 from each of them bulges the
            // half circle away from the rectangle; on the top edge, for example, it runs from the
            // left point through the top to the right point.
            double start = 180 - side * 90;
            // With connect set to false, each scallop is a separate subpath, with no joining
            // segments between arcs.
            path.append(new Arc2D.Double(cx - step / 2, cy - step / 2, step, step, start, -180, Arc2D.OPEN), false);
        }
    }

    public void draw(Graphics2D g) {
        if (outline == null) {
            update();
        }
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The alpha field replaces whatever alpha the stored colour has.
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
        // The stroke width scales with zoom but never drops below one pixel.
        g.setStroke(new BasicStroke(Math.max(1f, width * zoom), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(outline);
        if (title != null && title.trim().length() > 0) {
            Rectangle r = getDisplayBounds();
            // The font is 14 scaled by zoom, with a floor of 10. At zoom 0.5 it is 10, not 7.
            g.setFont(new Font("Arial", Font.BOLD, Math.max(10, Math.round(14 * zoom))));
            FontMetrics fm = g.getFontMetrics();
            // The text starts below the top scallops, inset by half an arc.
            int y = r.y + Math.round(ARC_SIZE * zoom / 2) + fm.getAscent();
            for (String text : title.split("\n")) {
                // Title lines whose baseline falls below the rectangle are not drawn.
                if (y > r.y + r.height) {
                    break;
                }
                g.drawString(text, r.x + Math.round(ARC_SIZE * zoom / 2) + 2, y);
                y += fm.getHeight();
            }
        }
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }

    /** The vector encoding stored with the markup revision. */
    @Override
    public String toString() {
        // This string is the stored form, not a debugging description.
        return LineEncoder.encode(this);
    }
}
