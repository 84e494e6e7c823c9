/*
 * Paints a frozen, cropped picture of another component. The target is rendered once into an
 * off-screen image, at its current size or else its preferred size. Each paint then copies only
 * the top rows of that image, up to the mask height. Changes to the target after the first paint
 * stay hidden until setTarget is called again.
 */
package com.seldazo.client.ui.widgets.keyboard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows the top part of a target component, {@link #setMaskHeight(int)} pixels high, for the slide-in
 * and slide-out animation of the on-screen keyboard.
 */
public class SlideMask extends JComponent {

    private JComponent target;
    /**
     * Cached rendering of the target. It stays null until the first paint that has a usable size.
     */
    private BufferedImage snapshot;
    private int maskHeight;

    public void setTarget(JComponent target) {
        this.target = target;
        // Drops the old image so the next paint renders the new target.
        this.snapshot = null;
        setPreferredSize(target.getPreferredSize());
    }

    public void setMaskHeight(int maskHeight) {
        // Only stores the value; the new height shows at the next paint.
        this.maskHeight = maskHeight;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (target == null) {
            return;
        }
        if (snapshot == null) {
            // An unshown target may still have width 0, so its preferred size is used instead.
            Dimension size = target.getSize().width > 0 ? target.getSize() : target.getPreferredSize();
            if (size.width <= 0 || size.height <= 0) {
                return;
            }
            // Sizing and laying out the target lets it paint correctly even when it sits in no
            // visible container.
            target.setSize(size);
            target.doLayout();
            snapshot = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D sg = snapshot.createGraphics();
            target.paint(sg);
            sg.dispose();
        }
        // Clamps the mask to the image: a mask of 500 on a 300-high image draws 300 rows, and a
        // mask of 0 draws nothing.
        int h = Math.min(maskHeight, snapshot.getHeight());
        if (h > 0) {
            // Source and destination rectangles match, so rows 0 to h-1 are copied unscaled; a
            // mask of 120 shows the top 120 rows.
            g.drawImage(snapshot, 0, 0, snapshot.getWidth(), h, 0, 0, snapshot.getWidth(), h, null);
        }
    }
}
