package com.seldazo.resources.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.seldazo.client.ui.widgets.panels.SyncProgressPanel;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.drawing.DrawingDAO;

/**
 * Writes the thumbnail of a sheet: its image scaled down to fit THUMB_SIZE, in the format the
 * thumbnail file's extension names.
 */
public class ThumbnailGenerator {

    private static Logger logger = Logger.getLogger(ThumbnailGenerator.class);

    /** Longest side of a thumbnail, in pixels. */
    public static final int THUMB_SIZE = 200;

    private ThumbnailGenerator() {
    }

    /** Writes the thumbnail of the image at imagePath to thumbPath; false if the image can't be read or written. */
    public static boolean generateSingleThumbnail(String imagePath, String thumbPath) {
        try {
            BufferedImage image = ImageIO.read(new File(imagePath));
            if (image == null) {
                logger.error("ThumbnailGenerator.generateSingleThumbnail() - no readable image at [" + imagePath + "]");
                return false;
            }
            double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));

            BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();

            File thumbFile = new File(thumbPath);
            if (thumbFile.getParentFile() != null) {
                thumbFile.getParentFile().mkdirs();
            }
            String name = thumbFile.getName();
            String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "png";
            if (!ImageIO.write(thumb, format, thumbFile)) {
                ImageIO.write(thumb, "png", thumbFile);
            }
            return true;
        } catch (IOException e) {
            logger.error("ThumbnailGenerator.generateSingleThumbnail() - failed for [" + imagePath + "]: ", e);
            return false;
        }
    }

    /**
     * Writes the thumbnails of the given drawings (ids; null means none are missing), telling the
     * progress panel which one is being done. True when every thumbnail was written.
     */
    public static boolean generateThumbnails(ArrayList<Integer> drawingIds, SyncProgressPanel progressPanel, Session session) {
        if (drawingIds == null) {
            return true;
        }
        boolean allWritten = true;
        for (int i = 0; i < drawingIds.size(); i++) {
            FtDrawingBean drawing = DrawingDAO.findDrawingById(drawingIds.get(i), session);
            if (drawing == null) {
                continue;
            }
            if (progressPanel != null) {
                // setStatus posts the text to the event dispatch thread itself
                progressPanel.setStatus("Generating thumbnail " + (i + 1) + " of " + drawingIds.size());
            }
            String imagePath = drawing.getFullPath();
            allWritten &= generateSingleThumbnail(imagePath, drawing.buildThumbnailPath(imagePath));
        }
        return allWritten;
    }
}
