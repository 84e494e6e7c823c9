/*
 * Runs Update Project and Send/Receive through the controller's doUIAction against a server
 * started on a home made for this class, then checks the local database, the server's answers and
 * the screens. openProject runs once before all tests, so every test shares one logged-in session,
 * one server and project 1's data. Each test therefore creates items with titles of its own and
 * checks them by title. updateProject and sendReceive return only once idle() holds, so the
 * assertions after them see the finished sync and the reloaded project. Two tests swap the server
 * URL property during their run and restore it in a finally block.
 */
package com.seldazo.client.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.jvnet.flamingo.ribbon.JRibbon;

import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.ui.panels.ProjectNavigationPanel;
import com.seldazo.client.ui.panels.SyncStatusPanel;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.DocumentRevisionBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtMarkupRevBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtNoteRevBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.request.RequestFRFICommentBean;
import com.seldazo.common.beans.request.RequestMarkupBean;
import com.seldazo.common.beans.response.ResponseAttachmentBean;
import com.seldazo.common.beans.response.ResponseFRFIBean;
import com.seldazo.common.beans.response.ResponseMarkupBean;
import com.seldazo.common.beans.response.ResponseSnapshotBean;
import com.seldazo.common.drawing.ContactListLoader;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.persistence.dao.DocumentRevisionDao;
import com.seldazo.common.util.FileStore;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.server.FastCatServer;
import com.seldazo.testsupport.TestApp;

/**
 * Update project (the full sync) and send/receive of a downloaded project against the server stand-in,
 * behind the login, and the sync with the server unreachable or answering a step with an error.
 */
public class VersionManagerTest {

    /**
     * Set once by openProject and shared by all tests; image files and downloads are written under
     * it.
     */
    private static File home;

    /**
     * Runs once for the whole class. What it opens stays open for every test, which is why each
     * test finds project 1 already loaded.
     */
    @BeforeClass
    public static void openProject() throws Exception {
        home = TestApp.home("sync");
        TestApp.startServer(home);
        TestApp.startBehindLicence();
        TestApp.login("jane.smith");
        TestApp.installedSeat("FC-SEAT-0001");
        TestApp.openProject(1);
    }

