// Stand-in for JAI codec com.sun.media.jai.codec.ImageCodec: encoders from the JDK's ImageIO writers.
package com.sun.media.jai.codec;

import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Finds an encoder by format name ("jpeg", ...).
 */
public final class ImageCodec {

    private ImageCodec() {
    }

    /**
     * An encoder writing the named format to the stream, or null when the JDK has no writer for it.
     */
    public static ImageEncoder createImageEncoder(String name, OutputStream output, JPEGEncodeParam param) {
        // This stub accepts only a JPEGEncodeParam, while JAI takes any ImageEncodeParam.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
        if (!writers.hasNext()) {
            return null;
        }
        return new ImageEncoder(writers.next(), output, param);
    }
}
