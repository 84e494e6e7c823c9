/*
 * Drives the Communicator's field request wizard the way a user would, then checks what was saved
 * in the local database through the DAOs. All tests share one project, opened once as one user,
 * and a home folder that holds their input files. Widgets are found and changed through TestApp,
 * with Swing work run on the event dispatch thread. Results are polled with TestApp.waitFor rather
 * than read once. The private helpers below the tests stand for the user's moves and for the
 * database lookups.
 */
package com.seldazo.chooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.attachment.dao.FieldRequestContactDao;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FieldRequestContactBean;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.testsupport.TestApp;

/**
 * Field requests written in the Communicator's wizard, behind the login with project 1 open: a new FRFI
 * (contacts, message with spell check, an image through the snapshot dialog and a PDF as it is), Cancel,
 * and the edit of an unsent request and a reply through the same wizard.
 */
public class FieldCommunicationWizardTest {

    /**
     * The folder returned by openProjectAs; the first test writes its input image and PDF here.
     */
    private static File home;

    @BeforeClass
    public static void openProject() throws Exception {
        // Opens project 1 as jane.smith once for all tests; the Communicator is then shown on the
        // event dispatch thread.
        home = TestApp.openProjectAs("wizard", "jane.smith", 1);
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.showCommunicator();
            }
        });
    }

    @Test
    public void newFrfiRefusesMissingContactsAndMessageThenFinishSavesItWithItsAttachments() throws Exception {
        // A 60x40 PNG holding an orange block. Only its byte length is later compared with the
        // saved copy.
        File png = new File(home, "crack.png");
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(10, 10, 40, 20);
        g.dispose();
        ImageIO.write(image, "png", png);
        // A tiny PDF made of a header and an end marker. The saved copy must match it byte for
        // byte, as a file attached as it is.
        File pdf = new File(home, "spec.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));

        FieldCommunicationWizard wizard = openWizard(ClientAction.NEW_FRFI);
        // Here, as at each step where a message box follows, the button is clicked with click
        // rather than press.
        TestApp.click(wizard, "Next");
        // Next is refused while no contact is chosen.
        assertTrue(refusal().contains("at least one contact"));
        select("Ada Okafor");
        TestApp.press(wizard, "Next");
        // Finish is refused while there is neither a message nor an attachment.
        TestApp.click(wizard, "Finish");
        assertTrue(refusal().contains("at least one attachment, or provide a message"));

        // "W12x26" and "Plese" give the spell check two words to flag, in that order.
        message("Is the beam at C4 a W12x26?\nPlese confirm.");
        TestApp.click(wizard, "Spell Check");
        Dialog spelling = TestApp.dialog("Spelling");
        TestApp.press(spelling, "Ignore"); // W12x26
        // Once W12x26 is ignored, the suggestion field offers a word for "Plese" that starts with
        // a capital.
        assertTrue(Character.isUpperCase(TestApp.inside(spelling, JTextField.class).getText().charAt(0))); // Plese's suggestion
        TestApp.press(spelling, "Close");
        TestApp.press(wizard, "Next");
        // Adds one attachment of each kind. select(null) clicks every row shown, which is the
        // project's single item of that kind.
        for (String kind : new String[] { "NOTE", "SNAPSHOT", "MARKUP" }) {
            TestApp.press(wizard, kind);
            select(null); // the project's one note, snapshot, markup
            TestApp.press(wizard, "Back");
        }
        TestApp.press(wizard, "OTHER FILE");
        TestApp.click(wizard, "Add new");
        // The PNG goes through the snapshot dialog, where it is saved under the title "Crack at
        // C4".
        choose(png);
        TestApp.press(TestApp.titleSnapshot("Crack at C4"), "Save");
        TestApp.click(wizard, "Add new");
        choose(pdf);
        // The PDF asks for a name instead, and OK keeps what the box offers.
        TestApp.press(TestApp.message("Specify Name"), "OK");
        TestApp.press(wizard, "Finish");
        waitClosed();

        // Polls until the first request listed has a negative id, the mark of a local unsent save.
        FieldRequestBean request = waitForRequest(new Callable<FieldRequestBean>() {
            public FieldRequestBean call() {
                FieldRequestBean[] requests = FieldRequestDao.getFieldRequests(1, 1);
                return requests != null && requests[0].getId() < 0 ? requests[0] : null;
            }
        });
        assertEquals(0, request.getStatus());
        // An unsent request's number is its own id until the server numbers it.
        assertEquals(String.valueOf(request.getId()), request.getNumber());
        ArrayList<FieldRequestCommentBean> comments = FieldRequestCommentDao.getCommentsForRequest(request.getId(), null);
        assertEquals(1, comments.size());
        // The line break is stored as an escaped br tag.
        assertEquals("Is the beam at C4 a W12x26?&lt;br/&gt;Plese confirm.", comments.get(0).getComment());
        assertEquals(1, contactIds(request.getId()).size());
        // The one chosen recipient, Ada Okafor, is expected as contact id 1.
        assertTrue(contactIds(request.getId()).contains(Integer.valueOf(1)));
        HashSet<String> titles = new HashSet<String>();
        for (AttachmentBean attachment : comments.get(0).getSnapshotList()) {
            titles.add(attachment.getOriginType() + ":" + attachment.getSnapshot_title());
            File copy = new File(attachment.getSnapshot_path());
            assertTrue(attachment.toString(), copy.isFile());
            if (attachment.getSnapshot_title().equals("Crack at C4")) {
                assertEquals(png.length(), copy.length());
            } else if (attachment.getOriginType() == 3) {
                assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath()));
            }
        }
        // Five titles: note, snapshot, markup, image and PDF. The PDF's title comes from the name
        // box and is not checked by name.
        assertEquals(5, titles.size());
        assertTrue(titles.toString(), titles.contains("0:Stair core") && titles.contains("1:Check door widths")
                && titles.contains("2:Move wall") && titles.contains("3:Crack at C4"));
        // Saving copies the chosen files and leaves the originals in place.
        assertTrue(png.isFile() && pdf.isFile());
    }

    @Test
    public void cancelAsksAndThenLeavesWithoutSaving() throws Exception {
        // SR count before the wizard opens, used to show that Cancel saves nothing.
        FieldRequestBean[] before = FieldRequestDao.getFieldRequests(1, 2);
        FieldCommunicationWizard wizard = openWizard(ClientAction.NEW_SR);
        TestApp.press(wizard, "View by Trades");
        openGroup("Structural Steel");
        // The Structural Steel trade holds exactly one contact.
        assertEquals(1, showingContacts().size());
        select("Piet de Vries");
        // View Selected narrows the chooser to the chosen contacts only.
        TestApp.press(wizard, "View Selected");
        assertEquals("[Piet de Vries]", showingContacts().toString());
        TestApp.press(wizard, "Next");
        message("Scaffold on the north face");
        TestApp.click(wizard, "Cancel");
        // Answering No keeps the wizard open.
        TestApp.press(TestApp.message("Please confirm Cancel"), "No");
        assertNotNull(TestApp.showing(FieldCommunicationWizard.class));
        TestApp.click(wizard, "Cancel");
        TestApp.press(TestApp.message("Please confirm Cancel"), "Yes");
        waitClosed();
        FieldRequestBean[] after = FieldRequestDao.getFieldRequests(1, 2);
        // A null list counts as empty on either side.
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }

    @Test
    public void editUnsentChangesItsMessageAndReplyAddsOne() throws Exception {
        // an unsent SR to Piet de Vries, saved as the wizard saves one
        FieldRequestBean draft = TestApp.request(2, "", FieldCommunicationWizard.escapeHtml("Is  \"A\" < B & C?\nThanks"), null);
        TestApp.saveRequest(draft, 2);
        final int draftId = draft.getId();
        // The inboxes are reloaded from the database and their models reset, so the new draft has
        // a row before the SR inbox is shown.
        TestApp.edt(new Runnable() {
            public void run() {
                FieldRequestManager.getInstance().refreshInboxes();
                FieldRequestManager.getInstance().setModels();
                FastCatController.doUIAction(ClientAction.MENU_SR, "communicator", null);
            }
        });
        // An unsent request's number is its id, so its row is found by the id.
        selectRow(String.valueOf(draftId));
        FieldCommunicationWizard wizard = openWizard(ClientAction.EDIT_UNSENT_SR);
        TestApp.press(wizard, "Next");
        // The wizard shows the stored text unescaped.
        assertEquals("Is  \"A\" < B & C?\nThanks", TestApp.showing(JTextArea.class).getText());
        message("Is  \"A\" < B & C?\nThanks, Jane");
        TestApp.press(wizard, "Finish");
        waitClosed();
        // Editing replaces the draft's one comment rather than adding a second, so the wait is for
        // a single comment ending in "Jane".
        TestApp.waitFor("the edited message", new Callable<Boolean>() {
            public Boolean call() {
                List<FieldRequestCommentBean> comments = FieldRequestCommentDao.getCommentsForRequest(draftId, null);
                return comments.size() == 1 && comments.get(0).getComment().endsWith("Jane");
            }
        });
        assertEquals(FieldCommunicationWizard.escapeHtml("Is  \"A\" < B & C?\nThanks, Jane"),
                FieldRequestCommentDao.getCommentsForRequest(draftId, null).get(0).getComment());
        // The recipients are unchanged by the edit.
        assertEquals(1, contactIds(draftId).size());

        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.MENU_FRFI, "communicator", null);
            }
        });
        selectRow("FRFI-001");
        wizard = openWizard(ClientAction.REPLYTO_FRFI);
        TestApp.press(wizard, "Next");
        // A reply starts with an empty message.
        assertEquals("", TestApp.showing(JTextArea.class).getText());
        message("1000, as the schedule says.");
        TestApp.press(wizard, "Finish");
        waitClosed();
        // The reply adds a second comment to request 1.
        TestApp.waitFor("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return FieldRequestCommentDao.getCommentsForRequest(1, null).size() == 2;
            }
        });
        FieldRequestCommentBean reply = FieldRequestCommentDao.getCommentsForRequest(1, null).get(1);
        // The reply is a local, unsent comment with a negative id, and it follows the first
        // comment with order 1.
        assertTrue(reply.getId() < 0);
        assertEquals(1, reply.getCommentOrder());
        assertEquals("1000, as the schedule says.", reply.getComment());
        // Replying puts request 1 back to status 0.
        for (FieldRequestBean request : FieldRequestDao.getFieldRequests(1, 1)) {
            if (request.getId() == 1) {
                assertEquals(0, request.getStatus()); // to be sent again
            }
        }
    }

    // ------------------------------------------------------------------ the user's moves

    private static FieldCommunicationWizard openWizard(final ClientAction action) throws Exception {
        // Starts the action on the event dispatch thread, then polls until a wizard is showing and
        // returns it.
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(action, "communicator", null);
            }
        });
        TestApp.waitFor("the wizard", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(FieldCommunicationWizard.class) != null;
            }
        });
        return TestApp.showing(FieldCommunicationWizard.class);
    }

    private static void waitClosed() throws Exception {
        // Polls until no wizard is showing, after Finish or a confirmed Cancel.
        TestApp.waitFor("the wizard to close", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(FieldCommunicationWizard.class) == null;
            }
        });
    }

    /** Answers the wizard's "Missing Information" box and returns what it said. */
    private static String refusal() throws Exception {
        // Finds the box by its title, keeps its text, then dismisses it so the wizard can go on.
        javax.swing.JOptionPane box = TestApp.message("Missing Information");
        String said = String.valueOf(box.getMessage());
        TestApp.press(box, "OK");
        return said;
    }

    /** Clicks the contact's row in the wizard's chooser (with no name: every showing row). */
    private static void select(final String name) throws Exception {
        // Sends a synthetic single click at (5, 5) to each matching showing item. With a null
        // name, every showing item matches, including items with no contact.
        TestApp.edt(new Runnable() {
            public void run() {
                for (ChooserItem item : TestApp.all(TestApp.showing(FieldCommunicationWizard.class), ChooserItem.class)) {
                    if (item.isShowing() && (name == null || item.getContact() != null && item.getContact().toString().equals(name))) {
                        item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
                    }
                }
            }
        });
    }

    /** Clicks the group (trade) panel with this name in the chooser's "by trades" view. */
    private static void openGroup(final String name) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                // Panels are matched by a nested class name ending in "$SelectablePanel" and by
                // the text of the first label inside them. A match gets the same synthetic click
                // as select.
                for (Component c : all(TestApp.showing(FieldCommunicationWizard.class), new ArrayList<Component>())) {
                    if (c.getClass().getName().endsWith("$SelectablePanel") && c.isShowing()
                            && TestApp.inside((Container) c, javax.swing.JLabel.class).getText().equals(name)) {
                        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
                    }
                }
            }
        });
    }

    /**
     * The names of the contacts the chooser shows at this moment, after any filter such as View
     * Selected.
     */
    private static List<String> showingContacts() throws Exception {
        final List<String> names = new ArrayList<String>();
        TestApp.edt(new Runnable() {
            public void run() {
                for (ChooserItem item : TestApp.all(TestApp.showing(FieldCommunicationWizard.class), ChooserItem.class)) {
                    if (item.isShowing() && item.getContact() != null) {
                        names.add(item.getContact().toString());
                    }
                }
            }
        });
        return names;
    }

    /**
     * Depth-first, it adds every descendant of the container, not only its children.
     */
    private static List<Component> all(Container in, List<Component> found) {
        for (Component c : in.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                all((Container) c, found);
            }
        }
        return found;
    }

    private static void message(final String text) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                // Types into the text area TestApp finds showing, which is the wizard's message
                // field.
                TestApp.showing(JTextArea.class).setText(text);
            }
        });
    }

    /** Picks the file in the chooser the "Add new" button opened. */
    private static void choose(final File file) throws Exception {
        // Waits for the file dialog titled "Open", then selects the file and approves it as its
        // Open button would.
        final Dialog open = TestApp.dialog("Open");
        TestApp.edt(new Runnable() {
            public void run() {
                JFileChooser chooser = TestApp.inside(open, JFileChooser.class);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /** Selects the inbox row of the request with this number. */
    private static void selectRow(final String number) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                JTable table = null;
                // The last showing table found is used. Column 3 holds the request number, and
                // each row with that number gets selected.
                for (JTable t : TestApp.all(FastCatController.getMainFrame().getCommunicator(), JTable.class)) {
                    table = t.isShowing() ? t : table;
                }
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (number.equals(table.getValueAt(row, 3))) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
            }
        });
    }

    /**
     * The contact ids linked to the request, read from its recipient rows.
     */
    private static HashSet<Integer> contactIds(int requestId) {
        HashSet<Integer> ids = new HashSet<Integer>();
        for (FieldRequestContactBean row : FieldRequestContactDao.getAllContactsForRequest(requestId, null)) {
            ids.add(Integer.valueOf(row.getContact_id()));
        }
        return ids;
    }

    private static <T> T waitForRequest(final Callable<T> found) throws Exception {
        // The one-element array carries the found value out of the polling callable. Polling stops
        // at the first non-null result.
        final Object[] result = new Object[1];
        TestApp.waitFor("the saved request", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                result[0] = found.call();
                return result[0] != null;
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

}
