// Stand-in for JAI codec com.sun.media.jai.codec.ImageEncoder: writes through an ImageIO writer.
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

/**
 * Encodes an image to the stream it was made for, with the JPEG quality of its parameters.
 */
public class ImageEncoder {

    private final ImageWriter writer;
    private final OutputStream output;
    private final JPEGEncodeParam param;

    ImageEncoder(ImageWriter writer, OutputStream output, JPEGEncodeParam param) {
        this.writer = writer;
        this.output = output;
        this.param = param;
    }

    public void encode(RenderedImage image) throws IOException {
        // Only a PlanarImage or a BufferedImage gets past this cast in the stub, whereas JAI
        // encoders take any RenderedImage.
        BufferedImage buffered = image instanceof PlanarImage ? ((PlanarImage) image).getAsBufferedImage()
                : (BufferedImage) image;
        if (buffered.getColorModel().hasAlpha()) {
            // JPEG has no alpha: flatten onto white
            BufferedImage rgb = new BufferedImage(buffered.getWidth(), buffered.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
            g.drawImage(buffered, 0, 0, null);
            g.dispose();
            buffered = rgb;
        }
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        if (param != null && writeParam.canWriteCompressed()) {
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(param.getQuality());
        }
        ImageOutputStream stream = ImageIO.createImageOutputStream(output);
        try {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(buffered, null, null), writeParam);
        } finally {
            stream.flush();
            writer.dispose();
        }
    }
}
