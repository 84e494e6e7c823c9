// Stand-in for JAI javax.media.jai.operator.SubsampleBinaryToGrayDescriptor (bilevel to grey reduction with Java2D).
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Reduces a bilevel image to a grey one, each grey pixel the share of black under it.
 */
public class SubsampleBinaryToGrayDescriptor {

    public static RenderedOp create(RenderedImage source, Float scaleX, Float scaleY, RenderingHints hints) {
        return JAI.create("SubsampleBinaryToGray", source, scaleX, scaleY, hints);
    }
}
