/*
 * Resolves icons and cursors from class-path resources and falls back when a resource is absent:
 * icons become a transparent image whose size is parsed from the file name, and cursors become a
 * predefined system cursor. The public cursor constants are built during class initialisation, so
 * the first use of any member loads all cursor art. The resizable icon wraps a loaded image and
 * paints it at whatever size the ribbon last set.
 */
package com.seldazo.resources.images;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * Icons and cursors by file name, from com/seldazo/resources/images (branded art from its "branded"
 * folder). A name the project ships no art for gives a blank (transparent) placeholder of the size
 * the name asks for ("_24", "22x22", "_large"), and a cursor without art is the matching system cursor.
 */
public class ImageManager {

    private static Logger logger = Logger.getLogger(ImageManager.class);

    /**
     * The leading slash makes getResource look from the class-path root rather than from this
     * class's package.
     */
    private static final String IMAGE_FOLDER = "/com/seldazo/resources/images/";
    private static final String BRANDED_FOLDER = IMAGE_FOLDER + "branded/";

    private static final Pattern SIZE_WXH = Pattern.compile("(\\d+)x(\\d+)");
    /**
     * Needs digits between an underscore and a dot, so "open_24.png" gives 24 but "open24.png"
     * does not match.
     */
    private static final Pattern SIZE_SUFFIX = Pattern.compile("_(\\d+)\\.");

    /**
     * Each cursor names a system cursor that is used when its art is missing or the environment is
     * headless.
     */
    public static final Cursor CURSOR_PENCIL = loadCursor("cursor_pencil.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_HAND_OPEN = loadCursor("cursor_hand_open.png", Cursor.HAND_CURSOR);
    public static final Cursor CURSOR_ZOOM_BOX = loadCursor("cursor_zoom_box.png", Cursor.CROSSHAIR_CURSOR);

    public static final Cursor CURSOR_FASTLINK = loadCursor("cursor_fastlink.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_BLUE = loadCursor("cursor_fastlink_blue.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_RED = loadCursor("cursor_fastlink_red.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_ROSE = loadCursor("cursor_fastlink_rose.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_YELLOW = loadCursor("cursor_fastlink_yellow.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_BROWN = loadCursor("cursor_fastlink_brown.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_D_GREEN = loadCursor("cursor_fastlink_d_green.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_D_GRAY = loadCursor("cursor_fastlink_d_gray.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_D_RED = loadCursor("cursor_fastlink_d_red.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_L_BLUE = loadCursor("cursor_fastlink_l_blue.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_L_PURPLE = loadCursor("cursor_fastlink_l_purple.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_OLIVE = loadCursor("cursor_fastlink_olive.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_ORANGE = loadCursor("cursor_fastlink_orange.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_PINK = loadCursor("cursor_fastlink_pink.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_P_BLUE = loadCursor("cursor_fastlink_p_blue.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_PURPLE = loadCursor("cursor_fastlink_purple.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor CURSOR_FASTLINK_SNAPSHOT = loadCursor("cursor_fastlink_snapshot.png", Cursor.CROSSHAIR_CURSOR);

    private ImageManager() {
    }

    /**
     * Never returns null: missing art yields a placeholder.
     */
    public static ImageIcon loadImageIcon(String name) {
        return loadIcon(IMAGE_FOLDER, name);
    }

    /**
     * Same lookup and placeholder rule, applied to the branded subfolder.
     */
    public static ImageIcon loadBrandedImageIcon(String name) {
        return loadIcon(BRANDED_FOLDER, name);
    }

    /** The image as a ribbon icon that paints it scaled to the size the ribbon gives it. */
    public static ResizableIcon loadSeldazoResizableIcon(String name) {
        // loadImageIcon never yields null, so missing art still gives an image, with the size its
        // name implies.
        final Image image = loadImageIcon(name).getImage();
        // One mutable Dimension per icon: setDimension writes into it, and the width, the height
        // and the painting all read it.
        final Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
        return new ResizableIcon() {
            public void setDimension(Dimension newDimension) {
                size.setSize(newDimension);
            }

            public int getIconWidth() {
                return size.width;
            }

            public int getIconHeight() {
                return size.height;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Draws the image stretched to the current size, not to the image's own size.
                g.drawImage(image, x, y, size.width, size.height, null);
            }
        };
    }

    private static ImageIcon loadIcon(String folder, String name) {
        URL url = ImageManager.class.getResource(folder + name);
        if (url != null) {
            return new ImageIcon(url);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ImageManager.loadIcon() - no art for [" + name + "], using a blank placeholder");
        }
        Dimension size = placeholderSize(name);
        // A new TYPE_INT_ARGB image has every pixel zero, which is fully transparent.
        return new ImageIcon(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB));
    }

    /** The size a name asks for: "22x22", a "_24" suffix, "large" (32), else 16. */
    private static Dimension placeholderSize(String name) {
        // Width-by-height wins over the suffix: "grid_22x18.png" gives 22 by 18.
        Matcher m = SIZE_WXH.matcher(name);
        if (m.find()) {
            return new Dimension(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        m = SIZE_SUFFIX.matcher(name);
        if (m.find()) {
            // For example, "save_24.png" gives a 24 by 24 square.
            int side = Integer.parseInt(m.group(1));
            return new Dimension(side, side);
        }
        // The "large" test is case-sensitive and matches anywhere in the name: "save_large.png"
        // gives 32, "save.png" gives 16.
        int side = name.contains("large") ? 32 : 16;
        return new Dimension(side, side);
    }

    private static Cursor loadCursor(String name, int systemCursor) {
        URL url = ImageManager.class.getResource(IMAGE_FOLDER + name);
        // Creating a custom cursor in a headless environment throws HeadlessException, so the
        // system cursor is used there.
        if (url == null || GraphicsEnvironment.isHeadless()) {
            return Cursor.getPredefinedCursor(systemCursor);
        }
        // The hotspot is the image's top-left pixel; the toolkit may scale the image to a cursor
        // size the platform supports.
        return Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(url).getImage(), new Point(0, 0), name);
    }
}
