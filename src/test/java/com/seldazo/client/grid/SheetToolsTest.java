/*
 * Drives the client's sheet tools end to end on one sheet: ribbon commands go through
 * FastCatController.doUIAction on the event thread, and mouse gestures are dispatched as synthetic
 * MouseEvents to the viewer. Modal dialogs are answered through TestApp, and each saved item is
 * then found by title in the viewer's side lists and checked. The project and sheet are opened
 * once for the whole class, so every test shares one viewer and its side lists, and each test uses
 * titles of its own. Commands that open a modal dialog go through later(), since ui() would block
 * until the dialog closed. idle() before each test lets the previous test's background work
 * finish.
 */
package com.seldazo.client.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.ui.panels.ProjectNavigationPanel;
import com.seldazo.client.ui.widgets.imageview.ImageView;
import com.seldazo.client.ui.widgets.notes.NoteFrame;
import com.seldazo.client.ui.widgets.notes.NoteFrameFactory;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.ui.widgets.canvas.interaction.InteractionManager;
import com.seldazo.common.ui.widgets.markup.manager.FastLinkManager;
import com.seldazo.testsupport.TestApp;

/**
 * The sheet tools as a user runs them from the ribbon on sheet A-101 of the design grid: each saves an item, which
 * then shows in the viewer's side list and is read back as the viewer shows it.
 */
public class SheetToolsTest {

    /**
     * Key under which the sheet manager is looked up and under which every ribbon command is sent.
     */
    private static final String HOST = "designGrid";

    @BeforeClass
    public static void openSheet() throws Exception {
        // Runs once for the class, so items saved by earlier tests remain listed; listed() relies
        // on titles differing between tests.
        TestApp.openProjectAs("tools", "jane.smith", 1);
        TestApp.loadSheet(HOST, 1);
        waitForSheet(1);
    }

    /** Each tool starts on a viewer at rest: the work started by the one before has ended. */
    @Before
    public void settle() throws Exception {
        idle();
    }

    @Test
    public void aMarkupDrawnWithTheBlueHighlighterIsStoredOutOfSyncAndShownAgain() throws Exception {
        ui(ClientAction.TOOLS_MARKUP, null);
        ui(ClientAction.MARKUP_HIGHLIGHT, null);
        ui(ClientAction.MARKUP_WIDTH_LARGE, null);
        ui(ClientAction.UPDATE_MARKUP_COLOR, "0000FF");
        // Two strokes are drawn and the undo below removes the second, so the saved vectors hold
        // one line. The assertion checks for no "|", the separator that appears once there are
        // two.
        drag(view(), 100, 100, 300, 150);
        drag(view(), 100, 300, 300, 350);
        ui(ClientAction.MARKUP_UNDO, null);
        // Save asks for a name in a modal dialog, so it is queued rather than awaited, and
        // TestApp.answer fills in that dialog.
        later(ClientAction.MARKUP_SAVE, null);
        TestApp.answer("Specify Name", "Wall to move");

        FtMarkupBean markup = listed(manager().getSheetInfoPanels().getMarkupPanel(), "Wall to move");
        assertEquals(0, markup.getInSync());
        String vectors = markup.getCurrentRevision().getVectorsBean().getVectors();
        assertTrue(vectors, vectors.startsWith("L:0000FF:78:16:") && !vectors.contains("|"));

        ui(ClientAction.MARKUP_VIEW_SINGLE, markup);
        final long id = markup.getId();
        TestApp.waitFor("the markup on the sheet", new Callable<Boolean>() {
            public Boolean call() {
                return view().getMarkups() != null && view().getMarkups().size() == 1
                        && view().getMarkups().get(0).getId() == id;
            }
        });
        // The one line stored comes back when the markup is shown alone.
        assertEquals(1, view().getMarkups().get(0).getLines(1f).size());

        // Save with nothing drawn stores nothing; the ribbon's Edit lets a line be added in a second revision
        later(ClientAction.MARKUP_SAVE, null);
        TestApp.press(messageDialog("Empty markup"), "OK");
        TestApp.press(FastCatController.getMainFrame(), "Edit");
        drag(view(), 100, 300, 300, 350);
        ui(ClientAction.MARKUP_SAVE, null);
        idle();
        FtMarkupBean edited = listed(manager().getSheetInfoPanels().getMarkupPanel(), "Wall to move");
        // The added stroke is stored as a second revision, whose vectors now carry the "|"
        // separator the first lacked.
        assertEquals(2, edited.getRevList().size());
        assertTrue(edited.getCurrentRevision().getVectorsBean().getVectors().contains("|"));
    }

