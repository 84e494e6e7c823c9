package com.seldazo.client.ui.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.testsupport.TestApp;

/**
 * Behind the login with sheet A-101 open and its markup shown: the print selection panel exports the sheet with
 * its markup to the PDF file chosen in the save dialog, writes nothing when that dialog is cancelled, and prints
 * the sheet with its markup to the printer (Debian's CUPS PDF printer, which writes a PDF under ~/PDF).
 */
public class PrintSelectionPanelTest {

    private static final String HOST = "designGrid";

    private static File home;

    @BeforeClass
    public static void openSheetWithMarkup() throws Exception {
        home = TestApp.home("print");
        TestApp.startServer(home);
        TestApp.startBehindLicence();
        TestApp.login("jane.smith");
        TestApp.openProject(1);
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.LOAD_SHEET, HOST, 1);
            }
        });
        TestApp.waitFor("sheet A-101 in view with its markup", new Callable<Boolean>() {
            public Boolean call() {
                SheetManager manager = FastCatController.getSheetManager(HOST);
                if (manager.getCurrentView() == null || manager.getCurrentSheet().getMarkupBeanList() == null
                        || manager.getCurrentSheet().getMarkupBeanList().isEmpty()) {
                    return false;
                }
                manager.getSheetInfoPanels().setSelectedDrawing(manager.getCurrentSheet(), true, true);
                manager.checkAllMarkups(true);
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
        assertEquals(3456f, page.getWidth(), 0.1f);
        assertEquals(2592f, page.getHeight(), 0.1f);
        PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertNotNull("no image on the page", xobjects);
        PdfName name = (PdfName) xobjects.getKeys().iterator().next();
        assertEquals(PdfName.IMAGE, xobjects.getAsStream(name).getAsName(PdfName.SUBTYPE));
        reader.close();
        assertFalse(new File(home, "A-101.pdf.pdf").exists());
    }

    @Test
    public void cancellingTheSaveDialogWritesNothing() throws Exception {
        File pdf = new File(home, "cancelled.pdf");
        choose("Export Sheet to PDF...", pdf, false);
        assertFalse(pdf.exists());
        assertFalse(new File(home, "cancelled.pdf.pdf").exists());
    }

    @Test
    public void printsTheSheetWithItsMarkupToThePrinter() throws Exception {
        long start = System.currentTimeMillis();
        press("Print Sheet with Markups");
        TestApp.press(TestApp.dialog("Print"), "Print");
        assertNotNull(printed(start));
    }

    /** Opens the print selection panel as the ribbon's Print button does and presses one of its buttons. */
    private static void press(String button) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.TOOLS_PRINT, HOST, null);
            }
        });
        TestApp.press(TestApp.showing(PrintSelectionPanel.class), button);
    }

    /**
     * Presses the button, gives the file in the save dialog and saves, or cancels; then waits for the export to end
     * (it deletes the rendered sheet image it wrote beside the sheet file).
     */
    private static void choose(String button, final File file, final boolean save) throws Exception {
        press(button);
        final Dialog dialog = TestApp.dialog("Save");
        final File rendered = new File(FastCatController.getSheetManager(HOST).getCurrentSheet().getFullPath()
                .replaceAll("\\.[^.]*$", ".png"));
        assertTrue(rendered.exists());
        TestApp.edt(new Runnable() {
            public void run() {
                JFileChooser chooser = find(dialog, JFileChooser.class);
                chooser.setSelectedFile(file);
                if (save) {
                    chooser.approveSelection();
                } else {
                    chooser.cancelSelection();
                }
            }
        });
        TestApp.waitFor("the export to end", new Callable<Boolean>() {
            public Boolean call() {
                return !rendered.exists();
            }
        });
    }

    /** The PDF the CUPS PDF printer wrote for a job sent since the given time. */
    static File printed(final long since) throws Exception {
        final File dir = new File(System.getProperty("user.home"), "PDF");
        final File[] found = new File[1];
        TestApp.waitFor("the PDF printer's file in " + dir, new Callable<Boolean>() {
            public Boolean call() {
                File[] files = dir.listFiles();
                for (File f : files == null ? new File[0] : files) {
                    if (f.getName().endsWith(".pdf") && f.lastModified() >= since - 1000 && f.length() > 0) {
                        found[0] = f;
                    }
                }
                return found[0] != null;
            }
        });
        assertTrue(new PdfReader(found[0].getPath()).getNumberOfPages() >= 1);
        return found[0];
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
