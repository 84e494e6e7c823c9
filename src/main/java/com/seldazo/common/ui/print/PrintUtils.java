/*
 * Turns sheet image files, captured snapshots and on-screen views into printed output or PDF
 * files. Most entry points follow the same path. An ImageView is built from the sheet path and
 * given the markup list, and the sheet is painted at its original size into an RGB BufferedImage.
 * That image is written to a sibling file whose name comes from getJpgFile or getPngFile, then
 * handed to FilePrinter or embedded in a one-page PDF and deleted. Failures are logged frame by
 * frame, the main frame's cursor is reset and a dialog tells the user, with saveAsPdf offered as a
 * fallback on two print paths; the memory helpers log heap figures around the image-heavy steps.
 */
package com.seldazo.common.ui.print;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.client.ui.widgets.ViewableAreaPrinter;
import com.seldazo.client.ui.widgets.imageview.ImageView;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.ui.PdfFileFilter;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.codec.PngImage;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.jai.RenderedOp;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PrintUtils {
    /**
     * Shared by every static method here; each step logs through it, including the heap figures
     * from getMemoryInfo and logMemoryUsage.
     */
    private static Logger logger = Logger.getLogger(PrintUtils.class);

    /**
     * Prints the given image of the viewable area
     */
    public static void printViewableArea(RenderedImage image) {
        // The prefix is milliseconds since the epoch, so this line and the one after print()
        // bracket how long the call took.
        logger.info(new Date().getTime() + " PrintUtils - printViewableArea");
        // setImage has to come before print(), since print() takes no image argument.
        ViewableAreaPrinter va = new ViewableAreaPrinter();
        va.setImage(image);
        va.print();

        logger.info(new Date().getTime() + " PrintUtils - after printViewableArea");
    }

    /**
     * Converts the sheet to a JPG file and prints it
     *
     * @param sheetLocTif
     */
    public static void printSheetJpg(final String sheetLocTif) {
        logger.info("PrintUtils - printSheetJAI");
        // The JPG path is the sheet path with its extension replaced, e.g. /sheets/a1.tif gives
        // /sheets/a1.jpg, so the temporary file sits beside the sheet until it is deleted below.
        final File outputFile = getJpgFile(sheetLocTif);
        // convertTifToJpg catches its own exceptions, so success is judged only by whether the
        // file exists afterwards.
        convertTifToJpg(sheetLocTif, outputFile.getAbsoluteFile());
        if (outputFile.exists()) {
            try {
                logger.info(new Date().getTime() + " PrintUtils: Before calling FilePrint for "
                        + outputFile.getAbsolutePath());
                // Constructing the FilePrinter is the whole print step and the object is not kept;
                // the JPG is deleted after it returns and also on the error path.
                new FilePrinter(outputFile.getAbsolutePath(), "JPG");
                outputFile.delete();
                logger.info(new Date().getTime() + " PrintUtils: After calling FilePrint");
            } catch (Throwable e) {
                // Each stack frame is logged as a separate error line after the Throwable's own
                // text.
                StackTraceElement[] elements = e.getStackTrace();
                logger.error(e.toString());
                if (elements != null && elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        logger.error(elements[i].toString());
                    }
                }
                outputFile.delete();
            }
        } else {
            try {
                // getCanonicalPath can throw IOException, which is why this branch has its own try
                // block.
                logger.error("Unable to create jpg file: " + outputFile.getCanonicalPath());
                MessageDialogs.showMessage(
                        "An error occurred during the printing process, so the sheet was unable to be printed.",
                        "Printing Failed", JOptionPane.DEFAULT_OPTION);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Renders the sheet with its markups and prints it
     *
     * @param sheetLocTif
     * @param viewMarkups    The new page markups to include in this print job
     * @param toEachPageHere To add this box of text/info onto each page
     * @param oldMarkups     The old page markups to include in this print job
     */
    public static void printSheetWithMarkups(String sheetLocTif, List<FtMarkupBean> viewMarkups, String toEachPageHere,
            List<FtMarkupBean> oldMarkups) {
        logger.info("PrintUtils - printSheetWithMarkups .tif filepath: "
                + sheetLocTif);
        // The view loads the sheet from the given path, and its original image size fixes the size
        // of the raster painted below.
        ImageView iv = new ImageView(sheetLocTif);
        //
        // Set the markup list, if there are any
        //

        if (viewMarkups != null) {
            // The cast needs the caller's list to be an ArrayList at runtime; any other List type
            // throws ClassCastException here, before any painting.
            iv.setMarkups((ArrayList) viewMarkups);
        } else {
            // Null lists become empty ones so the counts passed to paintDrawing are 0 instead of a
            // NullPointerException.
            viewMarkups = new ArrayList();
        }
        if (oldMarkups == null) {
            oldMarkups = new ArrayList();
        }
        Dimension d = iv.getOriginalImageSize();
        // A full-size TYPE_INT_RGB raster takes four bytes per pixel, e.g. 7000 x 5000 pixels is
        // about 140 MB, which is why heap figures are logged around this step.
        BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D big = bi.createGraphics();
        // The array carries the new and old markup counts; the last two flags are fixed at true
        // and false here, while the Options methods let the caller choose the last one.
        iv.paintDrawing(big, new Object[]{new Integer(viewMarkups.size()), new Integer(oldMarkups.size())},
                toEachPageHere, true, false);
        // The image is encoded as PNG below, matching the "PNG" type given to FilePrinter, even
        // though the path comes from getJpgFile.
        java.io.File outputFile = getJpgFile(sheetLocTif);
        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error("PrintUtils.printSheetWithMarkups() - Memory Before JPEG Creation");
        }
        getMemoryInfo();
        try {
            ImageIO.write(bi, "png", outputFile);
        }
        catch (Exception ex) {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.error("PrintUtils.printSheetWithMarkups() - Exception: ", ex);
            }
        }
        // Dropping the references to the raster and view, then asking for finalization and
        // collection, gives the large image a chance to be reclaimed before printing starts;
        // System.gc is only a request to the JVM.
        bi = null;
        iv = null;
        big.dispose();
        big = null;
        System.runFinalization();
        System.gc();
        if (logger.isEnabledFor(Level.INFO)) {
            logger.error("PrintUtils.printSheetWithMarkups() - Memory After JPEG Creation");
        }
        getMemoryInfo();
        // If ImageIO.write failed, its exception was only logged, so a missing file here is the
        // sign that nothing reached disk.
        if (outputFile.exists()) {
            try {
                logger.info(new Date().getTime() + " PrintUtils.printSheetWithMarkups: Before calling FilePrint for "
                        + outputFile.getAbsolutePath());
                // Only the path and type are passed here, unlike printSnapshot, which also gives
                // an orientation and a flag.
                new FilePrinter(outputFile.getAbsolutePath(), "PNG");
                outputFile.delete();
                logger.info(new Date().getTime() + " PrintUtils.printSheetWithMarkups: After calling FilePrint");
                outputFile = null;
                System.runFinalization();
                System.gc();
            } catch (Throwable e) {
                StackTraceElement[] elements = e.getStackTrace();
                logger.error(e.toString());
                if (elements != null && elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        logger.error(elements[i].toString());
                    }
                }
                outputFile.delete();
            }
        } else {
            try {
                logger.error("PrintUtils.printSheetWithMarkups -- Unable to create jpg file: "
                        + outputFile.getCanonicalPath());
                MessageDialogs.showMessage(
                        "An error occurred during the printing process, so the sheet was unable to be printed.",
                        "Printing Failed", JOptionPane.DEFAULT_OPTION);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Prints a snapshot of a captured rectangle
     *
     * @param bufImage
     * @param subTitleLabel
     */
    public static void printSnapshot(BufferedImage bufImage, String subTitleLabel) {
        logger.info("PrintUtils - printSnapshot");
        // Both stay null until the first try succeeds; its catch returns, so they are always set
        // when the code after it runs.
        File outputFile = null;
        OrientationRequested orient = null;
        try {
            // The snapshot goes to a new file in the default temporary directory with a unique
            // name starting with "snapshot", so repeated snapshots do not collide.
            outputFile = File.createTempFile("snapshot", ".png");
            ImageIO.write(bufImage, "png", outputFile);
            // A wider-than-tall image prints landscape and a square or taller one portrait, e.g.
            // 1200 x 800 gives LANDSCAPE and 800 x 800 gives PORTRAIT.
            if (bufImage.getWidth() > bufImage.getHeight()) {
                orient = OrientationRequested.LANDSCAPE;
            } else {
                orient = OrientationRequested.PORTRAIT;
            }
            bufImage = null;
            System.runFinalization();
            System.gc();
        } catch (Throwable e) {
            StackTraceElement[] elements = e.getStackTrace();
            logger.error(e.toString());
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    logger.error(elements[i].toString());
                }
            }
            // The cursor is put back to the default before the dialog, and the early return keeps
            // the possibly null outputFile from being used below.
            FastCatController.getMainFrame()
                    .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            MessageDialogs.showMessage(
                    "An error occurred during the printing process, so the snapshot was unable to be printed.",
                    "Printing Failed", JOptionPane.DEFAULT_OPTION);
            return;
        }

        if (outputFile.exists()) {
            try {
                // The computed orientation and a false flag are passed through to FilePrinter
                // along with the path and type.
                new FilePrinter(outputFile.getAbsolutePath(), "PNG", orient, false);
                outputFile.delete();
                System.runFinalization();
                System.gc();
            } catch (Throwable e) {
                StackTraceElement[] elements = e.getStackTrace();
                logger.error(e.toString());
                if (elements != null && elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        logger.error(elements[i].toString());
                    }
                }
                FastCatController.getMainFrame()
                        .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                int result = MessageDialogs
                        .showMessage(
                                "The snapshot was unable to be printed due to the limitations of the Java Print Library."
                                        +
                                        "  An alternative would be to export this snapshot as a PDF file, launch the file, and then print it."
                                        +
                                        "\n\nWould you like to export this snapshot as a PDF file now?",
                                "Printing Failed", JOptionPane.YES_NO_OPTION);
                // A result of 0 runs the export; saveAsPdf reads the PNG, so the delete has to
                // come after it.
                if (result == 0) {
                    // Write the PDF file then delete the PNG
                    saveAsPdf(outputFile);
                }
                if (outputFile != null) {
                    outputFile.delete();
                }
            }
        } else {
            try {
                logger.error("PrintUtils.printSnapshot -- Unable to create png file: "
                        + outputFile.getCanonicalPath());
                MessageDialogs.showMessage(
                        "An error occurred during the printing process, so the snapshot was unable to be printed.",
                        "Printing Failed", JOptionPane.DEFAULT_OPTION);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Delegates with the markup totals shown and archived drawings left out.
     */
    public static void exportPdfWithMarkups(final String sheetLocTif, List<FtMarkupBean> viewMarkups,
            final String toEachPageHere, List<FtMarkupBean> oldMarkups) {
        exportPdfWithMarkupsOptions(sheetLocTif, viewMarkups, toEachPageHere, oldMarkups, true, false);
    }

    /**
     * Renders the sheet with its markups and saves it as a PDF file chosen by the user
     *
     * @param sheetLocTif
     * @param viewMarkups    The new page markups to include in this print job
     * @param toEachPageHere To add this box of text/info onto each page
     * @param oldMarkups     The old page markups to include in this print job
     */
    public static void exportPdfWithMarkupsOptions(final String sheetLocTif, List<FtMarkupBean> viewMarkups,
            final String toEachPageHere, List<FtMarkupBean> oldMarkups, boolean displayMarkupTotal,
            boolean viewArchivedDrawings) {
        logger.info("PrintUtils - exportPDFWithMarkups .tif filepath: "
                + sheetLocTif);
        // The progress display is queued onto the Swing event thread while the rendering below
        // runs on the calling thread; if this is called from the event thread, the progress
        // display only appears once the whole method has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FastCatController.getMainFrame().showProgress("Creating PDF output...", true);
            }
        });
        ImageView iv = new ImageView(sheetLocTif);
        //
        // Set the markup list, if there are any
        //

        if (viewMarkups != null) {
            iv.setMarkups((ArrayList) viewMarkups);
        } else {
            viewMarkups = new ArrayList();
        }
        if (oldMarkups == null) {
            oldMarkups = new ArrayList();
        }

        File pngFile = null;

        try {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("PrintUtils.exportPDFWithMarkups() - Memory Before PNG Creation");
            }
            getMemoryInfo();
            Dimension d = iv.getOriginalImageSize();
            BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D big = bi.createGraphics();
            // The count pair is passed only when displayMarkupTotal is true, otherwise
            // paintDrawing gets null.
            Object minfo[] = {new Integer(viewMarkups.size()), new Integer(oldMarkups.size())};
            if (displayMarkupTotal) {
                iv.paintDrawing(big, minfo, toEachPageHere, true, viewArchivedDrawings);
            } else {
                iv.paintDrawing(big, null, toEachPageHere, true, viewArchivedDrawings);
            }

            // getPngFile also creates the sheet's parent folder if it is missing, so the write
            // below has a directory to land in.
            pngFile = getPngFile(sheetLocTif);

            ImageIO.write(bi, "png", pngFile);

            bi = null;
            iv = null;
            big.dispose();
            big = null;
            System.runFinalization();
            System.gc();
        } catch (Throwable e) {
            StackTraceElement[] elements = e.getStackTrace();
            logger.error(e.toString());
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    logger.error(elements[i].toString());
                }
            }
            // After a rendering failure the main frame is queried, the cursor reset and the dialog
            // shown, and the method returns before the PDF step.
            FastCatController.getMainFrame().isRendering();
            FastCatController.getMainFrame()
                    .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            MessageDialogs.showMessage(
                    "An error occurred during the printing process, so the sheet was unable to be printed.",
                    "Printing Failed", JOptionPane.DEFAULT_OPTION);
            return;
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("PrintUtils.exportPDFWithMarkups() - Memory After PNG Creation");
        }
        getMemoryInfo();
        // pngFile is assigned before ImageIO.write, so a missing file here means the write
        // produced nothing.
        if (pngFile.exists()) {
            try {
                // The cursor goes back to the default before saveAsPdf, because that method opens
                // a file chooser and waits for the user.
                FastCatController.getMainFrame().isRendering();

                FastCatController.getMainFrame()
                        .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // If the user cancels the chooser, saveAsPdf returns quietly and the PNG is still
                // deleted here.
                saveAsPdf(pngFile);
                if (pngFile != null) {
                    pngFile.delete();
                }
                System.runFinalization();
                System.gc();
            } catch (Throwable e) {
                StackTraceElement[] elements = e.getStackTrace();
                logger.error(e.toString());
                if (elements != null && elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        logger.error(elements[i].toString());
                    }
                }
            }
        } else {
            try {
                logger.error("PrintUtils.exportPDFWithMarkups -- Unable to create png file: "
                        + pngFile.getCanonicalPath());
                MessageDialogs.showMessage(
                        "An error occurred during the printing process, so the sheet was unable to be printed.",
                        "Printing Failed", JOptionPane.DEFAULT_OPTION);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Paints the sheet like the print path but keeps the raster in memory and returns it instead
     * of writing a file; after any failure the caller gets null, once the error dialog has been
     * shown.
     */
    public static RenderedImage renderPdfSheetWithMarkups(final String sheetLocTif, List<FtMarkupBean> viewMarkups,
            final String toEachPageHere, List<FtMarkupBean> oldMarkups, boolean bDisplayNumberOfMarkups,
            boolean viewArchivedDrawings) {
        logger.info("PrintUtils - printPDFSheetWithMarkups .tif filepath: " + sheetLocTif);

        BufferedImage bi = null;
        ImageView iv = new ImageView(sheetLocTif);

        // Set the markup list, if there are any
        if (viewMarkups != null) {
            iv.setMarkups((ArrayList) viewMarkups);
        } else {
            viewMarkups = new ArrayList();
        }

        if (oldMarkups == null) {
            oldMarkups = new ArrayList();
        }

        try {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("PrintUtils.printPDFSheetWithMarkups() - Memory Before PNG Creation");
            }
            getMemoryInfo();
            Dimension d = iv.getOriginalImageSize();
            bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D big = bi.createGraphics();
            Object minfo[] = {new Integer(viewMarkups.size()), new Integer(oldMarkups.size())};
            // setMarkersVisible is called on the class, not on iv, so the setting is not limited
            // to this view; the catch block turns it back on so a failure cannot leave it off.
            ImageView.setMarkersVisible(false);

            if (bDisplayNumberOfMarkups) {
                iv.paintDrawing(big, minfo, toEachPageHere, true, viewArchivedDrawings);
            } else {
                iv.paintDrawing(big, null, toEachPageHere, true, viewArchivedDrawings);
            }
            ImageView.setMarkersVisible(true);
        } catch (Throwable e) {
            ImageView.setMarkersVisible(true);
            StackTraceElement[] elements = e.getStackTrace();
            logger.error(e.toString());

            if ((elements != null) && (elements.length > 0)) {
                for (int i = 0; i < elements.length; i++) {
                    logger.error(elements[i].toString());
                }
            }

            FastCatController.getMainFrame().isRendering();
            FastCatController.getMainFrame().setCursor(Cursor
                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            MessageDialogs.showMessage("An error occurred during the printing process, so the sheet was unable to be printed.",
                    "Printing Failed", JOptionPane.DEFAULT_OPTION);

            return null;
        }

        // The returned image has the sheet's original dimensions and is not written anywhere by
        // this method.
        return bi;
    }

    /**
     * Renders the sheet with its markups and prints it
     *
     * @param sheetLocTif
     * @param viewMarkups    The new page markups to include in this print job
     * @param toEachPageHere To add this box of text/info onto each page
     * @param oldMarkups     The old page markups to include in this print job
     */
    public static void printPdfSheetWithMarkups(final String sheetLocTif, List<FtMarkupBean> viewMarkups,
            final String toEachPageHere, List<FtMarkupBean> oldMarkups) {
        // Delegates with the markup totals shown and archived drawings left out.
        printPdfSheetWithMarkupsOptions(sheetLocTif, viewMarkups, toEachPageHere, oldMarkups, true, false);
    }

    /**
     * Renders the sheet with its markups to a PNG file and prints it
     *
     * @param sheetLocTif
     * @param viewMarkups    The new page markups to include in this print job
     * @param toEachPageHere To add this box of text/info onto each page
     * @param oldMarkups     The old page markups to include in this print job
     */
    public static void printPdfSheetWithMarkupsOptions(final String sheetLocTif, List<FtMarkupBean> viewMarkups,
            final String toEachPageHere, List<FtMarkupBean> oldMarkups,
            boolean displayMarkupTotal, boolean viewArchivedDrawings) {
        logger.info("PrintUtils - printPDFSheetWithMarkups .tif filepath: "
                + sheetLocTif);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FastCatController.getMainFrame().showProgress("Creating print output...", true);
            }
        });
        ImageView iv = new ImageView(sheetLocTif);
        //
        // Set the markup list, if there are any
        //

        if (viewMarkups != null) {
            iv.setMarkups((ArrayList) viewMarkups);
        } else {
            viewMarkups = new ArrayList();
        }
        if (oldMarkups == null) {
            oldMarkups = new ArrayList();
        }
        File outputFile = null;
        try {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("PrintUtils.printPDFSheetWithMarkups() - Memory Before PNG Creation");
            }
            getMemoryInfo();
            Dimension d = iv.getOriginalImageSize();
            BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D big = bi.createGraphics();
            Object minfo[] = {new Integer(viewMarkups.size()), new Integer(oldMarkups.size())};
            // Markers are hidden while the sheet is painted into the raster and turned back on
            // once paintDrawing returns.
            ImageView.setMarkersVisible(false);
            if (displayMarkupTotal) {
                iv.paintDrawing(big, minfo, toEachPageHere, true, viewArchivedDrawings);
            } else {
                iv.paintDrawing(big, null, toEachPageHere, true, viewArchivedDrawings);
            }
            ImageView.setMarkersVisible(true);
            // The PNG sits beside the sheet with its extension replaced, e.g. /jobs/p3.tif gives
            // /jobs/p3.png.
            outputFile = getPngFile(sheetLocTif);
            ImageIO.write(bi, "png", outputFile);
            bi = null;
            iv = null;
            big.dispose();
            big = null;
            System.runFinalization();
            System.gc();
        } catch (Throwable e) {
            StackTraceElement[] elements = e.getStackTrace();
            logger.error(e.toString());
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    logger.error(elements[i].toString());
                }
            }
            FastCatController.getMainFrame().isRendering();
            FastCatController.getMainFrame()
                    .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            MessageDialogs.showMessage(
                    "An error occurred during the printing process, so the sheet was unable to be printed.",
                    "Printing Failed", JOptionPane.DEFAULT_OPTION);
            return;
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("PrintUtils.printPDFSheetWithMarkups() - Memory After PNG Creation");
        }
        getMemoryInfo();
        if (outputFile.exists()) {
            try {
                // Only a Throwable from this print step leads to the PDF offer below, and the PNG
                // is kept until after saveAsPdf so the export can read it.
                new FilePrinter(outputFile.getAbsolutePath(), "PNG");
                logger.info(new Date().getTime() + " PrintUtils.printPDFSheetWithMarkups: After printing png for "
                        + outputFile.getAbsolutePath());
                outputFile.delete();
                System.runFinalization();
                System.gc();
            } catch (Throwable e) {
                StackTraceElement[] elements = e.getStackTrace();
                logger.error(e.toString());
                if (elements != null && elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        logger.error(elements[i].toString());
                    }
                }
                FastCatController.getMainFrame().isRendering();
                FastCatController.getMainFrame()
                        .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                int result = MessageDialogs
                        .showMessage(
                                "The sheet was unable to be printed due to the limitations of the Java Print Library."
                                        +
                                        "  An alternative would be to export this sheet as a PDF file, launch the file, and then print it."
                                        +
                                        "\n\nWould you like to export this sheet as a PDF file now?",
                                "Printing Failed", JOptionPane.YES_NO_OPTION
                        );
                // A result of 0 from the yes/no dialog runs the export.
                if (result == 0) {
                    // Write the PDF file then delete the PNG
                    saveAsPdf(outputFile);
                }
                if (outputFile != null) {
                    outputFile.delete();
                }
            }
        } else {
            try {
                logger.error("PrintUtils.printPDFSheetWithMarkups -- Unable to create png file: "
                        + outputFile.getCanonicalPath());
                MessageDialogs.showMessage(
                        "An error occurred during the printing process, so the sheet was unable to be printed.",
                        "Printing Failed", JOptionPane.DEFAULT_OPTION);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Creates a PDF and saves it
     *
     * @param pngFile
     */
    public static void saveAsPdf(final File pngFile) {
        // Any Throwable from the chooser or iText ends in a logged trace and a failure dialog; the
        // PNG is never deleted here, which is left to the caller.
        try {
            JFileChooser jfc = new JFileChooser();
            jfc.setFileFilter(new PdfFileFilter());
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jfc.setAcceptAllFileFilterUsed(false);
            // Cancelling or closing the chooser returns without creating any file.
            if (jfc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File pdfOutput = jfc.getSelectedFile();
            // The selected file is checked for null as well as the approve result.
            if (pdfOutput == null) {
                return;
            }
            String fileLoc = pdfOutput.getAbsolutePath();
            // The .pdf check ignores case, so "plan.PDF" is kept as is while "plan" becomes
            // "plan.pdf"; a file already at that path is overwritten by the stream opened below.
            File pdfFile = fileLoc.toLowerCase().endsWith(".pdf") ? pdfOutput : new File(fileLoc + ".pdf");

            // The page is 3456 x 2592 points, a 4:3 landscape size, with 5-point margins on every
            // side.
            com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(new
                    Rectangle(3456, 2592), 5, 5, 5, 5);
            FileOutputStream fos = new FileOutputStream(pdfFile);
            com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(pdfDoc, fos);

            writer.setPdfVersion(com.lowagie.text.pdf.PdfWriter.VERSION_1_6);

            pdfDoc.open();
            // Drawing through the direct content places the image at absolute coordinates, so the
            // margins set above do not move it.
            com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();

            com.lowagie.text.Image pngImg = PngImage.getImage(pngFile.getAbsolutePath());
            // scaleToFit keeps the aspect ratio, so a 6912 x 5184 PNG is halved to exactly 3456 x
            // 2592, while a 5000 x 5000 one becomes 2592 x 2592 and leaves space at the right.
            pngImg.scaleToFit(3456, 2592);
            // PDF coordinates start at the bottom-left corner, so the image sits 3 points in from
            // the left edge and flush with the bottom.
            pngImg.setAbsolutePosition(3, 0);
            cb.addImage(pngImg);
            // The document is closed before the stream so iText can finish writing the file into
            // it.
            pdfDoc.close();
            fos.close();
        } catch (Throwable e) {
            StackTraceElement[] elements = e.getStackTrace();
            logger.error(e.toString());
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    logger.error(elements[i].toString());
                }
            }
            MessageDialogs.showMessage("An error occurred during the PDF creation process.",
                    "PDF Creation Failed", JOptionPane.DEFAULT_OPTION);
        }
    }

    /**
     * Convert a Tif file to a compressed JPG file
     */
    public static void convertTifToJpg(String tiffLocation, File jpgFile) {
        // Convert to JPEG using JAI
        try {
            logger.info(new Date().getTime() + " PrintUtils - convertTif2JpgJAI");
            // JAI operations run lazily, so the TIFF is decoded when the encoder pulls pixels, not
            // on this line.
            RenderedOp op = javax.media.jai.JAI.create("fileload", tiffLocation);
            RenderingHints rh = new RenderingHints(
                    RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // SubsampleAverage scales each axis by 0.5, averaging source pixels, so a 6000 x 4000
            // sheet becomes 3000 x 2000 and has a quarter of the pixels to print.
            RenderedOp op2 = javax.media.jai.JAI.create("SubsampleAverage", op,
                    new Double(0.5), new Double(0.5), rh);
            JPEGEncodeParam param = new JPEGEncodeParam();
            // Quality 1.0 is the highest JPEG setting, keeping detail in the downsampled image at
            // the cost of file size.
            param.setQuality(1F);
            FileOutputStream fos = new FileOutputStream(jpgFile);
            ImageEncoder encoder = ImageCodec.createImageEncoder("jpeg", fos, param);
            encoder.encode(op2);
            fos.flush();
            fos.close();
            logger.info(new Date().getTime() + " PrintUtils - after convertTif2JpgJAI");
        } catch (Exception ex) {
            logger.error(ex);
        }

    }

    public static File getJpgFile(String sheetLocTif) {
        // The last dot anywhere in the path marks the extension and everything after it is
        // replaced, e.g. /work/s12.tif gives /work/s12.jpg; with no dot, lastIndexOf returns -1,
        // the prefix is empty and the result is a relative file named "jpg".
        int suffix = sheetLocTif.lastIndexOf(".");

        StringBuilder locBuilder = new StringBuilder(sheetLocTif.substring(0, suffix + 1));
        locBuilder.append("jpg");

        File jpgFile = new File(locBuilder.toString());

        return jpgFile;
    }

    public static File getPngFile(String sheetLocTif) {
        // Only the folder directly above the file is created, with mkdir, so that folder's own
        // parent must already exist; a path without a separator skips this step.
        int suffix = sheetLocTif.lastIndexOf(File.separator);
        String pathName = null;
        if (suffix >= 0) {
            pathName = sheetLocTif.substring(0, suffix);
        }
        if (pathName != null) {
            File dir = new File(pathName);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        // The extension is swapped as in getJpgFile, e.g. /work/s12.tif gives /work/s12.png.
        suffix = sheetLocTif.lastIndexOf(".");

        StringBuilder locBuilder = new StringBuilder(sheetLocTif.substring(0, suffix + 1));
        locBuilder.append("png");

        File pngFile = new File(locBuilder.toString());

        return pngFile;
    }

    public static File getPdfFile(String sheetLocTif) {
        // Same extension swap as getJpgFile, ending in pdf.
        int suffix = sheetLocTif.lastIndexOf(".");

        StringBuilder locBuilder = new StringBuilder(sheetLocTif.substring(0, suffix + 1));
        locBuilder.append("pdf");

        return new File(locBuilder.toString());
    }

    /**
     * Logs the heap figures as a framed multi-line block at INFO level.
     */
    public static void getMemoryInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n==============================[ ");
        sb.append("mem info");
        sb.append(" ]==============================\n");

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();

        // This is kind of confusing.   freeMemory is the amount of memory
        // free from the amount memory currently allocated, not the amount
        // of memory free from the max memory.  The max free memory
        // available is "Max Memory - totalMemory + Free Memory".
        long freeMemory = rt.freeMemory();

        sb.append(" Max Heap Size = [" + maxMemory + "]\n");
        sb.append(" Allocated Memory  = [" + totalMemory + "]\n");
        sb.append(" Free Memory   = [" + freeMemory + "]\n");
        // Example: a 1024 MB maximum with 512 MB allocated and 100 MB free inside it gives 612 MB
        // that could still be used.
        sb.append(" Total Free Memory   = [" + (freeMemory + (maxMemory - totalMemory)) + "]\n");

        sb.append("==============================[ ");
        sb.append("Memory Info");
        sb.append(" ]==============================\n\n");

        logger.info(sb.toString());
    }

    /**
     * Logs the same heap figures as getMemoryInfo on one comma-separated INFO line under a fixed
     * exportDrawingToPDFWithMarkups prefix.
     */
    public static void logMemoryUsage(String msg) {
        StringBuilder sb = new StringBuilder();

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();

        // This is kind of confusing.   freeMemory is the amount of memory
        // free from the amount memory currently allocated, not the amount
        // of memory free from the max memory.  The max free memory
        // available is "Max Memory - totalMemory + Free Memory".
        long freeMemory = rt.freeMemory();

        sb.append(" Max Heap Size = [" + maxMemory + "], ");
        sb.append(" Allocated Memory  = [" + totalMemory + "], ");
        sb.append(" Free Memory   = [" + freeMemory + "], ");
        sb.append(" Total Free Memory   = [" + (freeMemory + (maxMemory - totalMemory)) + "]");

        logger.info("PrintUtils.exportDrawingToPDFWithMarkups ----------->" + sb.toString());

    }

    /**
     * Renders the drawing with its markups and writes it to the given PDF file
     *
     * @param sheetLocTif
     */
    public static void exportDrawingToPdfWithMarkups(final String sheetLocTif, final String pdfFileLoc,
            List<FtMarkupBean> viewMarkups, boolean viewArchivedDrawings, final int pageNum,
            final int totalPages) {

        // The progress text numbers the drawing within a batch, e.g. pageNum 2 and totalPages 5
        // give "Creating PDF for drawing [2] of [5]"; the two values are used for nothing else.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FastCatController.getMainFrame().showProgress(
                        "Creating PDF for drawing [" + pageNum + "] of [" + totalPages + "]", true);
            }
        });
        ImageView iv = new ImageView(sheetLocTif);
        //
        // Set the markup list, if there are any
        //

        if (viewMarkups != null) {
            iv.setMarkups((ArrayList) viewMarkups);
        } else {
            viewMarkups = new ArrayList();
        }

        File pngFile = null;

        try {
            logMemoryUsage("Memory Before PNG Creation");

            Dimension d = iv.getOriginalImageSize();
            BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D big = bi.createGraphics();

            // No markup counts and no per-page text are drawn here, unlike the sheet print and
            // export paths.
            iv.paintDrawing(big, null, null, true, viewArchivedDrawings);
            pngFile = getPngFile(sheetLocTif);
            ImageIO.write(bi, "png", pngFile);
            bi = null;
            iv = null;
            big.dispose();
            big = null;

            System.runFinalization();
            System.gc();

        } catch (Throwable e) {
            // The exception is logged twice, once with its full trace at INFO when that level is
            // on and once frame by frame at ERROR.
            if (logger.isInfoEnabled()) {
                logger.info("PrintUtils.exportDrawingToPDFWithMarkups -----------> exception converting tif to png: ", e);
            }

            StackTraceElement[] elements = e.getStackTrace();
            logger.error(e.toString());
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    logger.error(elements[i].toString());
                }
            }
            FastCatController.getMainFrame().isRendering();
            FastCatController.getMainFrame()
                    .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            MessageDialogs.showMessage(
                    "An error occurred during the printing process, so the sheet was unable to be printed.",
                    "Printing Failed", JOptionPane.DEFAULT_OPTION);
            return;
        }
        logMemoryUsage("Memory After PNG Creation");

        // The PDF goes straight to pdfFileLoc without a chooser, using the same page size, scaling
        // and placement as saveAsPdf.
        if (pngFile.exists()) {
            try {

                File pdfFile = new File(pdfFileLoc);

                com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(new Rectangle(3456, 2592), 5, 5, 5, 5);
                FileOutputStream fos = new FileOutputStream(pdfFile);
                com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(pdfDoc, fos);

                writer.setPdfVersion(com.lowagie.text.pdf.PdfWriter.VERSION_1_6);

                pdfDoc.open();
                com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();

                com.lowagie.text.Image pngImg = PngImage.getImage(pngFile.getAbsolutePath());
                pngImg.scaleToFit(3456, 2592);
                pngImg.setAbsolutePosition(3, 0);
                cb.addImage(pngImg);
                pdfDoc.close();
                fos.close();

                if (pngFile != null) {
                    pngFile.delete();
                }

                System.runFinalization();
                System.gc();
            } catch (Throwable e) {
                // A failure while building the PDF is only logged at INFO, with no dialog, and the
                // PNG stays on disk because the delete above is skipped.
                if (logger.isInfoEnabled()) {
                    logger.info("PrintUtils.exportDrawingToPDFWithMarkups -----------> exception converting png to pdf: ", e);
                }
            }
        } else {
            try {
                logger.error("PrintUtils.exportPDFWithMarkups  -----------> Unable to create png file: " +
                        pngFile.getCanonicalPath());
                MessageDialogs.showMessage(
                        "An error occurred during the printing process, so the sheet was unable to be printed.",
                        "Printing Failed", JOptionPane.DEFAULT_OPTION);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }
}