    @Test
    public void aCloudKeepsItsTextWhenRedrawn() throws Exception {
        ui(ClientAction.CLOUD_START, null);
        drag(view(), 100, 100, 300, 250);
        // The double click opens a modal input dialog. mouse() waits for the event thread to
        // finish the dispatch, so the click comes from another thread and leaves this one free to
        // answer.
        new Thread(new Runnable() {
            public void run() {
                mouse(view(), MouseEvent.MOUSE_CLICKED, 150, 150, 2);
            }
        }).start();
        TestApp.answer("Input", "Check the beam");
        later(ClientAction.CLOUD_REDRAW, null);
        // Redraw asks for confirmation; once confirmed, the interaction manager's box becomes
        // null.
        TestApp.press(TestApp.dialog("Please confirm"), "Yes");
        TestApp.waitFor("the cloud taken away", new Callable<Boolean>() {
            public Boolean call() {
                return ((InteractionManager) view().getInteractionManager()).getBox() == null;
            }
        });
        // A new cloud is drawn. The click at 700,700 takes it away and CLOUD_UNDO restores it, so
        // the save below stores the redrawn box, which the CloudX check tells apart from the first
        // one.
        drag(view(), 400, 300, 500, 400);
        // a click beside the cloud takes it away, and undo brings it back
        drag(view(), 700, 700, 700, 700);
        ui(ClientAction.CLOUD_UNDO, null);
        later(ClientAction.CLOUD_SAVE, null);
        TestApp.answer("Specify Name", "Beam cloud");

        FtMarkupBean cloud = listed(manager().getSheetInfoPanels().getMarkupPanel(), "Beam cloud");
        assertTrue(cloud.getCurrentRevision().getCloudWidth() > 0 && cloud.getCurrentRevision().getCloudX() > 500);
        ui(ClientAction.MARKUP_VIEW_SINGLE, cloud);
        TestApp.waitFor("the cloud on the sheet", new Callable<Boolean>() {
            public Boolean call() {
                return view().getMarkups() != null && view().getMarkups().size() == 1
                        && view().getMarkups().get(0).getCurrentRevision().getCloudHeight() > 0;
            }
        });
        // The text typed for the first cloud survives the redraw as the cloud box's title.
        assertEquals("Check the beam", view().getMarkups().get(0).getCloudBox(1f).getTitle());
        ui(ClientAction.CLOUD_CANCEL, null);
    }

