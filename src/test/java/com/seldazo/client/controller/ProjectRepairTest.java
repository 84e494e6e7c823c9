/*
 * The test runs in two processes. The test method starts the server and launches this class's main
 * in a child JVM with the same home directory; the child drives the repair tool from the login
 * logo for project 1 and ends through the program's own exit. The parent then checks exit code 0
 * and the text of the written script. It next puts rows for projects 1 and 2 straight into the
 * database over JDBC and starts the program in this JVM. Finally it checks that the script file is
 * gone and that only project 2's rows and the note with id -3 remain.
 */
package com.seldazo.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.seldazo.client.launch.Launcher;
import com.seldazo.common.database.DBUtilities;
import com.seldazo.testsupport.TestApp;

/**
 * Ctrl+Shift+click on the login logo: the repair script is written and the program shuts down (in a child JVM, whose
 * System.exit is the program's own); the next start purges the project's rows.
 */
public class ProjectRepairTest {

    /** The child JVM: the start to the login screen, the repair tool for project 1; exit code 2 if it never ends. */
    public static void main(String[] args) throws Exception {
        // The home passed by TestApp.child is set before Launcher.setupProperties runs, which
        // comes next.
        System.setProperty("application.home", args[0]);
        Launcher.setupProperties();
        TestApp.startBehindLicence();
        // The two modifier masks are OR'ed, so the click carries Ctrl and Shift together.
        TestApp.clickLoginLogo(InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        // The repair tool's prompt is answered with the project id, 1.
        TestApp.answer("Acme Project Repair Utility", "1");
        TestApp.press(TestApp.dialog("Project Purge Complete"), "OK");
        // After OK, the program's shutdown is expected to end this JVM with code 0; if it is still
        // running after 30 s, exit code 2 makes the parent's exit-value assertion fail, well
        // before its 90 s wait would run out.
        Thread.sleep(30000);
        System.exit(2);
    }

    @Test
    public void theRepairToolWritesTheScriptShutsDownAndTheNextStartPurgesTheProject() throws Exception {
        File home = TestApp.home("repair");
        TestApp.startServer(home);
        Process child = TestApp.child(ProjectRepairTest.class, home);
        assertTrue("the program ended", child.waitFor(90, TimeUnit.SECONDS));
        assertEquals("the program's shutdown", 0, child.exitValue());
        File script = new File(DBUtilities.getRepairScriptPath());
        String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
        // The FT_DRAWING delete for project 1 must be followed directly by a separator line that
        // starts with "# =====".
        assertTrue(text, text.contains("DELETE FROM FT_DRAWING where ID_PROJ=1\n# ====="));

        String url = DBUtilities.getDatabaseUrl();
        Connection con = DBUtilities.getConnection(url);
        Statement st = con.createStatement();
        // For p = 1 and 2, each set of rows is linked: drawing p in set p, note revision p joining
        // note p to text p, and trade p; DRAWING_SET.PROJ_ID is written as a quoted value.
        for (int p = 1; p <= 2; p++) { // project 1 and another project that stays
            st.executeUpdate("INSERT INTO DRAWING_SET (ID, PROJ_ID, NAME, SET_TYPE) VALUES (" + p + ", '" + p + "', 'Set', 1)");
            st.executeUpdate("INSERT INTO FT_DRAWING (ID, ID_PROJ, ID_SET) VALUES (" + p + ", " + p + ", " + p + ")");
            st.executeUpdate("INSERT INTO FT_TEXT (ID, TEXT) VALUES (" + p + ", 'note')");
            st.executeUpdate("INSERT INTO FT_NOTE (ID, ID_PROJ) VALUES (" + p + ", " + p + ")");
            st.executeUpdate("INSERT INTO FT_NOTE_REV (ID, ID_NOTE, ID_TEXT) VALUES (" + p + ", " + p + ", " + p + ")");
            st.executeUpdate("INSERT INTO TRADES (ID, PROJ_ID) VALUES (" + p + ", " + p + ")");
        }
        st.executeUpdate("INSERT INTO FT_NOTE (ID, ID_PROJ) VALUES (-3, 1)"); // not yet sent: kept
        con.close();

        // This start is the one that reads the script written by the child and applies it.
        TestApp.start();

        assertFalse("the script is done with", script.exists());
        con = DBUtilities.getConnection(url);
        st = con.createStatement();
        assertEquals("2", ids(st, "SELECT PROJ_ID FROM DRAWING_SET"));
        assertEquals("2", ids(st, "SELECT ID_PROJ FROM FT_DRAWING"));
        // FT_TEXT has no project column, yet text 1 is expected to be gone; it is reached only
        // through note revision 1 of project 1.
        assertEquals("2", ids(st, "SELECT ID FROM FT_TEXT"));
        // ORDER BY 1 sorts the ids ascending, so -3 comes before 2 in the joined string.
        assertEquals("-3 2", ids(st, "SELECT ID FROM FT_NOTE"));
        assertEquals("2", ids(st, "SELECT ID FROM FT_NOTE_REV"));
        assertEquals("2", ids(st, "SELECT PROJ_ID FROM TRADES"));
        con.close();
    }

    /**
     * Appends ORDER BY 1 to sort on the first column, then joins that column's values with single
     * spaces; a space is added only once something has been written, so a single row gives "2" and
     * no rows give "".
     */
    private static String ids(Statement st, String sql) throws Exception {
        ResultSet rs = st.executeQuery(sql + " ORDER BY 1");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            sb.append(sb.length() > 0 ? " " : "").append(rs.getString(1));
        }
        return sb.toString();
    }
}
