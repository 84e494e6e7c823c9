/*
 * Starts the server and the program behind the licence once for the class, and keeps the login
 * screen in a static field that both tests and the field helpers read. The first test submits an
 * empty form, then a user with no password, then a wrong password, expecting each message in turn.
 * The wrong password must also clear the form and leave no user set. The second test opens the
 * on-screen keyboard with a synthetic click and types through its key buttons into whichever field
 * holds the focus. Because both tests share one screen, each begins by setting the fields through
 * enter.
 */
package com.seldazo.client.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.testsupport.TestApp;

/** The login screen behind the licence, with the server stand-in running: its checks and its on-screen keyboard. */
public class LoginPanelTest {

    /**
     * Set once in the class setup, so whatever one test leaves in the fields is still there for
     * the next until enter resets it.
     */
    private static LoginPanel screen;

    @BeforeClass
    public static void startBehindTheLicence() throws Exception {
        TestApp.startServer(TestApp.home("login"));
        TestApp.startBehindLicence();
        screen = TestApp.showing(LoginPanel.class);
    }

    @Test
    public void anEmptyUserNameOrPasswordAndAWrongPasswordShowTheirMessages() throws Exception {
        // With both fields empty, only the user-name message is expected, so the user name is
        // checked first.
        enter("", "");
        TestApp.click(screen, "Login");
        TestApp.press(TestApp.message("Invalid User Name"), "OK");

        enter("jane.smith", "");
        TestApp.click(screen, "Login");
        TestApp.press(TestApp.message("Invalid Password"), "OK");

        // "harbour2" differs from "harbour1", the password the other tests log jane.smith in with,
        // so this login is refused.
        enter("jane.smith", "harbour2");
        TestApp.click(screen, "Login");
        JOptionPane failed = TestApp.message("Login Failed");
        assertEquals("The user name/password combination is invalid.  Please specify a valid user name and password.",
                failed.getMessage());
        TestApp.press(failed, "OK");
        // The form is cleared only after the message closes, so the fields are polled rather than
        // read right away.
        TestApp.waitFor("the cleared login form", new Callable<Boolean>() {
            public Boolean call() {
                return userField().getText().isEmpty() && passwordField().getPassword().length == 0;
            }
        });
        assertNull(System.getProperty("current.user"));
        assertNotNull(TestApp.showing(LoginPanel.class));
    }

    @Test
    public void theOnScreenKeyboardTypesIntoTheFocusedField() throws Exception {
        enter("", "");
        final LoginPanel.KeyboardToggle toggle = TestApp.showing(LoginPanel.KeyboardToggle.class);
        TestApp.edt(new Runnable() {
            public void run() {
                // The toggle is clicked by dispatching a MOUSE_CLICKED event at (5,5) with a click
                // count of 1, on the event thread.
                toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5,
                        1, false));
            }
        });
        TestApp.waitFor("the keyboard", new Callable<Boolean>() {
            public Boolean call() {
                return LoginPanel.isKeyboardVisible();
            }
        });

        // Keys type into the focus owner, so focus must have arrived before the first key press;
        // focus waits for that.
        focus(userField());
        for (String key : new String[] { "J", "A", "N", "E" }) {
            TestApp.press(screen, key);
        }
        focus(passwordField());
        // Q, then W, then BACKSPACE leaves "Q". Backspace acts only on the focused password field,
        // so "JANE" stays in the user field.
        TestApp.press(screen, "Q");
        TestApp.press(screen, "W");
        TestApp.press(screen, "BACKSPACE");

        assertEquals("JANE", userField().getText());
        assertEquals("Q", String.valueOf(passwordField().getPassword()));
    }

    private static void enter(final String user, final String password) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                userField().setText(user);
                passwordField().setText(password);
            }
        });
    }

    private static void focus(final Component field) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                // requestFocusInWindow only asks for focus, which arrives later, hence the wait
                // below.
                field.requestFocusInWindow();
            }
        });
        TestApp.waitFor("the focus in the field", new Callable<Boolean>() {
            public Boolean call() {
                return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == field;
            }
        });
    }

    /** The user name field: the screen's first text field (the password field comes after it). */
    private static JTextField userField() {
        return TestApp.inside(screen, JTextField.class);
    }

    private static JPasswordField passwordField() {
        return TestApp.inside(screen, JPasswordField.class);
    }
}
