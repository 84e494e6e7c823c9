/*
 * Paints the word ARCHIVED in large, 25% opaque red letters tilted upward across a drawing. It
 * then restores the graphics' composite, transform, font and colour, so later painting on the same
 * Graphics2D is unaffected.
 */
package com.seldazo.common.ui.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * The "ARCHIVED" stamp painted across superseded drawings.
 */
public class Watermark {

    private static final String TEXT = "ARCHIVED";

    /** Draws the stamp diagonally, sized to the given drawing width. */
    public static void draw(Graphics2D g, int width) {
        Composite oldComposite = g.getComposite();
        AffineTransform oldTransform = g.getTransform();
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();

        // Font size is an eighth of the width, with a floor of 24: width 800 gives 100, and width
        // 100 gives 24.
        int size = Math.max(24, width / 8);
        g.setFont(new Font("Arial", Font.BOLD, size));
        g.setColor(Color.RED);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
        int textWidth = g.getFontMetrics().stringWidth(TEXT);
        // The text is centred horizontally, a third of the width down; rotating by -PI/6 tilts it
        // 30 degrees so it rises to the right.
        g.translate(width / 2, width / 3);
        g.rotate(-Math.PI / 6);
        g.drawString(TEXT, -textWidth / 2, size / 3);

        g.setTransform(oldTransform);
        g.setComposite(oldComposite);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }
}
