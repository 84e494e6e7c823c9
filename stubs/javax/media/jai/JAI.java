// Stand-in for JAI javax.media.jai.JAI: create() for "fileload", "scale", "crop" and "SubsampleAverage" (ImageIO/Java2D).
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

/**
 * Creates the operations the program uses. "fileload" reads the file with ImageIO (TIFF included);
 * the others render lazily from their source.
 */
public final class JAI {

    private JAI() {
    }

    /**
     * "fileload": the image file named by the parameter.
     */
    public static RenderedOp create(String operationName, Object param) {
        if (operationName.equalsIgnoreCase("fileload")) {
            return RenderedOp.load((String) param);
        }
        throw new IllegalArgumentException("Unsupported operation: " + operationName);
    }

    /**
     * "scale" (source; Float x and y scale, x and y translation (0 here), Interpolation) and
     * "crop" (source; Float x, y, width, height).
     */
    public static RenderedOp create(String operationName, ParameterBlock pb, RenderingHints hints) {
        RenderedImage source = (RenderedImage) pb.getSource(0);
        if (operationName.equalsIgnoreCase("scale")) {
            return RenderedOp.scale(source, pb.getFloatParameter(0), pb.getFloatParameter(1), false);
        }
        if (operationName.equalsIgnoreCase("crop")) {
            return RenderedOp.crop(source, new Rectangle(Math.round(pb.getFloatParameter(0)), Math.round(pb.getFloatParameter(1)),
                    Math.round(pb.getFloatParameter(2)), Math.round(pb.getFloatParameter(3))));
        }
        throw new IllegalArgumentException("Unsupported operation: " + operationName);
    }

    /**
     * "SubsampleAverage" and "SubsampleBinaryToGray" (to grey): the source reduced by
     * (x scale, y scale), averaging.
     */
    public static RenderedOp create(String operationName, RenderedImage source, Object param0, Object param1, Object param2) {
        if (operationName.equalsIgnoreCase("SubsampleAverage")) {
            return RenderedOp.scale(source, ((Number) param0).doubleValue(), ((Number) param1).doubleValue(), false);
        }
        if (operationName.equalsIgnoreCase("SubsampleBinaryToGray")) {
            return RenderedOp.scale(source, ((Number) param0).doubleValue(), ((Number) param1).doubleValue(), true);
        }
        throw new IllegalArgumentException("Unsupported operation: " + operationName);
    }
}
