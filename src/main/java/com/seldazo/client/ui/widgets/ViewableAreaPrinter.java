/*
 * Prints one image on a single page. setImage must be called before print, which picks landscape
 * for wide images and shows the print dialog. The job then calls back into the Printable method,
 * which scales the image into the page's printable area.
 */
package com.seldazo.client.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import org.apache.log4j.Logger;

/**
 * Prints a captured image of the visible sheet area on one page, in the page
 * orientation that suits the image, scaled to fit.
 */
public class ViewableAreaPrinter implements Printable {

    private static Logger logger = Logger.getLogger(ViewableAreaPrinter.class);

    private RenderedImage image;

    public void setImage(RenderedImage image) {
        this.image = image;
    }

    /** Shows the print dialog and prints; failures are logged. */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat format = job.defaultPage();
        // A square image gets portrait, since only a strictly wider image picks landscape.
        format.setOrientation(image.getWidth() > image.getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        job.setPrintable(this, format);
        try {
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            logger.error("ViewableAreaPrinter.print() - printing failed", e);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) {
        // Only page 0 exists, so the job stops after one page.
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        // One factor for both axes keeps the aspect ratio. A 1000x500 image on a 720x540 area
        // scales by min(0.72, 1.08)=0.72, to 720x360, placed at the area's top-left corner.
        double scale = Math.min(pf.getImageableWidth() / image.getWidth(), pf.getImageableHeight() / image.getHeight());
        AffineTransform tx = new AffineTransform();
        tx.translate(pf.getImageableX(), pf.getImageableY());
        tx.scale(scale, scale);
        ((Graphics2D) g).drawRenderedImage(image, tx);
        return PAGE_EXISTS;
    }
}