    /**
     * Stores one offline item of each kind, has another user put a markup on sheet 2, and ages
     * document 1's local revision. It then runs Update Project twice: the first run must move
     * everything in both directions, and the second must find nothing and leave the sync date
     * alone.
     */
    @Test
    public void updateProjectUploadsWhatWasMadeOfflineAndBringsDownWhatOthersSent() throws Exception {
        FtMarkupBean markup = markup("Offline markup", 1);
        MarkupDAO.insertLayer(1, markup);
        NoteDao.createOutOfSyncNote(1, note("Offline note"));
        SnapshotDAO.createNewOutOfSyncSnapshot(1, snapshot("Offline snapshot"));
        FastLinkDao.createOutOfSyncFastLink(1, fastLink("Offline link", 3));
        FieldRequestBean request = fieldRequest("Offline FRFI", true);
        // another user sends a markup on A-102 to the server meanwhile
        RequestMarkupBean upload = new RequestMarkupBean();
        upload.setRequestType(6005);
        upload.setMarkupBean(markup("Tom's markup", 2));
        // Sent straight through ServerConnector rather than the client, so the markup exists only
        // on the server and the sync has to download it.
        assertEquals(1, ServerConnector.sendRequest(url(), upload, null).getResponseType());
        // The last sync date under key 9000 for project 1 is compared after each sync. The first
        // sync must move it forward; the second must leave it unchanged.
        Date markupsBefore = AbstractSyncManager.getLastSyncDate(9000, 1, null);
        TestApp.loadSheet("designGrid", 1);
        // the door schedule's revision here is older than the server's
        DocumentRevisionBean revision = DocumentRevisionDao.findRevision(1, null);
        // new Date(0) is the epoch, earlier than any real modification date, so the local revision
        // counts as stale and the report must show it updated.
        revision.setDate_last_modified(new Date(0));
        DocumentRevisionDao.saveDocumentRevision(revision, null, null);

        String report = updateProject();

        assertTrue(report, report.contains("Uploaded markup [ Offline markup ]"));
        assertTrue(report, report.contains("Downloaded markup [ Tom's markup ]"));
        assertTrue(report, report.contains("Updated Document Revision."));
        // It is not enough that the record changed: the path the updated revision gives must be an
        // existing file.
        assertTrue("the revision's file", new File(DocumentRevisionDao.findRevision(1, null).getFullpath()).isFile());
        FtMarkupBean onServer = null;
        // The server's list for project 1 (request 6016, read as a ResponseMarkupBean) is searched
        // by title; if several markups match, the last one wins.
        for (FtMarkupBean m : ((ResponseMarkupBean) TestApp.general(6016, 1, null)).getMarkupList()) {
            if (m.getTitle().equals("Offline markup")) {
                onServer = m;
            }
        }
        assertNotNull("the markup on the stand-in", onServer);
        assertTrue(onServer.getId() > 0 && onServer.getRevList().get(0).getId() > 0);
        assertTrue(MarkupDAO.getOutOfSyncMarkupsForProject(1).isEmpty());
        // Looking the markup up locally by the server's id must return it, which shows the local
        // row took over the server id.
        assertEquals("Offline markup", MarkupDAO.getMarkupById((int) onServer.getId(), null).getTitle());
        assertTrue(titles(MarkupDAO.fetchMarkupsForProject(1, null, false, false)).contains("Tom's markup"));
        assertTrue("the navigator lists it", listed(ProjectNavigationPanel.getCurrent()).contains("Tom's markup"));
        assertTrue(NoteDao.getUnsyncedNotes(1).isEmpty() && FastLinkDao.getOutOfSyncFastLinksForProject(1, null).isEmpty());
        // Every snapshot and attachment the server lists for project 1 must be downloadable, so an
        // upload that sent the record without its image or file fails here. Each download is saved
        // under home with an s or a prefix plus its id.
        for (FtSnapshotBean s : ((ResponseSnapshotBean) TestApp.general(6015, 1, null)).getSnapshotList()) {
            assertNotNull("image of " + s, FileStore.downloadFile(6018, (int) s.getId(), new File(home, "s" + s.getId()).getPath()));
        }
        for (AttachmentBean a : ((ResponseAttachmentBean) TestApp.general(6017, 1, null)).getAttachmentBeanList()) {
            assertNotNull("file of " + a, FileStore.downloadFile(6019, a.getId(), new File(home, "a" + a.getId()).getPath()));
        }
        // the request, its comment and its recipient now go by the server's id
        int frfiId = 0;
        // Found by subject, since the request's local id gives way to the server's; frfiId stays 0
        // if nothing matches.
        for (FieldRequestBean f : ((ResponseFRFIBean) TestApp.general(7004, 1, null)).getFrfiBeanList()) {
            if (f.getSubject().equals(request.getSubject())) {
                frfiId = f.getId();
            }
        }
        assertTrue(frfiId > 0);
        // Exactly one comment, the one the wizard-style save created, must hang on the server id,
        // and it too must carry a positive id.
        assertEquals(1, FieldRequestCommentDao.getCommentsForRequest(frfiId, null).size());
        assertTrue(FieldRequestCommentDao.getCommentsForRequest(frfiId, null).get(0).getId() > 0);
        Date markupsAfter = AbstractSyncManager.getLastSyncDate(9000, 1, null);
        assertTrue(markupsAfter.after(markupsBefore));

        // A second run straight afterwards has nothing to send or fetch, so the report must say so
        // and the sync date must not move.
        String second = updateProject();
        assertTrue(second, second.contains("no changes were made"));
        assertEquals(markupsAfter, AbstractSyncManager.getLastSyncDate(9000, 1, null));
    }

