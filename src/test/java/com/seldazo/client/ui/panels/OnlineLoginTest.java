package com.seldazo.client.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.Test;

import com.seldazo.testsupport.TestApp;

/**
 * The right password online: the server signs the user in (5020), then the seat upgrade, which the licence server
 * refuses: the refusal shows and the program ends. The program ends the JVM it runs in, so it runs in a JVM of its
 * own (main below), and the test reads what that JVM printed and how it ended.
 */
public class OnlineLoginTest {

    @Test
    public void theRightPasswordOnlineEndsInTheSeatRefusalAndTheProgramExits() throws Exception {
        // The child runs on the same java and class path as the test, so it finds the program and
        // TestApp. Its error output joins its standard output in one stream.
        Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), OnlineLoginTest.class.getName()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = program.getInputStream();
        // transferTo returns only at the end of the stream, which comes when the child's JVM ends.
        // So 10 s is only a margin for the exit status after that.
        in.transferTo(out); // until the program's JVM has ended
        assertTrue(program.waitFor(10, TimeUnit.SECONDS));
        String printed = out.toString();

        assertTrue(printed, printed.contains("SHOWN: The licence server refused the seat upgrade (status 8200)."));
        // The shutdown hook ran with current.user unset; a null property concatenates as "null".
        assertTrue(printed, printed.contains("ENDED: current.user=null"));
        assertFalse(printed, printed.contains("NOT ENDED"));
        // 0 means the program ended the JVM itself; 3 would be the fallback in main.
        assertEquals(0, program.exitValue());
    }

    /** The user's run: behind the licence, jane.smith logs in online; the refusal is answered with OK. */
    public static void main(String[] args) throws Exception {
        TestApp.startServer(TestApp.home("online-login"));
        TestApp.startBehindLicence();
        final LoginPanel screen = TestApp.showing(LoginPanel.class);
        TestApp.enterLogin("jane.smith", "harbour1");
        // The hook is registered before the login, so it reports the state at whatever exit
        // follows.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                System.out.println("ENDED: current.user=" + System.getProperty("current.user"));
            }
        });
        TestApp.click(screen, "Login");
        JOptionPane refusal = TestApp.message("Seat Licence");
        System.out.println("SHOWN: " + refusal.getMessage());
        TestApp.press(refusal, "OK");
        // This is reached only if the program did not end its JVM within 60 s of the OK. The "NOT
        // ENDED" line and exit code 3 both fail the parent test.
        Thread.sleep(60000);
        System.out.println("NOT ENDED 60 s after the refusal");
        System.exit(3);
    }
}
