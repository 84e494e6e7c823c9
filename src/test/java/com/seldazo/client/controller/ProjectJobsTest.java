/*
 * Runs against one project that the @BeforeClass hook downloads and opens once for the whole
 * class, so all three tests share the same local database, file store and main frame, and their
 * run order is not fixed. The first test counts the stored rows and checks that each stored path
 * is a file on disk. The second reads the navigation sheet map and the feature gate, then compares
 * them with what the ribbon and the Project Details text show. The third deletes one sheet file
 * and runs the scan from the Home panel. Screen states are polled with TestApp.waitFor until they
 * hold, not asserted at once.
 */
package com.seldazo.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.ui.panels.ProjectHomePanel;
import com.seldazo.client.ui.panels.ScanResultPanel;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.drawing.DocumentDao;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.drawing.FloorDao;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.drawing.TradesDAO;
import com.seldazo.common.persistence.dao.DocumentRevisionDao;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.testsupport.TestApp;

/**
 * Behind the login, with the stand-in's project 1 downloaded through the program's own download job and opened:
 * what the download stored, what opening fills, the project details, and the scan.
 */
public class ProjectJobsTest {

    @BeforeClass
    public static void downloadAndOpen() throws Exception {
        // Project id 1 here is the id that every DAO call below is given.
        TestApp.openProjectAs("projectjobs", "jane.smith", 1);
    }

    @Test
    public void theDownloadStoresTheProjectItsFilesAndThumbnails() throws Exception {
        assertEquals(2, DrawingSetDAO.getDrawingSets(1).length);
        assertEquals(2, TradesDAO.getTradesForProject(1).length);
        assertEquals(2, FloorDao.getFloors(1).length);
        assertEquals(2, ContactListLoader.loadContacts(1).size());
        // Seven drawings are expected; for each one, the first entry of its revision list must
        // have both its file and its thumbnail on disk, and the drawing number is the failure
        // message, so a missing file names its sheet.
        ArrayList<FtDrawingBean> drawings = DrawingDAO.findDrawingsForProject(1);
        assertEquals(7, drawings.size());
        for (FtDrawingBean drawing : drawings) {
            FtDrawingRevBean rev = drawing.getRevList().get(0);
            assertTrue(drawing.getDrawingNumber(), new File(rev.getFullPath()).isFile());
            assertTrue(drawing.getDrawingNumber(), new File(drawing.buildThumbnailPath(rev.getFullPath())).isFile());
        }
        assertEquals(1, DocumentDao.countDocuments(1));
        // The revision list is read in a session opened only for this call, and the path is taken
        // out before the session is closed on the next line.
        String document = DocumentRevisionDao.getDocumentRevisions(1, SessionManager.openSession(), null).get(0).getFullpath();
        SessionManager.closeSession();
        assertTrue(new File(document).isFile());
        assertEquals(1, NoteDao.countNotesForProject(1));
        assertEquals(1, MarkupDAO.loadMarkupsForProject(1).size());
        assertEquals(1, FastLinkDao.getFastLinkCountForProject(1));
        assertEquals(1, FieldRequestDao.countFRFIs(1));
        assertEquals(1, SnapshotDAO.getSnapshotsCountForProject(1));
        // Snapshots are checked through two DAOs, SnapshotDAO and AttachmentDao, and each of them
        // must report one snapshot whose image path is a file on disk.
        assertTrue(new File(SnapshotDAO.getSnapshotsForProjectDefault(1).get(0).getImagePath()).isFile());
        assertEquals(1, AttachmentDao.retrieveSnapshotsForProject(1).size());
        assertTrue(new File(AttachmentDao.retrieveSnapshotsForProject(1).get(0).getSnapshot_path()).isFile());
    }

    @Test
    public void openingFillsTheSheetMapTheRibbonAndTheDetails() throws Exception {
        // the sheet map of the neighbour navigation: grid places x:y:z of both sets
        assertEquals("A-102", ProjectFacade.getNavigationSheet("2:1:0").getSheetNumber());
        // Keys are x:y:z grid places: "2:1:0" is column 2 of row 1 at z 0 (A-102), "1:2:0" is
        // column 1 of row 2 (A-201), and "1:1:1" is the first place at z 1, which belongs to the
        // shop grid (S-101).
        assertEquals("A-201", ProjectFacade.getNavigationSheet("1:2:0").getSheetNumber());
        assertEquals("S-101", ProjectFacade.getNavigationSheet("1:1:1").getSheetNumber());
        assertTrue(ProjectFacade.hasGridSheets("designGrid"));
        // the project's feature edition is read, and the ribbon's zoom tools follow it
        assertTrue(FeatureGate.isEnabled(ClientAction.FEATURE_NOTES_PUBLIC));
        // The wait passes when Fit Page's enabled state equals the gate's answer, so it holds for
        // editions with or without advanced zoom; it only needs the ribbon to agree with the
        // edition.
        TestApp.waitFor("the ribbon's Fit Page as the edition says", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.button(FastCatController.getMainFrame(), "Fit Page").isEnabled()
                        == FeatureGate.isEnabled(ClientAction.FEATURE_ZOOM_ADVANCED);
            }
        });

        TestApp.press(FastCatController.getMainFrame(), "Project Details");
        TestApp.waitFor("the project details with their counts", new Callable<Boolean>() {
            public Boolean call() {
                JTextArea details = TestApp.showing(JTextArea.class);
                // The text must match the exact tab and newline layout, and the counts are the
                // same ones the first test reads from the DAOs: 7 sheets and one of each other
                // kind.
                return details != null && details.getText().contains("Sheets:\t7\n")
                        && details.getText().contains("Notes:\t1\nMarkups:\t1\n")
                        && details.getText().contains("Snapshots:\t1\nFastLinks:\t1\nField requests:\t1\nDocuments:\t1\n");
            }
        });
    }

    @Test
    public void theScanDownloadsADeletedSheetFileAgainAndReportsIt() throws Exception {
        // This is drawing 1's first revision file; the scan report below is expected to name
        // A-101, the sheet whose file is removed here.
        final File sheet = new File(DrawingDAO.findDrawingById(1).getRevList().get(0).getFullPath());
        // The delete must succeed here, otherwise the scan would find nothing missing and the
        // report check could not tell anything.
        assertTrue(sheet.delete());
        TestApp.press(TestApp.showing(ProjectHomePanel.class), "Scan Project");
        TestApp.waitFor("the scan report", new Callable<Boolean>() {
            public Boolean call() {
                ScanResultPanel report = TestApp.showing(ScanResultPanel.class);
                // The editor pane is looked up only once a ScanResultPanel shows, so another
                // showing editor pane is not read before the report appears.
                JEditorPane text = report == null ? null : TestApp.showing(JEditorPane.class);
                return text != null && text.getText().contains("A-101") && text.getText().contains("Downloaded new drawing.");
            }
        });
        // The scan's download writes the file back to the same path that was deleted.
        assertTrue(sheet.isFile());
    }
}
