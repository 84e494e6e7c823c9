/*
 * Checks what follows the login depending on whether an update jar is present. The in-process test
 * logs in once without the jar and once with it, then follows "Update Later". The other test runs
 * this class's main in a child JVM on its own home, with a lib/updateUtil.jar built from
 * UpdateUtility. The child logs in and presses "Update Now"; it must end with code 0, and the
 * utility's note must name the update jar.
 */
package com.seldazo.client.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;


import org.junit.Test;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.launch.Launcher;
import com.seldazo.client.update.UpdateChecker;
import com.seldazo.testsupport.TestApp;

/** After the login: with an update pending the update panel, "later" or "now"; with none the project screen. */
public class SoftwareUpdateTest {

    /** Stands in for the installed update utility (lib/updateUtil.jar): notes the update jar it was given. */
    public static class UpdateUtility {
        public static void main(String[] args) throws Exception {
            // Writes args[0] into updated.txt in directory args[1]. The parent's final check shows
            // that args[0] must be the update jar's absolute path.
            Files.write(new File(args[1], "updated.txt").toPath(), args[0].getBytes("UTF-8"));
        }
    }

    /** The child JVM: the start, an update arrives, the login, "Update Now"; exit code 2 if the program never ends. */
    public static void main(String[] args) throws Exception {
        System.setProperty("application.home", args[0]);
        Launcher.setupProperties();
        TestApp.startBehindLicence();
        // Creating the update jar file, even empty, after the start and before the login leaves an
        // update in place for the login to find.
        UpdateChecker.getUpdateJar().createNewFile();
        TestApp.login("jane.smith");
        TestApp.press(FastCatController.getMainFrame(), "Update Now");
        // If Update Now ends the program, this sleep never finishes. Otherwise the child exits
        // with 2 after 30 seconds, which the parent's check for 0 rejects.
        Thread.sleep(30000);
        System.exit(2);
    }

    @Test
    public void withoutAnUpdateTheProjectsFollowTheLoginWithOneTheUpdatePanelAndLaterTurnsSyncOff() throws Exception {
        TestApp.startServer(TestApp.home("update-later"));
        TestApp.startBehindLicence();
        TestApp.login("jane.smith");
        waitForLabel("Select a project");

        // The second login finds the new update jar, so the project list must give way to the
        // update panel.
        UpdateChecker.getUpdateJar().createNewFile();
        TestApp.login("jane.smith");
        TestApp.waitFor("the update panel", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.label("Select a project") == null
                        && TestApp.button(FastCatController.getMainFrame(), "Update Later") != null;
            }
        });
        // Sync is still on before the choice; pressing Update Later is what turns it off.
        assertFalse(FastCatController.isSyncDisabled());
        TestApp.press(FastCatController.getMainFrame(), "Update Later");
        waitForLabel("Select a project");
        assertTrue("sync is off for this run", FastCatController.isSyncDisabled());
    }

    @Test
    public void updateNowStartsTheUpdateUtilityWithTheUpdateAndEndsTheProgram() throws Exception {
        // nanoTime gives each run a new directory, so no updated.txt left by an earlier run can
        // satisfy the check.
        File home = new File("target/it/update-now-" + System.nanoTime()).getAbsoluteFile(); // the child's home
        home.mkdirs();
        TestApp.startServer(home);
        File lib = new File(home, "lib");
        lib.mkdirs();
        writeUtilityJar(new File(lib, "updateUtil.jar"));
        Process child = TestApp.child(SoftwareUpdateTest.class, home);
        // 90 seconds leaves room for the child's own 30-second limit. Exit code 0 means the
        // program ended itself rather than through the sleep's exit 2.
        assertTrue("the program ended", child.waitFor(90, TimeUnit.SECONDS));
        assertEquals("the program's shutdown", 0, child.exitValue());
        final File noted = new File(home, "updated.txt");
        // Polled, because the child's exit alone does not show that the utility has written the
        // file.
        TestApp.waitFor("the update utility", new Callable<Boolean>() {
            public Boolean call() {
                return noted.isFile() && noted.length() > 0;
            }
        });
        // The utility must have received the absolute path of system/update/seldazo-update.jar
        // under the child's home.
        assertEquals(new File(home, "system/update/seldazo-update.jar").getAbsolutePath(),
                new String(Files.readAllBytes(noted.toPath()), "UTF-8"));
    }

    private static void writeUtilityJar(File jar) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, UpdateUtility.class.getName());
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        // The class file path keeps the nested-class $, as in
        // …/SoftwareUpdateTest$UpdateUtility.class. Its bytes come from this class's own class
        // loader, so the jar holds that one class beside the manifest.
        String entry = UpdateUtility.class.getName().replace('.', '/') + ".class";
        out.putNextEntry(new JarEntry(entry));
        InputStream in = SoftwareUpdateTest.class.getClassLoader().getResourceAsStream(entry);
        out.write(in.readAllBytes());
        in.close();
        out.close();
    }

    private static void waitForLabel(final String text) throws Exception {
        TestApp.waitFor("the label " + text, new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.label(text) != null;
            }
        });
    }
}
