/*
 * Logs jane.smith in offline, starts the server again and opens project 1, then drives the
 * ribbon's application menu by finding its buttons by text across all windows. Tests run in name
 * order, so About runs while the project is open, and Switch Users, which leaves the project, runs
 * last. choose opens the menu and hovers the entry, then clicks it, or waits for the grouped entry
 * shown beside it and clicks that. shown and button search the component trees for showing
 * buttons.
 */
package com.seldazo.client.ui.widgets.ribbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.jvnet.flamingo.ribbon.ui.appmenu.JRibbonApplicationMenuButton;

import com.seldazo.client.ui.MainFrame;
import com.seldazo.client.ui.panels.LoginPanel;
import com.seldazo.testsupport.TestApp;

/** The ribbon's application menu of an open project: Help's "About" shows the version; "Switch Users" logs out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApplicationMenuTest {

    /** jane.smith logs in on the login screen (offline: online the seat is refused), then opens project 1. */
    @BeforeClass
    public static void logInAndOpenTheProject() throws Exception {
        // The same home folder serves both server starts, the one before the login and the one
        // after it.
        File home = TestApp.home("application-menu");
        TestApp.startServer(home);
        TestApp.startBehindLicence();
        // The server is stopped so that the login runs offline; it is started again once the
        // version screen is passed, before the project opens.
        TestApp.server.stop();
        TestApp.enterLogin("jane.smith", "harbour1");
        TestApp.press(TestApp.showing(LoginPanel.class), "Login");
        TestApp.waitFor("the version screen after the login", new Callable<Boolean>() {
            public Boolean call() {
                // The version screen's Continue button is found with the same window-wide search
                // that the menu uses.
                return shown("Continue") != null;
            }
        });
        TestApp.press(TestApp.showing(MainFrame.class), "Continue");
        TestApp.startServer(home);
        TestApp.openProject(1);
    }

    @Test
    public void a_aboutShowsTheVersionAndCloses() throws Exception {
        choose("Help", "About Sheetwise");
        TestApp.waitFor("the about box", new Callable<Boolean>() {
            public Boolean call() {
                JTextArea text = TestApp.showing(JTextArea.class);
                // The about box is told apart from other text areas by its text starting with the
                // program name and version.
                return text != null && text.getText().startsWith("FastCat 1.0 ");
            }
        });
        // The Close button is looked for in the text area's parent container.
        TestApp.press(TestApp.showing(JTextArea.class).getParent(), "Close");
        TestApp.waitFor("the about box to close", new Callable<Boolean>() {
            public Boolean call() {
                JTextArea text = TestApp.showing(JTextArea.class);
                // The box counts as closed when no text area is showing, or the one showing has
                // other text.
                return text == null || !text.getText().startsWith("FastCat 1.0 ");
            }
        });
    }

    @Test
    public void b_switchUsersReturnsToTheLoginScreenWithTheUserCleared() throws Exception {
        choose("Switch Users", null);
        TestApp.waitFor("the login screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LoginPanel.class) != null;
            }
        });
        // Each property is compared with "", so a property that is null rather than empty fails
        // the check.
        for (String key : new String[] { "current.user", "current.user.login", "current.username", "current.user.role" }) {
            assertEquals(key, "", System.getProperty(key));
        }
        AbstractButton forgot = button(TestApp.showing(LoginPanel.class), "Forgot");
        assertNotNull(forgot);
        // Finding the button and its being enabled are checked separately, since a button can show
        // while disabled.
        assertTrue("the login screen's controls are usable again", forgot.isEnabled());
    }

    /** Opens the menu, points at the entry and clicks it, or the entry of its group (shown beside it). */
    private static void choose(final String entry, final String groupEntry) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                TestApp.showing(JRibbonApplicationMenuButton.class).doClick();
            }
        });
        TestApp.waitFor("the application menu", new Callable<Boolean>() {
            public Boolean call() {
                return shown(entry) != null;
            }
        });
        TestApp.edt(new Runnable() {
            public void run() {
                AbstractButton primary = shown(entry);
                // A synthetic MOUSE_ENTERED at (5,5) hovers the entry. A grouped entry is only
                // hovered here, so that its group's entries appear beside it before one of them is
                // clicked.
                primary.dispatchEvent(new MouseEvent(primary, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 5, 5,
                        0, false));
                if (groupEntry == null) {
                    primary.doClick();
                }
            }
        });
        // The group is waited for outside the event-thread block, so the poll does not hold up the
        // event thread while the group appears.
        if (groupEntry != null) {
            TestApp.waitFor("the entry " + groupEntry, new Callable<Boolean>() {
                public Boolean call() {
                    return shown(groupEntry) != null;
                }
            });
            TestApp.edt(new Runnable() {
                public void run() {
                    shown(groupEntry).doClick();
                }
            });
        }
    }

    /** The showing button, in any window, whose text is the entry (group entries show a description below it). */
    private static AbstractButton shown(String entry) {
        // Window.getWindows also returns popup and dialog windows, so a menu in its own window is
        // searched too.
        for (Window w : Window.getWindows()) {
            AbstractButton b = button(w, entry);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static AbstractButton button(Container in, String entry) {
        for (Component c : in.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing()) {
                // String.valueOf turns a null text into "null", so a button without text never
                // throws here.
                String text = String.valueOf(((AbstractButton) c).getText());
                // Group entries carry HTML with the entry in bold, followed by a description, so
                // they match on that prefix; "Switch Users" matches a text starting
                // "<html><b>Switch Users</b>".
                if (text.equals(entry) || text.startsWith("<html><b>" + entry + "</b>")) {
                    return (AbstractButton) c;
                }
            }
            // Buttons are Containers too, so the search descends into every component,
            // depth-first, and returns the first match it meets.
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, entry);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
