// Stand-in for JAI javax.media.jai.operator.SubsampleAverageDescriptor (averaging reduction with Java2D).
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Reduces an image by averaging its pixels.
 */
public class SubsampleAverageDescriptor {

    public static RenderedOp create(RenderedImage source, Double scaleX, Double scaleY, RenderingHints hints) {
        return JAI.create("SubsampleAverage", source, scaleX, scaleY, hints);
    }
}