    @Test
    public void sendReceiveSendsTheFieldRequestsOnly() throws Exception {
        MarkupDAO.insertLayer(1, markup("Markup kept back", 1));
        fieldRequest("Sent by send/receive", false);

        sendReceive();
        assertTrue(titles(MarkupDAO.getOutOfSyncMarkupsForProject(1)).contains("Markup kept back"));

        // a reply to FRFI-001, as the wizard saves it, while another user comments on it on the server
        FieldRequestBean frfi = null;
        for (FieldRequestBean f : FieldRequestDao.getFieldRequests(1, 1)) {
            // Precondition: request 1 must be among project 1's requests, or frfi stays null and
            // the next line fails.
            frfi = f.getId() == 1 ? f : frfi;
        }
        // The reply's order is the current comment count, which places it after the stored
        // comments; for example, with one comment stored it gets order 1.
        frfi.getCommentList().add(comment(1, "Jane's reply", FieldRequestCommentDao.getCommentsForRequest(1, null).size()));
        frfi.setStatus(0);
        TestApp.saveRequest(frfi, 1);
        RequestFRFICommentBean toms = new RequestFRFICommentBean();
        toms.setRequestType(7002);
        // The other user's comment goes straight to the server, so only the second Send/Receive
        // can bring it down.
        toms.setFrfiCommentBean(comment(2, "Tom's comment", 1));
        assertEquals(1, ServerConnector.sendRequest(url(), toms, null).getResponseType());

        sendReceive();
        ArrayList<String> local = new ArrayList<String>();
        for (FieldRequestCommentBean c : FieldRequestCommentDao.getCommentsForRequest(1, null)) {
            // Comments with id 0 or less get an " (unsent)" suffix, so the contains checks below
            // pass only for comments that came back with a server id.
            local.add(c.getComment() + (c.getId() > 0 ? "" : " (unsent)"));
        }
        assertTrue(local.toString(), local.contains("Jane's reply") && local.contains("Tom's comment"));
        for (FieldRequestBean f : ((ResponseFRFIBean) TestApp.general(7004, 1, null)).getFrfiBeanList()) {
            if (f.getId() == 1) {
                assertEquals(3, f.getCommentList().size());
            }
        }
    }

