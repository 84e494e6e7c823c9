// Stand-in for JAI javax.media.jai.RenderedOp: the "fileload", "scale", "crop" and subsample operations done with ImageIO and Java2D.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The result of an operation. A loaded file is held decoded; a scaled or cropped image holds only
 * its source and renders the pixels asked for (see {@link PlanarImage}). Scaling down averages the
 * source by halving it step by step before the last bilinear step, so thin lines turn grey instead
 * of vanishing.
 */
public class RenderedOp extends PlanarImage {

    private final BufferedImage image;
    private final PlanarImage source;
    private final double scaleX;
    private final double scaleY;
    private final Rectangle crop;
    private final ColorModel colorModel;
    private final int width;
    private final int height;

    private RenderedOp(BufferedImage image, PlanarImage source, double scaleX, double scaleY, Rectangle crop,
            ColorModel colorModel, int width, int height) {
        this.image = image;
        this.source = source;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.crop = crop;
        this.colorModel = colorModel;
        this.width = width;
        this.height = height;
    }

    static RenderedOp load(String fileName) {
        try {
            BufferedImage image = ImageIO.read(new File(fileName));
            if (image == null) {
                throw new IllegalArgumentException("No image reader for " + fileName);
            }
            return wrap(image);
        } catch (IOException e) {
            throw new RuntimeException("Unable to load " + fileName, e);
        }
    }

    static RenderedOp wrap(BufferedImage image) {
        return new RenderedOp(image, null, 1, 1, null, image.getColorModel(), image.getWidth(), image.getHeight());
    }

    /**
     * The source scaled by (scaleX, scaleY); in grey when asked or when the source is bilevel.
     */
    static RenderedOp scale(RenderedImage src, double scaleX, double scaleY, boolean toGray) {
        PlanarImage source = planar(src);
        ColorModel cm = source.getColorModel();
        int type;
        if (toGray || cm.getNumColorComponents() == 1
                || (cm instanceof IndexColorModel && ((IndexColorModel) cm).getMapSize() == 2)) {
            type = BufferedImage.TYPE_BYTE_GRAY;
        } else {
            type = cm.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        }
        int w = Math.max(1, (int) Math.round(source.getWidth() * scaleX));
        int h = Math.max(1, (int) Math.round(source.getHeight() * scaleY));
        return new RenderedOp(null, source, scaleX, scaleY, null, new BufferedImage(1, 1, type).getColorModel(), w, h);
    }

    static RenderedOp crop(RenderedImage src, Rectangle bounds) {
        PlanarImage source = planar(src);
        return new RenderedOp(null, source, 1, 1, bounds, source.getColorModel(), bounds.width, bounds.height);
    }

    private static PlanarImage planar(RenderedImage image) {
        return image instanceof PlanarImage ? (PlanarImage) image : wrap((BufferedImage) image);
    }

    public PlanarImage getRendering() {
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public java.awt.image.SampleModel getSampleModel() {
        return image != null ? image.getSampleModel() : super.getSampleModel();
    }

    public void dispose() {
        super.dispose();
        if (image != null) {
            image.flush();
        }
    }

    protected BufferedImage render(Rectangle region) {
        if (image != null) {
            return image.getSubimage(region.x, region.y, region.width, region.height);
        }
        if (crop != null) {
            // a copy: a cropped snapshot must not share the sheet's pixels
            BufferedImage part = source.render(new Rectangle(crop.x + region.x, crop.y + region.y, region.width, region.height));
            return new BufferedImage(colorModel, part.copyData(null), colorModel.isAlphaPremultiplied(), null);
        }
        // the part of the source under the region, with a pixel of margin for the interpolation
        int x0 = Math.max(0, (int) Math.floor(region.x / scaleX) - 1);
        int y0 = Math.max(0, (int) Math.floor(region.y / scaleY) - 1);
        int x1 = Math.min(source.getWidth(), (int) Math.ceil((region.x + region.width) / scaleX) + 1);
        int y1 = Math.min(source.getHeight(), (int) Math.ceil((region.y + region.height) / scaleY) + 1);
        BufferedImage part = source.render(new Rectangle(x0, y0, x1 - x0, y1 - y0));
        double step = 1;
        while (scaleX * step < 0.5 && scaleY * step < 0.5 && part.getWidth() > 1 && part.getHeight() > 1) {
            part = halve(part);
            step *= 2;
        }
        BufferedImage out = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(region.width, region.height),
                colorModel.isAlphaPremultiplied(), null);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        AffineTransform tx = new AffineTransform();
        tx.translate(-region.x, -region.y);
        tx.scale(scaleX, scaleY);
        tx.translate(x0, y0);
        tx.scale(step, step);
        g.drawImage(part, tx, null);
        g.dispose();
        return out;
    }

    /**
     * The image at half size, each pixel the average of four.
     */
    private BufferedImage halve(BufferedImage part) {
        BufferedImage half = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(part.getWidth() / 2,
                part.getHeight() / 2), colorModel.isAlphaPremultiplied(), null);
        Graphics2D g = half.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(part, AffineTransform.getScaleInstance(0.5, 0.5), null);
        g.dispose();
        return half;
    }
}
