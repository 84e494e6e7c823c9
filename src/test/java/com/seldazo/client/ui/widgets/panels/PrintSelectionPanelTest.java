package com.seldazo.client.ui.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.testsupport.TestApp;

/**
 * Behind the login with sheet A-101 open and its markup shown, the print selection panel's jobs: export the sheet
 * with its markup to the PDF file chosen in the save dialog (nothing written when that dialog is cancelled), print
 * it with its markup, and print the area in view from the print preview. The printer is Debian's CUPS PDF printer,
 * which writes each job as a PDF file under ~/PDF.
 */
public class PrintSelectionPanelTest {

    /**
     * The name under which FastCatController keeps the sheet manager used throughout.
     */
    private static final String HOST = "designGrid";

    private static File home;

    @BeforeClass
    public static void openSheetWithMarkup() throws Exception {
        home = TestApp.openProjectAs("print", "jane.smith", 1);
        TestApp.loadSheet(HOST, 1);
        // the Markups list of the sheet's information panel, with its markup checked as a user checks it
        TestApp.waitFor("the markup of A-101 shown", new Callable<Boolean>() {
            public Boolean call() {
                SheetManager manager = FastCatController.getSheetManager(HOST);
                manager.getSheetInfoPanels().setSelectedDrawing(manager.getCurrentSheet(), true, true);
                manager.checkAllMarkups(true);
                // The check holds only once exactly one markup is selected, the single markup of
                // A-101.
                return manager.getSheetInfoPanels().getSelectedMarkUps().size() == 1;
            }
        });
    }

    @Test
    public void exportsTheSheetWithItsMarkupToThePdfFileChosen() throws Exception {
        File pdf = new File(home, "A-101.pdf");
        choose("Export Sheet with Markups to PDF...", pdf, true);
        assertTrue(pdf.exists());

        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(1, reader.getNumberOfPages());
        Rectangle page = reader.getPageSize(1);
        // 3456 by 2592 points is 48 by 36 inches at 72 points per inch (3456 / 72 = 48, 2592 / 72
        // = 36).
        assertEquals(3456f, page.getWidth(), 0.1f);
        assertEquals(2592f, page.getHeight(), 0.1f);
        assertImageOnPage(reader);
        reader.close();
        // A chosen name already ending in .pdf must not get a second extension.
        assertFalse(new File(home, "A-101.pdf.pdf").exists());
    }

    @Test
    public void cancellingTheSaveDialogWritesNothing() throws Exception {
        File pdf = new File(home, "cancelled.pdf");
        choose("Export Sheet to PDF...", pdf, false);
        assertFalse(pdf.exists());
        // Neither the chosen name nor that name with .pdf added may appear.
        assertFalse(new File(home, "cancelled.pdf.pdf").exists());
    }

    @Test
    public void printsTheSheetWithItsMarkupToThePrinter() throws Exception {
        List<String> before = printerFiles();
        press("Print Sheet with Markups");
        Dialog dialog = TestApp.dialog("Print");
        // The rendered image exists while the Print dialog is open; its removal after Print is
        // pressed marks the end of the job.
        File rendered = rendered();
        assertTrue(rendered.exists());
        TestApp.press(dialog, "Print");
        gone(rendered);
        assertNotNull(printed(before));
    }

    /** Print preview (the area in view, framed); its Print button prints that area with its markup. */
    @Test
    public void printPreviewPrintsTheAreaInViewToThePrinter() throws Exception {
        press("Print Preview...");
        // Listed after the preview is up and before Print is pressed, so only the preview's job
        // counts as new.
        List<String> before = printerFiles();
        TestApp.press(FastCatController.getMainFrame(), "Print");
        TestApp.press(TestApp.dialog("Print"), "Print");
        // Only waits for the printed file; the file itself is not checked further.
        printed(before);
        TestApp.waitFor("the viewer back from the preview", new Callable<Boolean>() {
            public Boolean call() {
                AbstractButton print = TestApp.button(FastCatController.getMainFrame(), "Print");
                return print != null && print.isEnabled();
            }
        });
    }

    static void assertImageOnPage(PdfReader reader) {
        // A page whose resources hold no XObject dictionary fails with the message below rather
        // than an exception.
        PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertNotNull("no image on the page", xobjects);
        // Only the first XObject is checked, and its subtype must be Image.
        PdfName name = (PdfName) xobjects.getKeys().iterator().next();
        assertEquals(PdfName.IMAGE, xobjects.getAsStream(name).getAsName(PdfName.SUBTYPE));
    }

    /** Opens the print selection panel with the ribbon's Print button and presses one of the panel's buttons. */
    private static void press(String button) throws Exception {
        TestApp.press(FastCatController.getMainFrame(), "Print");
        TestApp.press(TestApp.showing(PrintSelectionPanel.class), button);
    }

    /**
     * Presses the button, gives the file in the save dialog and saves, or cancels; then waits for the export to end
     * (it deletes the rendered sheet image it wrote beside the sheet file).
     */
    private static void choose(String button, final File file, final boolean save) throws Exception {
        press(button);
        final Dialog dialog = TestApp.dialog("Save");
        File rendered = rendered();
        assertTrue(rendered.exists());
        TestApp.edt(new Runnable() {
            public void run() {
                JFileChooser chooser = TestApp.find(dialog, JFileChooser.class);
                chooser.setSelectedFile(file);
                if (save) {
                    chooser.approveSelection();
                } else {
                    chooser.cancelSelection();
                }
            }
        });
        gone(rendered);
    }

    /** The image of the sheet with its markups that a print or export job writes beside the sheet file. */
    private static File rendered() {
        // Swaps the last extension for .png, e.g. /data/12/100/1001.tif becomes
        // /data/12/100/1001.png.
        return new File(FastCatController.getSheetManager(HOST).getCurrentSheet().getFullPath()
                .replaceAll("\\.[^.]*$", ".png"));
    }

    /** Waits for the job to end: it deletes the image it rendered. */
    private static void gone(final File rendered) throws Exception {
        TestApp.waitFor("the job to end", new Callable<Boolean>() {
            public Boolean call() {
                return !rendered.exists();
            }
        });
    }

    /** The files of the CUPS PDF printer's folder, ~/PDF (each job writes a new one). */
    static List<String> printerFiles() {
        String[] names = new File(System.getProperty("user.home"), "PDF").list();
        // File.list gives null when ~/PDF does not exist yet, which counts as no files.
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    /** The PDF the CUPS PDF printer wrote for a job sent after the files were listed, once it is all written. */
    static File printed(final List<String> before) throws Exception {
        final File dir = new File(System.getProperty("user.home"), "PDF");
        final File[] found = new File[1];
        TestApp.waitFor("the PDF printer's file in " + dir, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (String name : printerFiles()) {
                    // Any .pdf name absent from the earlier listing is taken; if several appear,
                    // the last one listed wins.
                    if (name.endsWith(".pdf") && !before.contains(name)) {
                        found[0] = new File(dir, name);
                    }
                }
                // The file counts only once it reads as a one-page PDF, the sign the printer has
                // finished writing it.
                return found[0] != null && new PdfReader(found[0].getPath()).getNumberOfPages() == 1;
            }
        });
        return found[0];
    }
}
