// Stand-in for JAI javax.media.jai.Interpolation (bilinear, done by Java2D).
package javax.media.jai;

/**
 * The interpolation of a scale operation; the stand-in scales with Java2D's bilinear interpolation.
 */
public class Interpolation {

    public static final int INTERP_BILINEAR = 1;

    private Interpolation() {
    }

    public static Interpolation getInstance(int type) {
        if (type != INTERP_BILINEAR) {
            throw new IllegalArgumentException("Only bilinear interpolation is supported: " + type);
        }
        return new Interpolation();
    }
}
