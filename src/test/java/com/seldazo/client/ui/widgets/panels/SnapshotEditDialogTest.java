/*
 * Opens project 1 as jane.smith, loads sheet 1 into the designGrid host, and views the sheet's
 * first snapshot, whose title must be "Stair core". Both tests use that one open snapshot dialog.
 * One retitles it with a '/' and prints it, then waits for the new file in the printer folder
 * through PrintSelectionPanelTest's helpers. The other exports it through the save dialog and
 * reads the PDF back.
 */
package com.seldazo.client.ui.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Dialog;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.testsupport.TestApp;

/**
 * Behind the login with sheet A-101 open, its snapshot "Stair core" viewed: the snapshot prints to the printer and
 * exports to the PDF file chosen in the save dialog.
 */
public class SnapshotEditDialogTest {

    /**
     * The host name used both to look up the sheet manager and to address the snapshot action.
     */
    private static final String HOST = "designGrid";

    /**
     * The opened project's home folder, where the export is saved.
     */
    private static File home;

    @BeforeClass
    public static void viewSnapshot() throws Exception {
        home = TestApp.openProjectAs("snapshot-print", "jane.smith", 1);
        TestApp.loadSheet(HOST, 1);
        final FtSnapshotBean snapshot = FastCatController.getSheetManager(HOST).getCurrentSheet().getSnapshotList().get(0);
        assertEquals("Stair core", snapshot.getTitle());
        TestApp.edt(new Runnable() {
            public void run() {
                // Viewing is requested through the controller on the event thread, passing the
                // host and the snapshot bean.
                FastCatController.doUIAction(ClientAction.SNAPSHOT_VIEW, HOST, snapshot);
            }
        });
        TestApp.snapshotDialog();
    }

    /** The snapshot's title is a label, not a path: a title with a '/' leaves nothing in the working folder. */
    @Test
    public void printsTheSnapshotToThePrinter() throws Exception {
        // The printer folder is listed before printing, so printed can tell the new file from
        // older ones.
        List<String> before = PrintSelectionPanelTest.printerFiles();
        final SnapshotEditDialog dialog = TestApp.showing(SnapshotEditDialog.class);
        TestApp.edt(new Runnable() {
            public void run() {
                // Read as a path, "Stair core 1/2" would name a file "2" in a folder "Stair core
                // 1" under the working directory; the assertion below checks that no such folder
                // appears.
                TestApp.find(dialog, JTextField.class).setText("Stair core 1/2");
            }
        });
        TestApp.press(dialog, "Print");
        PrintSelectionPanelTest.printed(before);
        assertFalse(new File("Stair core 1").exists());
    }

    @Test
    public void exportsTheSnapshotToThePdfFileChosen() throws Exception {
        // The name is given without an extension; the test expects the export to add ".pdf".
        final File pdf = new File(home, "stair-core");
        TestApp.press(TestApp.showing(SnapshotEditDialog.class), "Export PDF...");
        final Dialog dialog = TestApp.dialog("Save");
        TestApp.edt(new Runnable() {
            public void run() {
                JFileChooser chooser = TestApp.find(dialog, JFileChooser.class);
                chooser.setSelectedFile(pdf);
                chooser.approveSelection();
            }
        });
        final File written = new File(home, "stair-core.pdf");
        // A file can exist before it is fully written, so the wait holds until PdfReader reads it
        // with one page.
        TestApp.waitFor(written + " to be written", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return written.exists() && new PdfReader(written.getPath()).getNumberOfPages() == 1;
            }
        });
        PdfReader reader = new PdfReader(written.getPath());
        // The page width is expected to be 3456, as in PrintSelectionPanelTest's sheet export,
        // within a tolerance of 0.1.
        assertEquals(3456f, reader.getPageSize(1).getWidth(), 0.1f);
        PrintSelectionPanelTest.assertImageOnPage(reader);
    }
}
