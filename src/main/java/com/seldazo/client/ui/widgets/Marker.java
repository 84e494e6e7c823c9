package com.seldazo.client.ui.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import com.seldazo.common.beans.persist.FtFastLinkBean;

/**
 * The pin of a FastLink drawn on a sheet: a coloured pin at a point of the sheet (image pixels), with an
 * info box holding its title when open. Drawn at the view's zoom.
 * Colours are the FastLink pin colours, by index (FtFastLinkRevBean.PIN_*: 0..15, 16 the snapshot pin).
 */
public class Marker {

    private static final Color[] PIN_COLORS = {
        new Color(0, 176, 0),     // green
        new Color(0, 64, 255),    // blue
        new Color(224, 0, 0),     // red
        new Color(255, 128, 160), // rose
        new Color(255, 224, 0),   // yellow
        new Color(128, 80, 32),   // brown
        new Color(0, 100, 0),     // dark green
        new Color(80, 80, 80),    // dark gray
        new Color(128, 0, 0),     // dark red
        new Color(120, 190, 255), // light blue
        new Color(200, 160, 255), // light purple
        new Color(128, 128, 0),   // olive
        new Color(255, 140, 0),   // orange
        new Color(255, 0, 200),   // pink
        new Color(150, 170, 230), // pale blue
        new Color(128, 0, 160),   // purple
        new Color(0, 160, 160)    // snapshot pin
    };
    private static final int PIN_SIZE = 14;
    private static final Font INFO_FONT = new Font("Arial", Font.BOLD, 12);

    private final int x;
    private final int y;
    private final int pinColor;
    private final String title;
    private Integer colorOverride;
    private float zoom = 1f;
    private boolean infoBoxOpen;
    private Rectangle bounds = new Rectangle();
    /** The FastLink the pin stands for, or null for a pin being placed. */
    private FtFastLinkBean fastLink;

    /**
     * @param x        position on the sheet, in image pixels
     * @param y        position on the sheet, in image pixels
     * @param pinColor the FastLink's pin colour index
     * @param title    the FastLink's title, shown in the info box
     */
    public Marker(int x, int y, int pinColor, String title) {
        this.x = x;
        this.y = y;
        this.pinColor = pinColor;
        this.title = title;
    }

    public FtFastLinkBean getFastLink() {
        return fastLink;
    }

    public void setFastLink(FtFastLinkBean fastLink) {
        this.fastLink = fastLink;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Draws the pin in another pin colour (the colour chosen for new FastLinks), or in its own colour
     * again when given null.
     */
    public void setColor(Integer pinColor) {
        this.colorOverride = pinColor;
    }

    public void setInfoBoxOpen(boolean open) {
        this.infoBoxOpen = open;
    }

    public boolean isInfoBoxOpen() {
        return infoBoxOpen;
    }

    /**
     * @return the area of the pin on the view, as last drawn.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /** The colour a pin is drawn in, by its pin colour index (FtFastLinkRevBean.PIN_*). */
    public static Color pinColor(int pin) {
        return PIN_COLORS[Math.abs(pin) % PIN_COLORS.length];
    }

    public void draw(Graphics2D g) {
        Color color = pinColor(colorOverride != null ? colorOverride.intValue() : pinColor);
        // the ribbon's FastLink opacity toggle: off draws the pins see-through, so the sheet shows under them
        if ("false".equals(System.getProperty("SYSTEM.opaque.level"))) {
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 90);
        }
        int cx = Math.round(x * zoom);
        int cy = Math.round(y * zoom);
        bounds = new Rectangle(cx - PIN_SIZE / 2, cy - PIN_SIZE * 2, PIN_SIZE, PIN_SIZE * 2);

        Object antialias = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(2f));
        g.setColor(Color.DARK_GRAY);
        g.drawLine(cx, cy, cx, cy - PIN_SIZE);
        g.setColor(color);
        g.fillOval(cx - PIN_SIZE / 2, cy - PIN_SIZE * 2, PIN_SIZE, PIN_SIZE);
        g.setColor(Color.BLACK);
        g.drawOval(cx - PIN_SIZE / 2, cy - PIN_SIZE * 2, PIN_SIZE, PIN_SIZE);

        if (infoBoxOpen && title != null) {
            g.setFont(INFO_FONT);
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth(title) + 10;
            int h = fm.getHeight() + 6;
            int bx = cx + PIN_SIZE / 2 + 2;
            int by = cy - PIN_SIZE * 2;
            g.setColor(new Color(255, 255, 225));
            g.fillRect(bx, by, w, h);
            g.setColor(Color.BLACK);
            g.drawRect(bx, by, w, h);
            g.drawString(title, bx + 5, by + 3 + fm.getAscent());
            bounds = bounds.union(new Rectangle(bx, by, w, h));
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }
}