    @Test
    public void aNoteKeepsItsSpellCheckedTextAndDrawing() throws Exception {
        ui(ClientAction.TOOLS_NOTES, null);
        TestApp.waitFor("a new note", new Callable<Boolean>() {
            public Boolean call() {
                return NoteFrameFactory.getOpenFrame() != null && NoteFrameFactory.getOpenFrame().isShowing();
            }
        });
        idle();
        final NoteFrame frame = NoteFrameFactory.getOpenFrame();
        ui(ClientAction.NOTE_DRAW, null);
        // The note's drawing surface is reached as the first child of the first component in the
        // frame's content pane.
        drag((JComponent) ((Container) frame.getContentPane().getComponent(0)).getComponent(0), 20, 20, 150, 80);
        ui(ClientAction.NOTE_TEXT, null);
        TestApp.edt(new Runnable() {
            public void run() {
                TestApp.inside(frame.getContentPane(), JTextArea.class).setText("The beem is too short");
            }
        });
        // The spelling dialog is modal, so the command is queued. The correction is then queued on
        // the event thread too, leaving this thread free to wait for the following "Spelling"
        // message, which messageDialog tells apart by its OK button.
        later(ClientAction.NOTE_SPELL, null);
        final Dialog spelling = TestApp.dialog("Spelling");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TestApp.inside(spelling, JTextField.class).setText("beam");
                TestApp.button(spelling, "Change").doClick();
            }
        });
        TestApp.press(messageDialog("Spelling"), "OK");
        later(ClientAction.NOTE_SAVE, null);
        TestApp.answer("Specify Name", "Beam length");

        FtNoteBean note = listed(manager().getSheetInfoPanels().getNotePanel(), "Beam length");
        assertEquals(0, note.getInSync());
        ui(ClientAction.NOTE_VIEW, note);
        // Viewing opens a new frame; the check skips the frame used for editing.
        TestApp.waitFor("the note shown again", new Callable<Boolean>() {
            public Boolean call() {
                NoteFrame shown = NoteFrameFactory.getOpenFrame();
                return shown != null && shown != frame && shown.isShowing();
            }
        });
        assertEquals("The beam is too short", NoteFrameFactory.getOpenFrame().getText());
        assertEquals(1, NoteFrameFactory.getOpenFrame().getLines().size());
        ui(ClientAction.NOTE_CANCEL, null);
    }

    @Test
    public void aSnapshotIsSavedWithItsImageAndRenamedInANewRevision() throws Exception {
        ui(ClientAction.TOOLS_SNAPSHOT, null);
        TestApp.titleSnapshot("Stair detail");
        TestApp.press(TestApp.snapshotDialog(), "Save");
        FtSnapshotBean snapshot = listed(manager().getSheetInfoPanels().getSnapshotPanel(), "Stair detail");
        // Saving writes the snapshot image to a file at the stored path.
        assertTrue(new File(snapshot.getImagePath()).isFile());

        // Viewing the saved snapshot and saving it under a new title keeps its id and adds a
        // second revision.
        ui(ClientAction.SNAPSHOT_VIEW, snapshot);
        TestApp.titleSnapshot("Stair detail 2");
        assertNotNull(TestApp.snapshotDialog().getSnapshot().getBaseImage());
        TestApp.press(TestApp.snapshotDialog(), "Save");
        FtSnapshotBean renamed = listed(manager().getSheetInfoPanels().getSnapshotPanel(), "Stair detail 2");
        assertEquals(snapshot.getId(), renamed.getId());
        assertEquals(2, renamed.getRevList().size());
    }

    @Test
    public void aRedPinLinkedToTheSheetShownLeadsThereAndBack() throws Exception {
        // The red pin needs nothing else shown once placed, so the extra condition is always true.
        placePin(ClientAction.TOOLS_FASTLINK_RED, FtFastLinkRevBean.PIN_RED, 200, 200, "the pin placed", () -> true);
        // the navigation's sheet A-102, double-clicked in FastLink mode
        ui(ClientAction.QUICK_JUMP_TO_FASTLINK, Integer.valueOf(2));
        waitForSheet(2);
        // Saving the link to the sheet now shown returns the viewer to sheet 1, which
        // waitForSheet(1) awaits.
        later(ClientAction.FASTLINK_SAVE_SHEET, null);
        TestApp.answer("Save FastLink", "To the east");
        waitForSheet(1);

        FtFastLinkBean link = listed(manager().getSheetInfoPanels().getFastLinkPanel(), "To the east");
        assertEquals(10, link.getCurrentRevision().getLinkTo_type());
        // The current revision records sheet 2, the sheet jumped to, as its target.
        assertEquals(2L, link.getCurrentRevision().getLinkTo_id());
        link.setViewRestricted(0); // the link's Private/Public control: a link to a sheet starts private
        ui(ClientAction.BEAN_FASTLINK_UPDATE_PRIVACY, link);
        idle();
        // The privacy change is read back from the local store rather than from the listed bean,
        // which was changed in place above.
        assertEquals(0, FastLinkDao.getLocalFastLinkBean((int) link.getId(), null).getViewRestricted());

        pointAtPin(link);
        // Following the link goes to sheet 2, and pressing again on that sheet returns to sheet 1.
        TestApp.press(FastCatController.getMainFrame(), "Go to Link");
        waitForSheet(2);
        TestApp.press(FastCatController.getMainFrame(), "Go to Link");
        waitForSheet(1);
    }

    @Test
    public void bluePinsLinkToADocumentAndAWebAddressAndTheDocumentOpensThroughTheDesktop() throws Exception {
        final ProjectNavigationPanel navigation = placeBluePin(400, 300);
        // The first entry of the navigation's Documents tab is selected and then double-clicked
        // from another thread, because the double click opens the modal "Save FastLink" dialog.
        final JList<?> documents = (JList<?>) ((JScrollPane) tab(navigation, "Documents")).getViewport().getView();
        TestApp.edt(() -> documents.setSelectedIndex(0));
        new Thread(() -> mouse(documents, MouseEvent.MOUSE_CLICKED, 5, 5, 2)).start();
        TestApp.answer("Save FastLink", "Door Schedule");
        FtFastLinkBean document = listed(manager().getSheetInfoPanels().getFastLinkPanel(), "Door Schedule");
        assertEquals(6, document.getCurrentRevision().getLinkTo_type());
        assertEquals(1L, document.getCurrentRevision().getLinkTo_id());

        placeBluePin(500, 300);
        // The address field is found as the text field sharing a parent with the "Link to Web
        // Address" button.
        TestApp.edt(() -> TestApp.inside(TestApp.button(navigation, "Link to Web Address").getParent(),
                JTextField.class).setText("https://www.example.com/"));
        TestApp.click(navigation, "Link to Web Address");
        TestApp.answer("Save FastLink", "https://www.example.com/");
        FtFastLinkBean web = listed(manager().getSheetInfoPanels().getFastLinkPanel(), "https://www.example.com/");
        assertEquals(1000, web.getCurrentRevision().getLinkTo_type());

        // following the document link hands its file to the desktop, which has no application for PDF files here
        // (whether a browser answers the web link depends on the machine, so that one is not followed)
        pointAtPin(document);
        TestApp.click(FastCatController.getMainFrame(), "Go to Link");
        TestApp.press(TestApp.dialog("Error Launching Default Application"), "OK");
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Takes the pin tool (the tool's action with its pin colour) and clicks at the point; waits until the pin is
     * pending and, at the same time, what else the placing shows (placed: what is awaited, as the failure names it).
     */
    private static void placePin(ClientAction tool, int colour, int x, int y, String placed, final Callable<Boolean> also)
            throws Exception {
        // The pin colour travels as the command's parameter.
        ui(tool, Integer.valueOf(colour));
        // The viewer's interaction manager becomes a FastLinkManager once the pin tool is active;
        // clicking before that would not place a pin.
        TestApp.waitFor("the pin tool", () -> view().getInteractionManager() instanceof FastLinkManager);
        idle();
        mouse(view(), MouseEvent.MOUSE_CLICKED, x, y, 1);
        // The extra condition is polled in the same check, so the pending link and whatever else
        // the placing shows must hold at the same time.
        TestApp.waitFor(placed, () -> FastCatController.getPendingFastLink() != null && also.call());
    }

    /** Places a blue pin at the point; the FastLink navigation then shows to choose what it leads to. */
    private static ProjectNavigationPanel placeBluePin(int x, int y) throws Exception {
        placePin(ClientAction.TOOLS_FASTLINK_BLUE, FtFastLinkRevBean.PIN_BLUE, x, y, "the FastLink navigation",
                () -> TestApp.showing(ProjectNavigationPanel.class) != null);
        // A second lookup returns the panel the wait above found showing.
        return TestApp.showing(ProjectNavigationPanel.class);
    }

    /** Shows the link's pin alone on the sheet and points at it, so that the viewer offers "Go to Link". */
    private static void pointAtPin(FtFastLinkBean link) throws Exception {
        ui(ClientAction.FASTLINK_VIEW_SINGLE, link);
        TestApp.waitFor("the pin on the sheet", () -> view().getMarkers() != null && view().getMarkers().size() == 1
                && view().getMarkers().get(0).getBounds().width > 0);
        final Rectangle pin = view().getMarkers().get(0).getBounds();
        // Hit-tests a 2x2 area centred across the pin and 2 pixels below its top edge. For bounds
        // x=190, y=180, width 20, the test rectangle starts at (200, 182).
        TestApp.edt(() -> view().hitTestMarkersAt(new Rectangle(pin.x + pin.width / 2, pin.y + 2, 2, 2)));
    }

    /** The component of the tab with the title, in a tabbed pane inside. */
    private static Component tab(Container in, String title) {
        // Depth-first over the component tree: the first tabbed pane in component order with such
        // a tab wins. Returns null when none has one.
        for (Component c : in.getComponents()) {
            if (c instanceof JTabbedPane && ((JTabbedPane) c).indexOfTab(title) >= 0) {
                return ((JTabbedPane) c).getComponentAt(((JTabbedPane) c).indexOfTab(title));
            }
            Component found = c instanceof Container ? tab((Container) c, title) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SheetManager manager() {
        return FastCatController.getSheetManager(HOST);
    }

    private static ImageView view() {
        return manager().getCurrentView();
    }

    /**
     * Waits until no background task of the program runs and the event thread has run what they handed it (the
     * check itself runs on the event thread, after what is queued).
     */
    private static void idle() throws Exception {
        // Two rounds: a task started by event-thread work that ran during the first wait is then
        // awaited by the second.
        for (int i = 0; i < 2; i++) {
            TestApp.waitFor("the background tasks to end", new Callable<Boolean>() {
                public Boolean call() {
                    return TestApp.backgroundTasksEnded();
                }
            });
        }
    }

    private static void waitForSheet(final int sheetId) throws Exception {
        TestApp.waitFor("sheet " + sheetId, new Callable<Boolean>() {
            public Boolean call() {
                // The sheet id alone is not enough; the view must also exist and be showing before
                // gestures reach it.
                return manager().getCurrentSheet().getSheetID() == sheetId && view() != null && view().isShowing();
            }
        });
    }

    /** A ribbon command, as its button sends it; returns once the event thread has run it. */
    private static void ui(final ClientAction action, final Object parameter) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(action, HOST, parameter);
            }
        });
    }

    /** A ribbon command that opens a modal dialog: sent without waiting for it. */
    private static void later(final ClientAction action, final Object parameter) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FastCatController.doUIAction(action, HOST, parameter);
            }
        });
    }

    /** The showing message dialog (one with an OK button) with the title. */
    private static Dialog messageDialog(final String title) throws Exception {
        final Dialog[] found = new Dialog[1];
        TestApp.waitFor("the message " + title, new Callable<Boolean>() {
            public Boolean call() {
                // Scans every window, and a later match overwrites an earlier one. The OK button
                // separates a message from other dialogs of the same title, such as the spelling
                // dialog itself.
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())
                            && TestApp.button((Dialog) w, "OK") != null) {
                        found[0] = (Dialog) w;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for the item with the title in the side list and returns it. */
    @SuppressWarnings("unchecked")
    private static <T> T listed(Component pane, final String title) throws Exception {
        // The pane must be a JScrollPane whose view is a JList.
        final JList<T> list = (JList<T>) ((JScrollPane) pane).getViewport().getView();
        final Object[] found = new Object[1];
        TestApp.waitFor(title + " in the side list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ListModel<T> model = list.getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    T item = model.getElementAt(i);
                    // Items are compared through a reflective getTitle call, so this works for any
                    // bean type with that method. When titles repeat, the last match in the list
                    // is returned.
                    if (title.equals(item.getClass().getMethod("getTitle").invoke(item))) {
                        found[0] = item;
                    }
                }
                return found[0] != null;
            }
        });
        return (T) found[0];
    }

    private static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
        // Press, four drags at quarter steps, then release. For 100,100 to 300,150 the drags land
        // at (150,112), (200,125), (250,137) and (300,150), using integer division.
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1);
        for (int i = 1; i <= 4; i++) {
            mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0);
        }
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1);
    }

    private static void mouse(final Component c, final int id, final int x, final int y, final int clicks) {
        Runnable event = new Runnable() {
            public void run() {
                // Button 1 is marked down only for press and drag; release and click carry no
                // button mask.
                int down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), down, x, y, clicks, false,
                        MouseEvent.BUTTON1));
            }
        };
        try {
            TestApp.edt(event);
        } catch (Exception e) {
            // Wrapped as an unchecked error so that mouse() can run inside Runnables and lambdas,
            // as the background click threads do.
            throw new AssertionError(e);
        }
    }
}
