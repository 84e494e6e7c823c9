/*
 * Logs in, opens project 1 and shows the Communicator once for both tests. The tests then drive it
 * through its buttons and read back what it shows. The first test reads the text of the showing
 * editor panes and tables for the inboxes and contacts. The second saves a new request with a
 * photo attachment locally and posts a reply straight to the server. It then runs Send/Receive and
 * waits until every local request and attachment has a positive id and request 1 has two comments.
 * Finally it compares the local rows, the server's list and the downloaded file with what was
 * saved. Both tests share the same home directory, database and server state.
 */
package com.seldazo.fieldrequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.attachment.dao.FieldRequestContactDao;
import com.seldazo.chooser.MessagePreviewPane;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FieldRequestContactBean;
import com.seldazo.common.beans.request.RequestFRFICommentBean;
import com.seldazo.common.beans.response.ResponseFRFIBean;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.util.FileStore;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.testsupport.TestApp;

/**
 * The Communicator behind the login with project 1 open: the inboxes with the preview of the selected
 * request and the contacts, and Send/Receive with the server stand-in.
 */
public class CommunicatorTest {

    /**
     * The test home returned by openProjectAs. The second test writes its photo and its downloaded
     * copy here.
     */
    private static File home;

    @BeforeClass
    public static void openProject() throws Exception {
        home = TestApp.openProjectAs("communicator", "jane.smith", 1);
        // Showing the Communicator goes through TestApp.edt, as every other UI call in this class
        // does.
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.showCommunicator();
            }
        });
    }

    @Test
    public void inboxesPreviewTheSelectedRequestWithItsThreadAndShowTheContacts() throws Exception {
        TestApp.press(FastCatController.getMainFrame().getCommunicator(), "FRFI Inbox");
        // Rows are picked by their number in column 3, the column that later carries the "SR #"
        // header in the SR inbox.
        selectRow("FRFI-001");
        // The test waits until the preview shows the number rather than assuming it changes as
        // soon as the row is selected.
        TestApp.waitFor("the preview of FRFI-001", new Callable<Boolean>() {
            public Boolean call() {
                return text(TestApp.showing(MessagePreviewPane.class)).contains("FRFI-001");
            }
        });
        // The preview is expected to hold the question, the attachment's name and a contact of the
        // thread.
        String preview = text(TestApp.showing(MessagePreviewPane.class));
        assertTrue(preview, preview.contains("Door D-04 is drawn 900 wide, the schedule says 1000."));
        assertTrue(preview, preview.contains("Site photo"));
        assertTrue(preview, preview.contains("Ada Okafor"));

        TestApp.press(FastCatController.getMainFrame().getCommunicator(), "SR Inbox");
        assertEquals("SR #", showingTable().getColumnName(3));

        TestApp.press(FastCatController.getMainFrame().getCommunicator(), "Contacts");
        String contacts = text(FastCatController.getMainFrame().getCommunicator());
        assertTrue(contacts, contacts.contains("Piet de Vries") && contacts.contains("piet@northsteel.example"));
        assertTrue(contacts, contacts.contains("Ada Okafor") && contacts.contains("Lind & Okafor Architects"));
    }

    @Test
    public void sendReceiveUploadsTheNewRequestWithItsFilesAndBringsDownTheReplies() throws Exception {
        // a new FRFI to Piet de Vries with a photo, saved as the wizard saves it
        File photo = new File(home, "photo.jpg");
        // The five bytes give the attachment a known content to compare the stored and served
        // copies against.
        Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
        AttachmentBean attachment = TestApp.attachment("Photo", photo);
        attachment.setOriginType(3);
        // The checks below expect this request to reach contact id 2 and to carry its text as the
        // first comment.
        TestApp.saveRequest(TestApp.request(1, "", "Which primer for the stair stringers?", attachment), 2);

        // meanwhile Tom answers FRFI-001 on the server
        FieldRequestCommentBean answer = new FieldRequestCommentBean();
        // Id -1 marks the comment as new. Order 1 puts it after request 1's first comment, so
        // after the sync it is the second of two.
        answer.setId(-1);
        answer.setFieldRequestID(1);
        answer.setCommentOrder(1);
        answer.setComment("1000, the schedule wins.");
        answer.setUserID(2);
        answer.setDate_created(new Date());
        RequestFRFICommentBean upload = new RequestFRFICommentBean();
        // Posted straight to the server, so the only way the client can get it is through
        // Send/Receive.
        upload.setRequestType(7002);
        upload.setFrfiCommentBean(answer);
        assertEquals(1, ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), upload, null).getResponseType());

        action(ClientAction.SEND_RECEIVE);
        // A negative id on any local request or attachment means it has not yet been replaced by
        // the server's id. Only when none is left and the answer has arrived is the exchange
        // complete.
        TestApp.waitFor("the request sent and the answer received", new Callable<Boolean>() {
            public Boolean call() {
                for (FieldRequestBean r : FieldRequestDao.getFieldRequests(1, 1)) {
                    if (r.getId() < 0) {
                        return false;
                    }
                }
                for (AttachmentBean a : AttachmentDao.retrieveProjectAttachments(1, null)) {
                    if (a.getId() < 0) {
                        return false;
                    }
                }
                return FieldRequestCommentDao.getCommentsForRequest(1, null).size() == 2;
            }
        });

        FieldRequestBean sent = null;
        for (FieldRequestBean r : FieldRequestDao.getFieldRequests(1, 1)) {
            // Every request other than 1 replaces the previous pick, so the last such request in
            // the list is kept.
            sent = r.getId() != 1 ? r : sent;
        }
        assertNotNull(sent);
        // The number is built from the server id padded to three digits: id 2 gives "FRFI-002".
        assertEquals(String.format("FRFI-%03d", sent.getId()), sent.getNumber());
        assertEquals(1, sent.getStatus());
        List<FieldRequestCommentBean> comments = FieldRequestCommentDao.getCommentsForRequest(sent.getId(), null);
        assertEquals(1, comments.size());
        assertTrue(comments.get(0).getId() > 0);
        Set<FieldRequestContactBean> contacts = FieldRequestContactDao.getAllContactsForRequest(sent.getId(), null);
        assertEquals(1, contacts.size());
        assertEquals(2, contacts.iterator().next().getContact_id());
        assertTrue(contacts.iterator().next().getId() > 0);
        // The attachment belongs to the request's first comment, through its snapshot list.
        Set<AttachmentBean> attachments = comments.get(0).getSnapshotList();
        assertEquals(1, attachments.size());
        AttachmentBean stored = attachments.iterator().next();
        assertTrue(stored.getId() > 0);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(stored.getSnapshot_path()).toPath()));
        assertTrue("the user's own file stays where it was", photo.isFile());
        // Index 1 is the comment posted on the server, placed after the request's original
        // comment.
        assertEquals("1000, the schedule wins.", FieldRequestCommentDao.getCommentsForRequest(1, null).get(1).getComment());

        // the server holds the request with its thread and recipient, and the attachment's file
        FieldRequestBean onServer = null;
        // Fetches the server's list for project 1 and keeps the request with the same id as the
        // one sent.
        for (FieldRequestBean r : ((ResponseFRFIBean) TestApp.general(7004, 1, null)).getFrfiBeanList()) {
            onServer = r.getId() == sent.getId() ? r : onServer;
        }
        assertNotNull(onServer);
        assertEquals("Which primer for the stair stringers?", onServer.getCommentList().get(0).getComment());
        assertEquals(2, onServer.getContactList().iterator().next().getContact_id());
        File served = new File(home, "served");
        // Downloads the attachment by its server id into a separate file, so the server copy is
        // compared byte for byte with the photo.
        assertNotNull(FileStore.downloadFile(6019, stored.getId(), served.getPath()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(served.toPath()));
    }

    /**
     * Runs a client action through TestApp.edt with the source name "communicator".
     */
    private static void action(final ClientAction action) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(action, "communicator", null);
            }
        });
    }

    /** The text the showing editor panes inside the component show. */
    private static String text(Component c) {
        // Walks the component tree depth first. Only editor panes that are showing add text, so
        // the contents of hidden tabs are skipped. Reading from 0 to the document's length stays
        // inside the document, so a BadLocationException fails the test.
        StringBuilder sb = new StringBuilder();
        if (c instanceof JEditorPane && c.isShowing()) {
            javax.swing.text.Document doc = ((JEditorPane) c).getDocument();
            try {
                sb.append(doc.getText(0, doc.getLength()));
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(text(child));
            }
        }
        return sb.toString();
    }

    private static JTable showingTable() {
        // The table found inside the Communicator is whichever inbox is currently shown.
        return TestApp.find(FastCatController.getMainFrame().getCommunicator(), JTable.class);
    }

    /** Selects the inbox row of the request with this number, as a click on it does. */
    private static void selectRow(final String number) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                JTable table = showingTable();
                // The loop does not stop at a match, so if several rows carry the number, the last
                // one stays selected. The comparison uses equals, so the cell must hold a String
                // equal to the number.
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (number.equals(table.getValueAt(row, 3))) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
            }
        });
    }
}
