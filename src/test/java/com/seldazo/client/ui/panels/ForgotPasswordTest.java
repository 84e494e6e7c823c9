package com.seldazo.client.ui.panels;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import com.seldazo.common.drawing.FtUserService;
import com.seldazo.testsupport.TestApp;

/**
 * "Forgot": an entry that is no e-mail address is asked again; a valid address is sent to the server (5022), which
 * names the user, and the user's cached password is wiped, so that it no longer logs in offline.
 */
public class ForgotPasswordTest {

    @Test
    public void aValidAddressWipesTheCachedPasswordSoItNoLongerLogsInOffline() throws Exception {
        TestApp.startServer(TestApp.home("forgot"));
        TestApp.startBehindLicence();
        LoginPanel screen = TestApp.showing(LoginPanel.class);
        // The precondition that makes the null below a real wipe: the user starts with a cached
        // password.
        assertTrue(FtUserService.findByUsername("jane.smith").getPassword().length() > 0);

        TestApp.click(screen, "Forgot");
        // A bare user name is no e-mail address, so the "Invalid Entry" box follows and the prompt
        // opens again.
        answer(TestApp.message("Username Required"), "jane.smith");
        JOptionPane invalid = TestApp.message("Invalid Entry");
        assertTrue(String.valueOf(invalid.getMessage()).contains("is not a properly formatted email address."));
        TestApp.press(invalid, "OK");
        answer(TestApp.message("Username Required"), "jane.smith@harbour.example");
        TestApp.press(TestApp.message("Email Notification Sent"), "OK");
        // The wipe may land after the notification box closes, so it is polled.
        TestApp.waitFor("the cached password to be wiped", new Callable<Boolean>() {
            public Boolean call() {
                return FtUserService.findByUsername("jane.smith").getPassword() == null;
            }
        });

        // Server down, so "harbour1", the password the offline test accepts, must now fail against
        // the wiped cache.
        TestApp.server.stop();
        TestApp.enterLogin("jane.smith", "harbour1");
        TestApp.click(screen, "Login");
        TestApp.press(TestApp.message("Login Failed"), "OK");
        assertNull(System.getProperty("current.user"));
    }

    /** Types the text into the box's input field and answers OK. */
    private static void answer(final JOptionPane box, final String text) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                TestApp.inside(box, JTextField.class).setText(text);
            }
        });
        TestApp.press(box, "OK");
    }
}
