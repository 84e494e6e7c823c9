// Stand-in for JAI codec com.sun.media.jai.codec.JPEGEncodeParam (JPEG quality for the ImageIO writer).
package com.sun.media.jai.codec;

/**
 * The quality (0 to 1) of a JPEG encoding.
 */
public class JPEGEncodeParam {

    private float quality = 0.75f;

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }
}
