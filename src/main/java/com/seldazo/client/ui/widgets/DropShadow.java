/*
 * Makes a soft shadow from an image's shape. The image is drawn into a canvas grown by size on
 * every side, its drawn pixels are recoloured at the given opacity, and the result is box-blurred.
 */
package com.seldazo.client.ui.widgets;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * A soft shadow effect: {@link #createShadow(BufferedImage)} gives the blurred, tinted silhouette of
 * an image, <code>size</code> pixels larger on every side, to paint under it.
 */
public class DropShadow {

    private final int size;
    private final float opacity;
    private final Color color;

    public DropShadow(int size, float opacity, Color color) {
        this.size = size;
        this.opacity = opacity;
        this.color = color;
    }

    public BufferedImage createShadow(BufferedImage image) {
        int w = image.getWidth() + size * 2;
        int h = image.getHeight() + size * 2;
        BufferedImage silhouette = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = silhouette.createGraphics();
        g.drawImage(image, size, size, null);
        // SRC_IN keeps the alpha of what was drawn and replaces only its colour, so fillRect tints
        // just the image's shape and leaves the margin transparent.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, opacity));
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();

        // This is a square averaging kernel with sides of 2*size+1. With size 3 it is 7 by 7 and
        // each weight is 1/49, so the blur spreads exactly as far as the added margin.
        int k = size * 2 + 1;
        float[] weights = new float[k * k];
        java.util.Arrays.fill(weights, 1f / (k * k));
        return new ConvolveOp(new Kernel(k, k, weights), ConvolveOp.EDGE_NO_OP, null).filter(silhouette, null);
    }
}
