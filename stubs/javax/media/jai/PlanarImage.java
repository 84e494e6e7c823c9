// Stand-in for JAI javax.media.jai.PlanarImage: a RenderedImage whose tiles are rendered when drawn (ImageIO/Java2D).
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A lazily rendered image. Graphics2D.drawRenderedImage asks only for the tiles that fall in its
 * clip, so a scaled image is computed where and when it is painted, never as a whole copy
 * (rendered tiles are kept softly for the next paint).
 */
public abstract class PlanarImage implements RenderedImage {

    private static final int TILE_SIZE = 512;

    private final Map<Long, SoftReference<Raster>> tileCache = new HashMap<Long, SoftReference<Raster>>();

    /**
     * The pixels of the given region (inside the image bounds), as an image of this image's colour
     * model whose (0,0) is the region's corner.
     */
    protected abstract BufferedImage render(Rectangle region);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract ColorModel getColorModel();

    public BufferedImage getAsBufferedImage() {
        return render(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    /**
     * Frees the rendered tiles.
     */
    public void dispose() {
        synchronized (tileCache) {
            tileCache.clear();
        }
    }

    public int getTileWidth() {
        return Math.min(TILE_SIZE, getWidth());
    }

    public int getTileHeight() {
        return Math.min(TILE_SIZE, getHeight());
    }

    public SampleModel getSampleModel() {
        return getColorModel().createCompatibleSampleModel(getTileWidth(), getTileHeight());
    }

    public Raster getTile(int tileX, int tileY) {
        Long key = Long.valueOf(((long) tileX << 32) | (tileY & 0xffffffffL));
        synchronized (tileCache) {
            SoftReference<Raster> ref = tileCache.get(key);
            Raster tile = ref == null ? null : ref.get();
            if (tile == null) {
                tile = getData(new Rectangle(tileX * getTileWidth(), tileY * getTileHeight(), getTileWidth(), getTileHeight()));
                tileCache.put(key, new SoftReference<Raster>(tile));
            }
            return tile;
        }
    }

    public Raster getData(Rectangle rect) {
        Rectangle region = rect.intersection(new Rectangle(0, 0, getWidth(), getHeight()));
        return render(region).getRaster().createTranslatedChild(region.x, region.y);
    }

    public Raster getData() {
        return getData(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            raster = getColorModel().createCompatibleWritableRaster(getWidth(), getHeight());
        }
        raster.setRect(getData(raster.getBounds()));
        return raster;
    }

    public int getNumXTiles() {
        return (getWidth() + getTileWidth() - 1) / getTileWidth();
    }

    public int getNumYTiles() {
        return (getHeight() + getTileHeight() - 1) / getTileHeight();
    }

    public int getMinX() {
        return 0;
    }

    public int getMinY() {
        return 0;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileGridXOffset() {
        return 0;
    }

    public int getTileGridYOffset() {
        return 0;
    }

    public Vector<RenderedImage> getSources() {
        return null;
    }

    public Object getProperty(String name) {
        return java.awt.Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }
}
