/*
 * Drives the change-password screen end to end. It starts the server and the program behind the
 * licence, then opens the screen for jane.smith on the event thread. Each refused password pair is
 * fed in and the message it raises is dismissed. An accepted pair is then checked three ways: the
 * login screen appears with the user name filled in, the locally stored hash matches, and a
 * separate sign-in request to the running server answers 1. The server is then stopped, so the
 * last login can only succeed against the local record.
 */
package com.seldazo.client.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.DeviceHistoryBean;
import com.seldazo.common.beans.request.RequestDeviceHistoryBean;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.util.security.PasswordHasher;
import com.seldazo.testsupport.TestApp;

/**
 * The change-password screen (SHOW_CHANGE_PASSWORD, as the login sends it on a first login): each rule it checks
 * shows its message; a good password is saved locally, sent to the server (5016), and the login screen follows, where
 * the new password logs in offline.
 */
public class ChangePasswordPanelTest {

    @Test
    public void eachRuleShowsItsMessageAndAGoodPasswordIsSavedSentAndLogsInOffline() throws Exception {
        TestApp.startServer(TestApp.home("change-password"));
        TestApp.startBehindLicence();
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.SHOW_CHANGE_PASSWORD, null, "jane.smith");
            }
        });
        TestApp.waitFor("the change-password screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(ChangePasswordPanel.class) != null;
            }
        });
        ChangePasswordPanel screen = TestApp.showing(ChangePasswordPanel.class);
        // The 256-character password of '7's is refused with "Invalid Password Length", as the
        // 3-character "ab1" is, so it lies above the accepted length while "quay2024" (8
        // characters) lies within it.
        char[] tooLong = new char[256];
        Arrays.fill(tooLong, '7');

        // Each row holds the password, the confirmation and the title of the expected message. The
        // third row pairs a valid password with the over-long confirmation, so the length message
        // must win over the mismatch. "abcdef" matches its confirmation and is long enough, so
        // only its structure can refuse it.
        String[][] refused = { { "", "", "Enter Password" }, { "abc12", "", "Confirm Password" },
                { "abc12", new String(tooLong), "Invalid Password Length" }, { "abc12", "abc13", "Password Mismatch" },
                { "ab1", "ab1", "Invalid Password Length" }, { "abcdef", "abcdef", "Invalid Password structure" } };
        for (String[] tried : refused) {
            enter(screen, tried[0], tried[1]);
            TestApp.click(screen, "Save Password");
            // Pressing OK closes the message, so the screen takes the next row's input.
            TestApp.press(TestApp.message(tried[2]), "OK");
        }

        // "quay2024" has eight characters, mixing letters and digits, so it passes each check that
        // the rows above trip.
        enter(screen, "quay2024", "quay2024");
        TestApp.press(screen, "Save Password");
        TestApp.waitFor("the login screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LoginPanel.class) != null;
            }
        });
        // The login screen's first text field holds the user name carried over from the change.
        assertEquals("jane.smith", TestApp.showing(JTextField.class).getText());
        // The local password is stored as a hash, so it is checked with validatePassword rather
        // than compared as text.
        assertTrue(PasswordHasher.validatePassword("quay2024", FtUserService.findByUsername("jane.smith").getPassword()));
        // This goes past the client: a fresh request to the server shows that the new password
        // reached it.
        assertEquals("the server signs jane.smith in with the new password", 1, signIn("jane.smith", "quay2024"));

        // With the server stopped, the login below can only succeed against the password saved
        // locally above.
        TestApp.server.stop();
        TestApp.edt(new Runnable() {
            public void run() {
                TestApp.showing(JPasswordField.class).setText("quay2024");
            }
        });
        TestApp.press(TestApp.showing(LoginPanel.class), "Login");
        TestApp.waitFor("the offline login of jane.smith", new Callable<Boolean>() {
            public Boolean call() {
                // The login counts as done once the property names the user and the login screen
                // is gone.
                return "jane.smith".equals(System.getProperty("current.user.login"))
                        && TestApp.showing(LoginPanel.class) == null;
            }
        });
    }

    /** The response type of the server's sign-in (5020) for the user and password. */
    private static int signIn(String user, String password) throws Exception {
        // This request carries the user name in buildDate and a salted hash of the password in
        // updateKey.
        DeviceHistoryBean login = new DeviceHistoryBean();
        login.setBuildDate(user);
        login.setUpdateKey(PasswordHasher.createSaltedHash(password));
        RequestDeviceHistoryBean request = new RequestDeviceHistoryBean();
        request.setRequestType(5020);
        request.setDeviceHistBean(login);
        // The response type is returned unchanged; the caller expects 1 for an accepted sign-in.
        return ServerConnector.sendRequest(TestApp.server.getUrl(), request, null, true).getResponseType();
    }

    private static void enter(final Container screen, final String password, final String confirm) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                // The screen's password fields are taken in order, the first for the password and
                // the second for its confirmation, so the screen must have at least two.
                List<JPasswordField> fields = TestApp.all(screen, JPasswordField.class);
                fields.get(0).setText(password);
                fields.get(1).setText(confirm);
            }
        });
    }
}
