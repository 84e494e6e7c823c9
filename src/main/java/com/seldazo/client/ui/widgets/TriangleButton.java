package com.seldazo.client.ui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * Draws button in shape of a triangle.
 */
public class TriangleButton extends JButton implements MouseListener {

    // used for drawing surface depressed or not
    protected boolean pressed = false;

    public TriangleButton() {
        super();

        addMouseListener(this);

        getInsets(new Insets(0, 0, 0, 0));

        // The border is not painted, so the triangle and its shadows are the only visible surface.
        setBorderPainted(false);
    }

    /**
     * Size of the caption plus padding scaled by the font size.
     */
    public Dimension getPreferredSize() {
        // work out how big area needs to be to display the caption
        final String caption = this.getText();

        FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
        int captionWidth = fontMetrics.stringWidth(caption);
        float fontSize = this.getFont().getSize2D();
        // With a 12 point font, snapIncrement is 20, which adds 28 pixels to the width and 6 to
        // the height.
        float snapIncrement = fontSize * (100.0f / 60);
        int iconWidth = (int) (snapIncrement * 1.4f);

        int w = captionWidth + iconWidth;

        int captionHeight = fontMetrics.getHeight();
        int iconHeight = (int) (snapIncrement * 0.3f);

        int h = captionHeight + iconHeight;

        return new Dimension(w, h);
    }

    /**
     * Does real work of drawing button.
     */
    public void paintComponent(Graphics g) {
        // super.paintComponent is not called, so the look-and-feel button face is never painted,
        // only the triangle.
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // degree of indentation depends on size of font
        float fontSize = this.getFont().getSize2D();
        float snapIncrement = fontSize * (100.0f / 60);

        // region of button face
        int w = this.getWidth();
        int h = this.getHeight();

        Color buttonColor = getForeground();
        String buttonText = this.getText();

        paintButton(buttonColor, w, h, buttonText, snapIncrement, g2d);
    }

    /**
     * Paints shadow and face; the face moves down while the button is pressed.
     */
    protected void paintButton(Color buttonColor,
                               int w,
                               int h,
                               String buttonText,
                               float snapIncrement,
                               Graphics2D g2d) {

        int pixX = 0;
        int buttonWidth = w - (pixX * 2) - 1;
        // Leaves snapIncrement * 0.1 pixels free at the bottom. With a 12 point font and height
        // 30, the button height is 30 - 2 - 1 = 27.
        int buttonHeight = h - (int) (snapIncrement * 0.1f) - 1;

        // horizontal inset
        g2d.translate(pixX, 0);

        // shadow
        paintShadow(buttonWidth, buttonHeight, snapIncrement, g2d);

        // move face when button pressed
        if (pressed) g2d.translate(0.0, 0.04f * snapIncrement);

        // face
        paintFace(buttonWidth, buttonHeight, snapIncrement, buttonColor, g2d);

        // move again when pressed
        if (pressed) g2d.translate(0.0, 0.04f * snapIncrement);

        g2d.translate(-pixX, 0);
    }

    /**
     * Draws two translucent shadow triangles shifted left and right of the face.
     */
    protected void paintShadow(int buttonWidth, int buttonHeight, float snapIncrement, Graphics2D g2d) {
        // 20% black
        Color shadowRight = new Color(0, 0, 0, 50);
        int triangleHeight = buttonHeight;

        int shift = 5;

        {
            // Points down: the base runs along the top edge from width / 4 to about 3 * width / 4,
            // and the apex is at (width / 2, height - 3). Division happens before multiplying, so
            // width 99 gives 72, not 74.
            int[] xpoints = {buttonWidth / 4 + shift, buttonWidth / 2 + shift, buttonWidth / 4 * 3 + shift};
            int[] ypoints = {0, triangleHeight - 3, 0};

            g2d.setColor(shadowRight);
            Polygon polygon = new Polygon(xpoints, ypoints, 3);
            g2d.fillPolygon(polygon);
        }

        // 20% black
        Color shadowLeft = new Color(0, 0, 0, 50);

        {
            // The mirror shadow, 5 pixels left. With width 100 the two shadow bases span 30..80
            // and 20..70 around the face's 25..75.
            int[] xpoints = {buttonWidth / 4 - shift, buttonWidth / 2 - shift, buttonWidth / 4 * 3 - shift};
            int[] ypoints = {0, triangleHeight - 3, 0};

            g2d.setColor(shadowLeft);
            Polygon polygon = new Polygon(xpoints, ypoints, 3);
            g2d.fillPolygon(polygon);
        }
    }

    /**
     * Solid surface of button, a vertical gradient from a darker to a brighter shade of the button colour.
     */
    protected void paintFace(int buttonWidth, int buttonHeight, float snapIncrement, Color buttonColor, Graphics2D g2d) {
        Color buttonColorLite = buttonColor.brighter();
        Color buttonColorDark = buttonColor.darker();

        // region of button face
        int w = buttonWidth;
        int h = buttonHeight;
        int triangleHeight = buttonHeight;

        {
            // The gradient runs dark at the top edge to bright at y = h, and the apex at h - 3 is
            // almost fully bright.
            Paint paint = new GradientPaint(new Point(0, 0),
                    buttonColorDark,
                    new Point(0, h),
                    buttonColorLite);

            g2d.setPaint(paint);

            int shift = 0;

            int[] xpoints = {w / 4 + shift, w / 2 + shift, w / 4 * 3 + shift};
            int[] ypoints = {0, triangleHeight - 3, 0};

            Polygon polygon = new Polygon(xpoints, ypoints, 3);
            g2d.fillPolygon(polygon);
        }
    }

    // implement the mouse listener interface to track the pressed state
    public void mouseExited(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseClicked(final MouseEvent e) {
    }

    /**
     * The flag is driven by this listener, not the button model, so a press anywhere in the
     * rectangular bounds counts, even outside the triangle.
     */
    public void mouseReleased(final MouseEvent e) {
        // un-press button
        pressed = false;
    }

    public void mousePressed(final MouseEvent e) {
        pressed = true;
    }
}
