package com.seldazo.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.launch.Launcher;
import com.seldazo.client.session.UserSession;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.fieldrequest.data.ContactSetUtil;
import com.seldazo.server.FastCatServer;

/**
 * Starts the program in a test as a user would: a fresh application home under target/, the server
 * stand-in on a free loopback port, the program's own start, and the state a login sets. Each test class
 * runs in its own JVM (surefire reuseForks=false), since the program keeps its state in statics.
 */
public final class TestApp {

    /**
     * Set by startServer and read by child, one per JVM, since each test class runs in its own
     * JVM.
     */
    public static FastCatServer server;

    private TestApp() {
    }

    /** A new, empty application home under target/it; every path property the start sets follows it. */
    public static File home(String name) {
        // The nanoTime suffix keeps homes of repeated runs apart. The path is absolute, so the
        // properties derived from it do not depend on the working directory.
        File home = new File("target/it/" + name + "-" + System.nanoTime()).getAbsoluteFile();
        home.mkdirs();
        // This must be set before setupProperties, which derives the other path properties from
        // it.
        System.setProperty("application.home", home.getPath());
        Launcher.setupProperties();
        return home;
    }

    /** Starts the server stand-in on a free port with its seed and points the client at it. */
    public static FastCatServer startServer(File home) throws Exception {
        // Port 0 lets the server take any free port, so the real address comes only from getUrl.
        server = FastCatServer.start(new File(home, "server"), 0);
        // Every send in these tests, and the child JVM, takes the server address from this
        // property.
        System.setProperty("fastcat.server.url", server.getUrl());
        return server;
    }

    /** The program's start: database, frame and the licence screen. */
    public static void start() {
        FastCatApplication.getInstance().initialize();
    }

    /** The start, then on past the licence check (continueStartup) to the login screen. */
    public static void startBehindLicence() throws Exception {
        start();
        edt(new Runnable() {
            public void run() {
                FastCatApplication.getInstance().continueStartup();
            }
        });
        // With a fresh home the start reports its table update in this dialog, and the login
        // screen appears only after it is answered.
        press(dialog("Database Tables Successfully Updated"), "OK");
        waitFor("the login screen", new Callable<Boolean>() {
            public Boolean call() {
                return showing(com.seldazo.client.ui.panels.LoginPanel.class) != null;
            }
        });
    }

    /** Waits for a showing dialog whose title holds the text, and returns it. */
    public static Dialog dialog(final String title) throws Exception {
        // A one-element array, because the anonymous class cannot assign a local variable.
        final Dialog[] found = new Dialog[1];
        waitFor("a dialog titled " + title, new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    // String.valueOf keeps a dialog with a null title from throwing. If several
                    // dialogs match, the last one in getWindows order is returned.
                    if (w instanceof Dialog && w.isShowing() && String.valueOf(((Dialog) w).getTitle()).contains(title)) {
                        found[0] = (Dialog) w;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Clicks the button with the text inside the container, as a user would. */
    public static void press(final Container in, final String text) throws Exception {
        edt(new Runnable() {
            public void run() {
                AbstractButton button = button(in, text);
                if (button == null) {
                    throw new AssertionError("no button " + text);
                }
                // doClick runs the action at once on the event thread. An action that opens a
                // modal box blocks here, so use click for those.
                button.doClick();
            }
        });
    }

    /** The first showing button with the text inside the container, or null. */
    public static AbstractButton button(Container in, String text) {
        for (Component c : in.getComponents()) {
            // Visibility is checked only on the button itself: hidden containers are still
            // searched, but hidden buttons are never returned.
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Sets what a successful login sets for the user (cached by the first load) and sends LOGIN_SUCCESSFUL. */
    public static FtUserBean login(String login) throws Exception {
        final FtUserBean user = FtUserService.findByUsername(login);
        // All of these are set before LOGIN_SUCCESSFUL, because the first load caches what it
        // finds.
        System.setProperty("current.user", String.valueOf(user.getId()));
        System.setProperty("current.user.login", user.getUsername());
        System.setProperty("current.username", user.toString());
        UserSession.setUserId(user.getId());
        edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.LOGIN_SUCCESSFUL, null, null);
            }
        });
        return user;
    }

    public static void edt(Runnable r) throws Exception {
        // invokeAndWait may not be called on the event thread itself, so the runnable is run
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeAndWait(r);
        }
    }

