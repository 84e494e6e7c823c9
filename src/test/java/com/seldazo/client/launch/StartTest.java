/*
 * Starts the program on a fresh home and server and expects the licence screen with no login
 * screen yet. It then resumes the start on the event thread, confirms the database-update dialog
 * and waits for the login screen.
 */
package com.seldazo.client.launch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.seldazo.client.ui.panels.LicensePanel;
import com.seldazo.client.ui.panels.LoginPanel;
import com.seldazo.testsupport.TestApp;

/** The program's start: the frame opens on the licence screen; behind it, the login screen. */
public class StartTest {

    @Test
    public void startsOnTheLicenceScreenThenBehindItOnTheLoginScreen() throws Exception {
        File home = TestApp.home("start");
        TestApp.startServer(home);
        TestApp.start();
        TestApp.waitFor("the licence screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LicensePanel.class) != null;
            }
        });
        assertNull(TestApp.showing(LoginPanel.class));

        // continueStartup is called on the event thread, as Swing code must be; the steps after it
        // wait for what it shows.
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatApplication.getInstance().continueStartup();
            }
        });
        TestApp.press(TestApp.dialog("Database Tables Successfully Updated"), "OK");
        TestApp.waitFor("the login screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LoginPanel.class) != null;
            }
        });
        assertNotNull(TestApp.server);
    }
}
