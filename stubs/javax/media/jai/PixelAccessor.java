// Stand-in for JAI javax.media.jai.PixelAccessor: tells how an image's pixels are packed.
package javax.media.jai;

import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;

/**
 * The packing of an image's samples: isMultiPixelPackedSM for several pixels in a data element
 * (bilevel images), isPacked for that or one pixel in a data element.
 */
public class PixelAccessor {

    public final boolean isPacked;

    public final boolean isMultiPixelPackedSM;

    public PixelAccessor(RenderedImage image) {
        SampleModel sampleModel = image.getSampleModel();
        isMultiPixelPackedSM = sampleModel instanceof MultiPixelPackedSampleModel;
        isPacked = isMultiPixelPackedSM || sampleModel instanceof SinglePixelPackedSampleModel;
    }
}
