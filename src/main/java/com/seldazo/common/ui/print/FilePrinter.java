/*
 * Reads an image file with ImageIO and prints it as a single page through the default PrinterJob,
 * naming the job after the file and applying the orientation when one is given. The Printable
 * hands page 0 to drawFitted and reports that no further pages exist. When the dialog is shown and
 * cancelled, the constructor returns without printing. An unreadable image or a missing print
 * service throws.
 */
package com.seldazo.common.ui.print;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

import org.apache.log4j.Logger;

/**
 * Prints an image file (JPG or PNG), scaled to fit the page. It prints in the
 * constructor and throws when printing fails.
 */
public class FilePrinter {

    private static Logger logger = Logger.getLogger(FilePrinter.class);

    /** Prints with the print dialog. */
    public FilePrinter(String path, String format) throws IOException, PrinterException {
        this(path, format, null, true);
    }

    public FilePrinter(String path, String format, OrientationRequested orientation, boolean showDialog)
            throws IOException, PrinterException {
        logger.info("FilePrinter - printing " + format + " file " + path);
        final BufferedImage image = ImageIO.read(new File(path));
        if (image == null) {
            // ImageIO.read gives null for a format it has no reader for; format itself only labels
            // the log line and this message.
            throw new IOException("Not a readable " + format + " image: " + path);
        }
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new JobName(new File(path).getName(), null));
        if (orientation != null) {
            attributes.add(orientation);
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        if (job.getPrintService() == null) {
            throw new PrinterException("No printer available");
        }
        job.setPrintable(new Printable() {
            @Override
            public int print(java.awt.Graphics g, PageFormat pf, int page) {
                // Only page 0 exists, so the job prints exactly one page.
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                drawFitted((Graphics2D) g, pf, image);
                return PAGE_EXISTS;
            }
        });
        if (showDialog && !job.printDialog(attributes)) {
            return;
        }
        job.print(attributes);
    }

    /** Draws the image centred in the imageable area of the page, scaled to fit. */
    static void drawFitted(Graphics2D g, PageFormat pf, java.awt.image.RenderedImage image) {
        // The smaller of the two ratios keeps the aspect ratio and may enlarge as well as shrink.
        // For example, a 1000 by 1000 image in a 500 by 700 imageable area gets scale 0.5 and is
        // drawn 500 by 500, with x offset 0 and y offset (700 - 500) / 2 = 100.
        double scale = Math.min(pf.getImageableWidth() / image.getWidth(), pf.getImageableHeight() / image.getHeight());
        double x = pf.getImageableX() + (pf.getImageableWidth() - image.getWidth() * scale) / 2;
        double y = pf.getImageableY() + (pf.getImageableHeight() - image.getHeight() * scale) / 2;
        java.awt.geom.AffineTransform tx = new java.awt.geom.AffineTransform();
        tx.translate(x, y);
        tx.scale(scale, scale);
        g.drawRenderedImage(image, tx);
    }
}
