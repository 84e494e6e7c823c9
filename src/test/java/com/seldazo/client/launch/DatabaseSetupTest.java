package com.seldazo.client.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.seldazo.client.ui.panels.LicensePanel;
import com.seldazo.common.database.DBUtilities;
import com.seldazo.common.util.FileStore;
import com.seldazo.testsupport.TestApp;

/** The start on a database an older version built: update.sql by its version line, then the v3.2 conversion. */
public class DatabaseSetupTest {

    @Test
    public void theStartUpdatesAnOlderDatabaseAndConvertsItsSheetsAndUsers() throws Exception {
        File home = TestApp.home("dbsetup");
        TestApp.startServer(home);

        // the older version: its database.sql had the legacy tables only (no FT_ tables), at version 3.1
        File oldScript = new File(System.getProperty("config.dir"), "database.sql");
        writeLegacyScript(oldScript);
        String url = DBUtilities.getDatabaseUrl();
        assertEquals(3.1, DBUtilities.buildDatabase(url), 0);
        oldScript.delete();
        Properties local = new Properties();
        local.setProperty("local.db.version", "3.1");
        local.store(new java.io.FileOutputStream(new File(home, "local.properties")), null);
        Connection con = DBUtilities.getConnection(url);
        Statement st = con.createStatement();
        st.executeUpdate("INSERT INTO DRAWING_SET (ID, PROJ_ID, NAME, SET_TYPE) VALUES (1, '1', 'Architectural', 1)");
        st.executeUpdate("INSERT INTO SHEETS (ID, PROJ_ID, GRID_X, GRID_Y, GRID_Z, FULL_PATH) "
                + "VALUES (7, 1, 2, 2, 0, 'C:\\FastCat\\projects\\Harbour Tower\\A-202.tif')");
        con.close();

        TestApp.start();

        Properties after = new Properties();
        after.load(new FileInputStream(new File(home, "local.properties")));
        assertEquals("3.2", after.getProperty("local.db.version"));
        assertTrue(DBUtilities.hasVersionLog());
        con = DBUtilities.getConnection(url);
        st = con.createStatement();
        assertEquals(2, count(st, "SELECT COUNT(*) FROM FT_USER"));
        assertEquals(7, count(st, "SELECT COUNT(*) FROM FT_DRAWING WHERE ID_PROJ = 1"));
        ResultSet rs = st.executeQuery("SELECT ID, FULL_PATH, FILENAME FROM FT_DRAWING_REV ORDER BY ID");
        while (rs.next()) {
            if (rs.getInt(1) == 4) { // the legacy sheet's file
                assertEquals("C:\\FastCat\\projects\\Harbour Tower\\A-202.tif", rs.getString(2));
                assertEquals("A-202.tif", rs.getString(3));
            } else { // no legacy sheet: the file store's path
                assertEquals(FileStore.filePath(1, 100, rs.getInt(1)), rs.getString(2));
            }
        }
        con.close();
        // a current database is left alone on the next update check
        assertFalse(DBUtilities.updateDatabaseStructure(url));
        TestApp.waitFor("the licence screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(LicensePanel.class) != null;
            }
        });
        assertNull("the conversion's progress text ends with it", TestApp.label("Updating Drawing 7 of 7."));
    }

    private static int count(Statement st, String sql) throws Exception {
        ResultSet rs = st.executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    /** The program's database.sql without the FT_ tables of the 3.2 model, with version 3.1. */
    private static void writeLegacyScript(File to) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                DBUtilities.class.getResourceAsStream("database.sql"), "UTF-8"));
        FileWriter out = new FileWriter(to);
        boolean keep = true;
        int n = 0;
        for (String line; (line = in.readLine()) != null; n++) {
            if (n == 1) {
                line = "# version = 3.1";
            } else if (line.startsWith("CREATE TABLE ")) {
                keep = !line.startsWith("CREATE TABLE FT_");
            }
            if (n < 3 || keep) {
                out.write(line + "\n");
            }
        }
        in.close();
        out.close();
    }
}
