/*
 * Starts a local server and writes a known log line before the client starts. It then alt-clicks
 * the login logo, answers the ticket prompt with 4711 and confirms the Support dialog. Finally it
 * checks that the server stored a zip under that ticket holding the log unchanged, and that the
 * login screen returns.
 */
package com.seldazo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.seldazo.client.ui.panels.LoginPanel;
import com.seldazo.testsupport.TestApp;

/** Alt+click on the login logo: the logs go to the server under the support ticket; then the login again. */
public class SupportUploadTest {

    @Test
    public void altClickOnTheLogoSendsTheLogsToTheServerUnderTheTicket() throws Exception {
        File home = TestApp.home("support");
        TestApp.startServer(home);
        // The log is written before the client starts, into the directory named by
        // construction.log.home.
        FileWriter log = new FileWriter(new File(System.getProperty("construction.log.home"), "fastcat.log"));
        log.write("ERROR SheetViewer - the sheet could not be read\n");
        log.close();
        TestApp.startBehindLicence();

        // The alt modifier on the click is what starts the upload rather than a plain logo click.
        TestApp.clickLoginLogo(InputEvent.ALT_DOWN_MASK);
        TestApp.answer("Acme Support Ticket System", "4711");
        TestApp.press(TestApp.dialog("Support"), "OK");

        // The server keeps the package under files/8004, named by the ticket typed in.
        File stored = new File(home, "server/files/8004/4711");
        assertTrue("the server keeps the package under the ticket", stored.isFile());
        ZipFile zip = new ZipFile(stored);
        assertEquals("ERROR SheetViewer - the sheet could not be read\n",
                new String(zip.getInputStream(zip.getEntry("fastcat.log")).readAllBytes(), "UTF-8"));
        zip.close();
        TestApp.waitFor("the login screen again", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LoginPanel.class) != null;
            }
        });
    }
}