    @Test
    public void withTheServerUnreachableTheSyncSaysSoAndChangesNothing() throws Exception {
        MarkupDAO.insertLayer(1, markup("Markup made offline", 1));
        Date markupsBefore = AbstractSyncManager.getLastSyncDate(9000, 1, null);
        String url = url();
        System.setProperty("fastcat.server.url", "http://127.0.0.1:1/fastcat");
        try {
            // invokeLater posts the action and returns at once, so the test thread can go on to
            // find the dialog the action opens.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FastCatController.doUIAction(ClientAction.UPDATE_PROJECT, null, null);
                }
            });
            final Dialog dialog = TestApp.dialog("No Internet Connection Found");
            TestApp.edt(new Runnable() {
                public void run() {
                    dialog.dispose();
                }
            });
        } finally {
            // Restored in finally so the remaining tests reach the suite's server even if the
            // dialog never appears.
            System.setProperty("fastcat.server.url", url);
        }
        assertTrue(titles(MarkupDAO.getOutOfSyncMarkupsForProject(1)).contains("Markup made offline"));
        assertEquals(markupsBefore, AbstractSyncManager.getLastSyncDate(9000, 1, null));
    }

    @Test
    public void aServerErrorInAStepStopsTheStepsAfterItAndIsReported() throws Exception {
        MarkupDAO.insertLayer(1, markup("Markup behind the error", 1));
        // a server that no longer has the project: the first step (contacts) gets an error
        File data = new File(home, "server-without-project");
        data.mkdirs();
        String seed = new String(FastCatServer.class.getResourceAsStream("seed/fastcat-seed.txt").readAllBytes(), "UTF-8");
        // (?m) makes ^ and $ match at each line, so every line starting with "ProjectBean "
        // becomes empty while the rest of the seed is kept.
        Files.write(new File(data, "fastcat-seed.txt").toPath(), seed.replaceAll("(?m)^ProjectBean .*$", "").getBytes("UTF-8"));
        FastCatServer other = FastCatServer.start(data, 0);
        String url = url();
        System.setProperty("fastcat.server.url", other.getUrl());
        String report;
        try {
            report = updateProject();
        } finally {
            System.setProperty("fastcat.server.url", url);
            other.stop();
        }
        assertTrue(report, report.contains("error code [404]"));
        assertTrue(titles(MarkupDAO.getOutOfSyncMarkupsForProject(1)).contains("Markup behind the error"));
    }

    // ---- the user's side -------------------------------------------------------------------------------

    /** Update Project, as the ribbon starts it; waits for the report, closes it, and returns its text. */
    private static String updateProject() throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.UPDATE_PROJECT, null, null);
            }
        });
        // The anonymous Callable cannot assign a local variable, but it can fill this array slot,
        // which is read after the wait.
        final SyncStatusPanel[] panel = new SyncStatusPanel[1];
        TestApp.waitFor("the sync report", new Callable<Boolean>() {
            public Boolean call() {
                panel[0] = TestApp.showing(SyncStatusPanel.class);
                return panel[0] != null && idle();
            }
        });
        JEditorPane report = TestApp.inside(panel[0], JEditorPane.class);
        // Reads the whole document, from offset 0 to its length, as plain text.
        String text = report.getDocument().getText(0, report.getDocument().getLength());
        final JRibbon[] shown = new JRibbon[1];
        TestApp.edt(new Runnable() { // after the reload's screens, which the event thread lays out
            public void run() {
                shown[0] = TestApp.showing(JRibbon.class);
            }
        });
        // The ribbon on screen must be the one RibbonManager holds, so the reload ended on the
        // project's ribbon.
        assertSame("the ribbon of the project", RibbonManager.getInstance().getRibbon(), shown[0]);
        TestApp.press(panel[0], "OK");
        // Runs of whitespace, line breaks included, become one space. A report line "Uploaded
        // markup [" followed on the next line by " Offline markup ]" therefore still matches
        // "Uploaded markup [ Offline markup ]".
        return text.replaceAll("\\s+", " ");
    }

    /** Send/Receive, as the ribbon starts it; waits until no request is left to send and the reload ended. */
    private static void sendReceive() throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.SEND_RECEIVE, null, null);
            }
        });
        TestApp.waitFor("the requests to be sent", new Callable<Boolean>() {
            public Boolean call() {
                FieldRequestBean[] unsent = FieldRequestDao.getFieldRequests(1, 0, null);
                // The query with (1, 0, null) is taken as the list still to send. A null result
                // and an empty one both count as done, and idle() must also hold.
                return (unsent == null || unsent.length == 0) && idle();
            }
        });
    }

    /** No background task (the sync, the project reload after it) is running, and the project is loaded. */
    private static boolean idle() {
        return TestApp.backgroundTasksEnded() && ProjectFacade.isProjectLoaded();
    }

    /** The titles of the markups in the navigator's markup list. */
    private static ArrayList<String> listed(Container in) {
        ArrayList<String> titles = new ArrayList<String>();
        for (Component c : in.getComponents()) {
            // JList is tested before Container because a JList is itself a Container, so a list's
            // own child components are not searched. Only FtMarkupBean entries are collected, and
            // nested containers add their titles recursively.
            if (c instanceof JList) {
                ListModel<?> model = ((JList<?>) c).getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    if (model.getElementAt(i) instanceof FtMarkupBean) {
                        titles.add(((FtMarkupBean) model.getElementAt(i)).getTitle());
                    }
                }
            } else if (c instanceof Container) {
                titles.addAll(listed((Container) c));
            }
        }
        return titles;
    }

    /**
     * A markup on project 1 by user 1. A fresh, empty revision list is set before setRevision is
     * called with the title, a fixed drawing string and 1.
     */
    private static FtMarkupBean markup(String title, int sheet) {
        FtMarkupBean m = new FtMarkupBean();
        m.setIdProj(1);
        m.setIdSheet(sheet);
        m.setIdCreator(1);
        m.setTitle(title);
        m.setRevList(new ArrayList<FtMarkupRevBean>());
        m.setRevision(title, "L:ff0000:3:0:100,100;300,200", 1);
        return m;
    }

    /**
     * A note on project 1 whose single revision's text equals its title.
     */
    private static FtNoteBean note(String title) {
        FtNoteBean note = new FtNoteBean();
        note.setIdProj(1);
        note.setTitle(title);
        FtNoteRevBean rev = new FtNoteRevBean();
        FtTextBean text = new FtTextBean();
        text.setText(title);
        rev.setTextBean(text);
        note.setRevision(rev);
        return note;
    }

    private static FtSnapshotBean snapshot(String title) throws Exception {
        File image = new File(home, title + ".jpg");
        // A new TYPE_INT_RGB image starts all black. Written as a 40 by 30 JPEG named after the
        // title, it gives the snapshot a real file for the upload to send.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
        FtSnapshotBean snapshot = new FtSnapshotBean();
        snapshot.setIdProj(1);
        snapshot.setTitle(title);
        snapshot.setImagePath(image.getPath());
        snapshot.setSnapshotVectorsAndText("", title, "jane.smith");
        return snapshot;
    }

    /**
     * No project id is set. The single revision links to the given sheet with link type 1 and is
     * added to the list getRevList returns.
     */
    private static FtFastLinkBean fastLink(String title, int toSheet) {
        FtFastLinkBean link = new FtFastLinkBean();
        link.setTitle(title);
        FtFastLinkRevBean rev = new FtFastLinkRevBean();
        rev.setLinkTo_id(toSheet);
        rev.setLinkTo_type(1);
        rev.setDateCreated(new Date());
        link.getRevList().add(rev);
        return link;
    }

    /** A request saved as the field request wizard saves it: a comment (with a photo) to the first contact. */
    private static FieldRequestBean fieldRequest(String subject, boolean withPhoto) throws Exception {
        AttachmentBean attachment = null;
        // Without a photo, attachment stays null and TestApp.request receives null.
        if (withPhoto) {
            File photo = new File(home, subject + ".jpg");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            attachment = TestApp.attachment(subject, photo);
            attachment.setDate_created(new Date());
            attachment.setDate_last_modified(new Date());
        }
        FieldRequestBean request = TestApp.request(1, subject, subject, attachment);
        request.setStatus(1);
        request.setPriority(1);
        // Saved to the first contact loaded for project 1, so that contact list must not be empty.
        TestApp.saveRequest(request, ContactListLoader.loadContacts(1).get(0).getId());
        return request;
    }

    /**
     * Always targets request 1; the user, text and order come from the caller.
     */
    private static FieldRequestCommentBean comment(int user, String text, int order) {
        FieldRequestCommentBean comment = new FieldRequestCommentBean();
        comment.setFieldRequestID(1);
        comment.setUserID(user);
        comment.setComment(text);
        comment.setCommentOrder(order);
        comment.setDate_created(new Date());
        return comment;
    }

    private static ArrayList<String> titles(ArrayList<FtMarkupBean> markups) {
        ArrayList<String> titles = new ArrayList<String>();
        for (FtMarkupBean m : markups) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Read on every call rather than cached, because two tests swap the property while they run.
     */
    private static String url() {
        return System.getProperty("fastcat.server.url");
    }
}
