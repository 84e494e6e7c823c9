/*
 * Starts the program without a licence and checks that neither an empty key nor a key the licence
 * server refuses gets past the licence screen. Each refusal must show its label, no licence may be
 * stored afterwards, and no login screen may appear.
 */
package com.seldazo.client.ui.panels;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JTextField;

import org.junit.Test;

import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.testsupport.TestApp;

/** The licence screen of the program's start: an empty key is refused on the screen, a key by the licence server. */
public class LicensePanelTest {

    @Test
    public void anEmptyKeyAndAKeyTheLicenceServerRefusesKeepTheStartOnTheLicenceScreen() throws Exception {
        TestApp.startServer(TestApp.home("licence"));
        TestApp.start();
        TestApp.waitFor("the licence screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LicensePanel.class) != null;
            }
        });
        final LicensePanel screen = TestApp.showing(LicensePanel.class);

        // Submitting with the field untouched exercises the screen's own check, whose label is
        // asserted at once, with no wait.
        TestApp.press(screen, "Submit");
        assertTrue(TestApp.label(screen, "Please enter a licence key.") != null);

        TestApp.edt(new Runnable() {
            public void run() {
                TestApp.showing(JTextField.class).setText("FC-2026-0001");
            }
        });
        // This refusal comes back from the licence server, so its label is polled for rather than
        // asserted at once.
        TestApp.press(screen, "Submit");
        TestApp.waitFor("the licence server's refusal on the screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.label(screen, "The licence key was refused.") != null;
            }
        });
        // A refused key must leave nothing for loadLicense to find.
        assertNull(FastCatApplication.loadLicense());
        assertTrue(screen.isShowing());
        assertNull(TestApp.showing(LoginPanel.class));
    }
}
