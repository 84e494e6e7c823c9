/*
 * Builds a fresh database in the "conversion" test home, inserts one legacy row each into
 * BOOKMARKS, ASBUILT_LAYERS and SNAPSHOTS, and runs the conversion utility's main. It then reopens
 * the database and joins each new FT item table to its revision, text and vector rows, checking
 * that every legacy id reappears as both item id and revision id and that the legacy values landed
 * in the expected columns.
 */
package com.seldazo.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.seldazo.common.database.DBUtilities;
import com.seldazo.testsupport.TestApp;

/** The second program on a small legacy database: bookmarks, as-built layers and snapshots become FT rows. */
public class DatabaseConversionTest {

    @Test
    public void convertsLegacyBookmarksLayersAndSnapshotsWithTheirRevisionsTextsAndVectors() throws Exception {
        TestApp.home("conversion");
        String url = DBUtilities.getDatabaseUrl();
        DBUtilities.buildDatabase(url);
        DBUtilities.writeVersionLog();
        Connection con = DBUtilities.getConnection(url);
        Statement st = con.createStatement();
        st.executeUpdate("INSERT INTO BOOKMARKS VALUES (11, 1, CURRENT_TIMESTAMP, 120, 80, 1.5, 300, 40, 200, 100,"
                + " 'v-note', 3, 1, 'Check slab edge', 1, 0)");
        st.executeUpdate("INSERT INTO ASBUILT_LAYERS VALUES (21, 2, CURRENT_TIMESTAMP, 50, 60, 2.0, 10, 20, 30, 40,"
                + " 'Moved duct', 'v-markup', 3, 1, 'Duct', 1, 1)");
        st.executeUpdate("INSERT INTO SNAPSHOTS VALUES (31, 2, CURRENT_TIMESTAMP, 3, 1, 'Rebar', 'snapshots/31.png', 1, 0,"
                + " 'v-snap')");
        // The inserts use their own connection, closed before the conversion runs; a fresh
        // connection reads the converted rows afterwards.
        con.close();

        DatabaseConversionUtility.main(new String[0]);

        con = DBUtilities.getConnection(url);
        st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT n.ID_SHEET, n.ID_PROJ, n.ID_CREATOR, n.TITLE, n.IN_SYNC, r.ID, r.NOTE_POS_X,"
                + " r.NOTE_POS_Y, r.NOTE_WINDOW_X, r.NOTE_WINDOW_Y, r.NOTE_WINDOW_WIDTH, r.NOTE_WINDOW_HEIGHT, t.TEXT,"
                + " v.VECTORS FROM FT_NOTE n JOIN FT_NOTE_REV r ON r.ID_NOTE = n.ID JOIN FT_TEXT t ON t.ID = r.ID_TEXT"
                + " JOIN FT_VECTORS v ON v.ID = r.ID_VECTOR WHERE n.ID = 11");
        assertTrue("the bookmark became note 11", rs.next());
        // The values follow the bookmark row: window 300 40 200 100, position 120 80, vectors
        // 'v-note'. The bracketed text column is expected to hold a single space.
        assertEquals("3 1 1 Check slab edge 0 11 120 80 300 40 200 100 [ ] v-note", row(rs, 14));

        rs = st.executeQuery("SELECT m.ID_SHEET, m.ID_CREATOR, m.TITLE, m.VIEW_RESTRICTED, r.ID, r.MARKUP_POS_X,"
                + " r.MARKUP_POS_Y, r.CLOUD_X, r.CLOUD_Y, r.CLOUD_WIDTH, r.CLOUD_HEIGHT, t.TEXT, v.VECTORS FROM FT_MARKUP m"
                + " JOIN FT_MARKUP_REV r ON r.ID_MARKUP = m.ID JOIN FT_TEXT t ON t.ID = r.ID_TEXT"
                + " JOIN FT_VECTORS v ON v.ID = r.ID_VECTOR WHERE m.ID = 21");
        assertTrue("the as-built layer became markup 21", rs.next());
        // Here the legacy 'Moved duct' comes back as the revision text, with 10 20 30 40 as the
        // cloud box and the second inserted value, 2, as creator.
        assertEquals("3 2 Duct 1 21 50 60 10 20 30 40 [Moved duct] v-markup", row(rs, 13));

        rs = st.executeQuery("SELECT s.ID_SHEET, s.ID_CREATOR, s.TITLE, s.IMAGE_PATH, r.ID, r.ID_AUTHOR, t.TEXT, v.VECTORS"
                + " FROM FT_SNAPSHOT s JOIN FT_SNAPSHOT_REV r ON r.ID_SNAPSHOT = s.ID"
                + " JOIN FT_TEXT t ON t.ID = r.ID_SNAPSHOT_TEXT JOIN FT_VECTORS v ON v.ID = r.ID_SNAPSHOT_VECTOR WHERE s.ID = 31");
        assertTrue("the snapshot became snapshot 31", rs.next());
        // As with the bookmark, the snapshot's text column is expected to be a single space.
        assertEquals("3 2 Rebar snapshots/31.png 31 2 [ ] v-snap", row(rs, 8));
        con.close();
    }

    /** The columns as text; the text column (the one after the ids and positions) in brackets. */
    private static String row(ResultSet rs, int columns) throws Exception {
        // Joins columns 1 to `columns` with single spaces. Only column columns-1 is bracketed, so
        // a blank text stays visible: with 14 columns, column 13 prints as "[ ]". A null value is
        // appended as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= columns; i++) {
            String v = rs.getString(i);
            sb.append(i > 1 ? " " : "").append(i == columns - 1 ? "[" + v + "]" : v);
        }
        return sb.toString();
    }
}
