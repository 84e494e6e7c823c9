/*
 * Builds RGB pictures either by painting the visible part of a viewport's view (paintVisible) or
 * by reading and shrinking a sheet image file (readSheet). The two scroll-pane methods return the
 * painted picture as it is, while every other public method passes it through stamp. Stamp returns
 * a new image one strip taller, holding the caption, the optional user and project, and the
 * current date and time. A sheet that cannot be read ends in an IllegalStateException rather than
 * a null picture.
 */
package com.seldazo.common.ui.capture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.apache.log4j.Logger;

/**
 * Pictures of sheet views for the freeze frame, snapshots and printing, with a
 * caption strip naming the drawing, user, project and date.
 */
public class ImageCapture {

    private static Logger logger = Logger.getLogger(ImageCapture.class);
    private static final int STRIP_HEIGHT = 24;
    private static final int MAX_SHEET_WIDTH = 2400;

    /** The visible part of a scroll pane's view. */
    public static Image captureScrollPane(JScrollPane pane) {
        // Delegates to captureViewport, so the result is an uncaptioned BufferedImage.
        return captureViewport(pane);
    }

    public static BufferedImage captureViewport(JScrollPane pane) {
        return paintVisible(pane.getViewport());
    }

    public static BufferedImage captureViewport(JViewport viewport, String drawingNumber, String user, String project) {
        return stamp(paintVisible(viewport), "Drawing: " + drawingNumber, user, project);
    }

    public static BufferedImage captureRevisionView(JViewport viewport, String drawingNumber, String revisionNumber,
            String user, String project, String absolutePath) {
        String caption = "Drawing: " + drawingNumber + "  Revision: " + revisionNumber;
        // With no view in the viewport there is nothing to paint, so the revision's sheet file at
        // absolutePath is read instead.
        if (viewport.getView() == null) {
            return stamp(readSheet(absolutePath), caption, user, project);
        }
        return stamp(paintVisible(viewport), caption, user, project);
    }

    /** A whole sheet file, reduced to at most 2400 pixels wide. */
    public static BufferedImage captureSheet(String absolutePath, String sheetNumber, String user, String project) {
        return stamp(readSheet(absolutePath), "Drawing: " + sheetNumber, user, project);
    }

    /** The visible area for printing, captioned with the number of markups shown. */
    public static BufferedImage captureComponentViewAsBufferedImage(JViewport viewport, String sheetNumber,
            ArrayList selectedMarkups, ArrayList allMarkups) {
        // Null markup lists count as zero, so the caption can read Printed 0 of 0 Markups.
        int shown = selectedMarkups == null ? 0 : selectedMarkups.size();
        int all = allMarkups == null ? 0 : allMarkups.size();
        // The user comes from the current.username system property and no project is passed, so
        // the strip never shows a project part.
        return stamp(paintVisible(viewport), "Drawing: " + sheetNumber + "  Printed " + shown + " of " + all + " Markups",
                System.getProperty("current.username"), null);
    }

    private static BufferedImage paintVisible(JViewport viewport) {
        // Clamped to at least 1 because BufferedImage refuses a zero width or height, which a
        // viewport has before it is laid out.
        int w = Math.max(1, viewport.getWidth());
        int h = Math.max(1, viewport.getHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(viewport.getBackground());
        g.fillRect(0, 0, w, h);
        Component view = viewport.getView();
        if (view != null) {
            Point p = viewport.getViewPosition();
            // Shifting by the view position puts the view's top-left visible point at the image
            // origin, and the clip limits painting to the visible rectangle.
            g.translate(-p.x, -p.y);
            g.setClip(p.x, p.y, w, h);
            view.paint(g);
        }
        g.dispose();
        return image;
    }

    private static BufferedImage readSheet(String absolutePath) {
        try {
            BufferedImage sheet = ImageIO.read(new File(absolutePath));
            // ImageIO.read returns null when no installed reader knows the format, so that case is
            // turned into an IOException and handled like any read failure.
            if (sheet == null) {
                throw new IOException("no image reader for " + absolutePath);
            }
            // Only shrinks, never enlarges: a 4800 by 3600 sheet gets scale 0.5 and becomes 2400
            // by 1800, while a 1200-wide sheet keeps scale 1.
            float scale = Math.min(1f, (float) MAX_SHEET_WIDTH / sheet.getWidth());
            int w = Math.round(sheet.getWidth() * scale);
            int h = Math.round(sheet.getHeight() * scale);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(sheet, 0, 0, w, h, null);
            g.dispose();
            return image;
        } catch (IOException e) {
            logger.error("ImageCapture.readSheet() - cannot read " + absolutePath, e);
            throw new IllegalStateException("Cannot read sheet " + absolutePath, e);
        }
    }

    /** Adds a caption strip below the picture. */
    private static BufferedImage stamp(BufferedImage picture, String caption, String user, String project) {
        StringBuilder text = new StringBuilder(caption);
        if (user != null) {
            text.append("   User: ").append(user);
        }
        if (project != null) {
            text.append("   Project: ").append(project);
        }
        text.append("   ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));

        BufferedImage image = new BufferedImage(picture.getWidth(), picture.getHeight() + STRIP_HEIGHT,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(picture, 0, 0, null);
        g.setColor(Color.WHITE);
        g.fillRect(0, picture.getHeight(), picture.getWidth(), STRIP_HEIGHT);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("Arial", Font.PLAIN, 12));
        FontMetrics fm = g.getFontMetrics();
        // Puts the baseline roughly mid-strip: for an ascent of 11, y is the picture height plus
        // (24 + 11) / 2 - 2, that is 15 pixels into the strip.
        g.drawString(text.toString(), 6, picture.getHeight() + (STRIP_HEIGHT + fm.getAscent()) / 2 - 2);
        g.dispose();
        return image;
    }
}