    /** Waits up to 60 s for the condition, checked on the event thread; fails with what was awaited. */
    public static void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        // The 60 s are measured by the wall clock, across all the checks.
        long end = System.currentTimeMillis() + 60000;
        final boolean[] met = new boolean[1];
        while (System.currentTimeMillis() < end) {
            edt(new Runnable() {
                public void run() {
                    try {
                        // An exception counts as not met, so a condition may reach for components
                        // that do not exist yet.
                        met[0] = condition.call();
                    } catch (Exception e) {
                        met[0] = false;
                    }
                }
            });
            if (met[0]) {
                return;
            }
            // 100 ms between checks gives about 600 checks before the timeout.
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The first showing component of the type in any open frame, or null. */
    public static <T extends Component> T showing(Class<T> type) {
        for (Frame frame : Frame.getFrames()) {
            T found = find(frame, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first showing component of the type, c itself or inside it, or null. */
    public static <T extends Component> T find(Component c, Class<T> type) {
        // A component that is not showing hides its whole subtree.
        if (!c.isShowing()) {
            return null;
        }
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

    /**
     * Behind the login: downloads the project through the program's own download job (SHOW_PROJECT_DOWNLOAD with
     * the ProjectDetailsBean of the project list), then opens it (SELECT_PROJECT) and waits until it is loaded and
     * its Home screen shows. Fails when the download panel reports a failure.
     */
    public static com.seldazo.common.beans.persist.ProjectDetailsBean openProject(int projectId) throws Exception {
        com.seldazo.common.beans.persist.ProjectDetailsBean project = null;
        for (com.seldazo.common.beans.persist.ProjectDetailsBean p
                : com.seldazo.client.grid.ProjectFacade.getProjectListForCurrentUser()) {
            if (p.getId() == projectId) {
                project = p;
            }
        }
        if (project == null) {
            throw new AssertionError("project " + projectId + " is not in the user's project list");
        }
        final com.seldazo.common.beans.persist.ProjectDetailsBean chosen = project;
        edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.SHOW_PROJECT_DOWNLOAD, null, chosen);
            }
        });
        final String[] state = new String[1];
        waitFor("the download of project " + projectId + " to end", new Callable<Boolean>() {
            public Boolean call() {
                state[0] = downloadState();
                // Only "Complete" or "Failed" ends the wait. Null, or any other progress text,
                // keeps it waiting.
                return "Complete".equals(state[0]) || "Failed".equals(state[0]);
            }
        });
        if (!"Complete".equals(state[0])) {
            throw new AssertionError("the download of project " + projectId + " failed");
        }
        edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.SELECT_PROJECT, null, chosen);
            }
        });
        waitFor("project " + projectId + " to be loaded", new Callable<Boolean>() {
            public Boolean call() {
                // All four must hold together: the project is loaded, it is the chosen one, the
                // frame is ready and its Home panel shows.
                return com.seldazo.client.grid.ProjectFacade.isProjectLoaded()
                        && com.seldazo.client.grid.ProjectFacade.getCurrentProjectId() == chosen.getId()
                        && FastCatController.getMainFrame().isAppReady()
                        && showing(com.seldazo.client.ui.panels.ProjectHomePanel.class) != null;
            }
        });
        return chosen;
    }

    /** The text of the progress bar of the newest showing download panel, or null. */
    public static String downloadState() {
        com.seldazo.client.ui.widgets.panels.SyncProgressPanel panel = null;
        for (Frame frame : Frame.getFrames()) {
            // The last showing panel in traversal order, across all frames, is taken as the
            // newest.
            panel = last(frame, com.seldazo.client.ui.widgets.panels.SyncProgressPanel.class, panel);
        }
        javax.swing.JProgressBar bar = panel == null ? null : find(panel, javax.swing.JProgressBar.class);
        return bar == null ? null : bar.getString();
    }

    /**
     * A match ends the descent into that branch, so a matching panel's own children are not
     * searched.
     */
    private static <T extends Component> T last(Component c, Class<T> type, T found) {
        if (!c.isShowing()) {
            return found;
        }
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found = last(child, type, found);
            }
        }
        return found;
    }

    /** Clicks the login screen's logo with the modifiers (Ctrl+Shift: the repair tool, Alt: the support upload). */
    public static void clickLoginLogo(final int modifiers) throws Exception {
        final Component logo = logoPanel(showing(com.seldazo.client.ui.panels.LoginPanel.class));
        if (logo == null) {
            throw new AssertionError("no logo on the login screen");
        }
        // invokeLater rather than edt, because the click opens a modal dialog. Waiting for the
        // click would block until that dialog closed.
        SwingUtilities.invokeLater(new Runnable() { // the tool asks in a modal dialog
            public void run() {
                // A single click at (10, 10) inside the logo, with the given modifier mask.
                logo.dispatchEvent(new java.awt.event.MouseEvent(logo, java.awt.event.MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), modifiers, 10, 10, 1, false));
            }
        });
    }

    private static Component logoPanel(Component c) {
        if (c == null) {
            return null;
        }
        for (java.awt.event.MouseListener l : c.getMouseListeners()) {
            // The logo is recognised by a mouse listener that is a nested class of LoginPanel, not
            // by its name or its image.
            if (l.getClass().getName().startsWith("com.seldazo.client.ui.panels.LoginPanel$")) {
                return c;
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = logoPanel(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the input dialog with the title and presses OK. */
    public static void answer(String title, final String text) throws Exception {
        final Dialog d = dialog(title);
        edt(new Runnable() {
            public void run() {
                // The first showing text field of the dialog takes the text.
                find(d, javax.swing.JTextField.class).setText(text);
            }
        });
        press(d, "OK");
    }

    /** Clicks the button later on the event thread, for buttons whose action waits in a modal box (the test goes on). */
    public static void click(final Container in, final String text) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AbstractButton button = button(in, text);
                if (button == null) {
                    throw new AssertionError("no button " + text);
                }
                button.doClick();
            }
        });
    }

    /**
     * Waits for a message box laid over the main frame (WidgetFactory's boxes on the glass pane) whose title holds the
     * text, and returns its option pane: press(pane, "OK") answers it, getMessage() is what it says.
     */
    public static javax.swing.JOptionPane message(final String title) throws Exception {
        final javax.swing.JOptionPane[] found = new javax.swing.JOptionPane[1];
        waitFor("a message titled " + title, new Callable<Boolean>() {
            public Boolean call() {
                // Reset on every check, so a box that closed between checks is not returned.
                found[0] = null;
                for (Frame frame : Frame.getFrames()) {
                    // Only a JFrame has a glass pane to look at. Other frames are passed over.
                    Component glass = frame instanceof javax.swing.JFrame ? ((javax.swing.JFrame) frame).getGlassPane() : null;
                    if (glass instanceof com.seldazo.common.ui.widgets.GlassPanel && glass.isShowing()
                            && hasLabel((Container) glass, title)) {
                        found[0] = find(glass, javax.swing.JOptionPane.class);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static boolean hasLabel(Container in, String text) {
        for (Component c : in.getComponents()) {
            if (c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).contains(text)) {
                return true;
            }
            if (c instanceof Container && hasLabel((Container) c, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What an online login's accepted seat upgrade leaves behind it: the seat stored in the local database
     * (a full sync reports its serial and registers it). The upgrade itself stays refused by the stand-in.
     */
    public static com.seldazo.common.beans.persist.FtClientSeatBean installedSeat(String serial) {
        com.seldazo.common.beans.persist.FtClientSeatBean seat = new com.seldazo.common.beans.persist.FtClientSeatBean();
        seat.setSerialNumber(serial);
        seat.setStatus(com.seldazo.client.service.license.SeatLicenseService.SEAT_ACCEPTED);
        seat.setDate_created(new java.util.Date());
        // A refused install fails the test at once, instead of later in the sync.
        if (!com.seldazo.client.service.license.SeatLicenseService.installSeatLicense(seat, false)) {
            throw new AssertionError("the seat could not be stored");
        }
        return seat;
    }

    /** A fresh home and stand-in, the start behind the licence, the user's login and the project downloaded and open. */
    public static File openProjectAs(String name, String login, int projectId) throws Exception {
        // The order matters: the home sets the path properties, the server URL must exist before
        // the start, and login comes before the project list can be read.
        File home = home(name);
        startServer(home);
        startBehindLicence();
        login(login);
        openProject(projectId);
        return home;
    }

    /** Loads the drawing into the viewer of the host, as LOAD_SHEET does, and waits until it shows. */
    public static void loadSheet(final String host, final int drawingId) throws Exception {
        edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.LOAD_SHEET, host, Integer.valueOf(drawingId));
            }
        });
        waitFor("drawing " + drawingId + " in view", new Callable<Boolean>() {
            public Boolean call() {
                com.seldazo.client.grid.SheetManager manager = FastCatController.getSheetManager(host);
                // The view is null until the sheet has been loaded, so it is checked before
                // isShowing.
                return manager.getCurrentView() != null && manager.getCurrentView().isShowing();
            }
        });
    }

    /** The first component of the type inside the container, shown or not, or null. */
    public static <T> T inside(Container in, Class<T> type) {
        // Unlike find, this does not check whether anything is showing.
        for (Component c : in.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = inside((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every component of the type inside the container, shown or not; what one found holds is not looked into. */
    public static <T> List<T> all(Container in, Class<T> type) {
        List<T> found = new ArrayList<T>();
        all(in, type, found);
        return found;
    }

    private static <T> void all(Container in, Class<T> type, List<T> found) {
        for (Component c : in.getComponents()) {
            // A matching component is not looked into, so nested matches inside it are left out.
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                all((Container) c, type, found);
            }
        }
    }

    /** The first showing label in any open frame whose text is exactly the text, or null. */
    public static JLabel label(String text) {
        for (Frame frame : Frame.getFrames()) {
            JLabel found = label(frame, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first showing label whose text is exactly the text, c itself or inside it, or null. */
    public static JLabel label(Component c, String text) {
        if (!c.isShowing()) {
            return null;
        }
        // The text must match exactly, whereas dialog and message only look for contained text.
        if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
            return (JLabel) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JLabel found = label(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the user name and password into the showing login fields (the first showing text and password field). */
    public static void enterLogin(final String user, final String password) throws Exception {
        edt(new Runnable() {
            public void run() {
                // The first showing text field and password field get the text, so the login
                // fields must be the first ones showing.
                showing(JTextField.class).setText(user);
                showing(JPasswordField.class).setText(password);
            }
        });
    }

    /** No background task of the program (a thread named BackgroundTask-...) is alive. */
    public static boolean backgroundTasksEnded() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are recognised only by the name prefix. A task under another name is not
            // seen.
            if (t.isAlive() && t.getName().startsWith("BackgroundTask-")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the test class's main in a child JVM on the test's class path, pointed at the running stand-in, with the
     * home as its argument; what it prints goes to child.log in the home.
     */
    public static Process child(Class<?> main, File home) throws Exception {
        // The child gets no system properties from this JVM, so the server URL is passed on the
        // command line. Its output and errors are merged into child.log, and the caller waits for
        // it or ends it.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dfastcat.server.url=" + server.getUrl(),
                main.getName(), home.getPath())
                .redirectErrorStream(true).redirectOutput(new File(home, "child.log")).start();
    }

    /** Waits for the showing snapshot dialog and returns it. */
    public static com.seldazo.client.ui.widgets.panels.SnapshotEditDialog snapshotDialog() throws Exception {
        waitFor("the snapshot dialog", new Callable<Boolean>() {
            public Boolean call() {
                return showing(com.seldazo.client.ui.widgets.panels.SnapshotEditDialog.class) != null;
            }
        });
        return showing(com.seldazo.client.ui.widgets.panels.SnapshotEditDialog.class);
    }

    /** Waits for the snapshot dialog, types the title into its (first) text field and returns the dialog. */
    public static com.seldazo.client.ui.widgets.panels.SnapshotEditDialog titleSnapshot(final String title)
            throws Exception {
        final com.seldazo.client.ui.widgets.panels.SnapshotEditDialog dialog = snapshotDialog();
        edt(new Runnable() {
            public void run() {
                // The first text field of the dialog, shown or not.
                inside(dialog, JTextField.class).setText(title);
            }
        });
        return dialog;
    }

    /**
     * A field request of project 1 as the field request wizard builds one: a single comment by user 1, written now,
     * with the attachment if one is given. Not yet saved (see saveRequest).
     */
    public static FieldRequestBean request(int type, String subject, String comment, AttachmentBean attachment) {
        FieldRequestBean request = new FieldRequestBean();
        // The project (1) and the comment's author (user 1) are fixed for every request built
        // here.
        request.setProj_id(1);
        request.setType(type);
        request.setSubject(subject);
        FieldRequestCommentBean first = new FieldRequestCommentBean();
        first.setComment(comment);
        first.setUserID(1);
        first.setDate_created(new Date());
        if (attachment != null) {
            // The attachment goes on the first comment, which is where CommunicatorTest reads it
            // back after the sync.
            first.getSnapshotList().add(attachment);
        }
        request.getCommentList().add(first);
        return request;
    }

    /** Saves the request to the one contact as the field request wizard saves a new one. */
    public static void saveRequest(FieldRequestBean request, int contactId) {
        ProjectContactBean contact = new ProjectContactBean();
        // Only the id is set on the contact.
        contact.setId(contactId);
        HashSet<ProjectContactBean> to = new HashSet<ProjectContactBean>();
        to.add(contact);
        ContactSetUtil.saveRequest(request, to, false);
    }

    /** An attachment of project 1 on sheet 1 with the title and file. */
    public static AttachmentBean attachment(String title, File file) {
        AttachmentBean attachment = new AttachmentBean();
        attachment.setProj_id(1);
        attachment.setSheet_id(1);
        attachment.setSnapshot_title(title);
        // This is the user's own file. CommunicatorTest requires it to stay in place after the
        // sync.
        attachment.setSnapshot_path(file.getPath());
        return attachment;
    }

    /** The server's answer to a general request (the code, the project, changes since) sent as any client sends it. */
    public static ResponseBean general(int code, int project, Date since) {
        RequestGeneralInitBean request = new RequestGeneralInitBean();
        request.setRequestType(code);
        // The project id goes in as the argument.
        request.setArgument(project);
        request.setLastSyncDate(since);
        return ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null);
    }
}
