/*
 * Saves drawings with their revisions through DrawingDAO, then reads them back by id and by
 * project. It also checks that drawings and revisions with id 0 are given local negative ids on
 * save, and that the revision count per project grows. Every drawing and revision belongs to the
 * one PROJECT, and the tests share the database built once for the class. For that reason each
 * test reads only its own ids or compares against a count taken before it starts.
 */
package com.seldazo.common.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.database.DBUtilities;
import com.seldazo.testsupport.TestApp;

/**
 * Saves drawings with their revisions through DrawingDAO into a new Derby database under target/,
 * built from the shipped database.sql by DBUtilities.buildDatabase, and reads them back.
 */
public class DrawingDAOTest {

    /**
     * Used by both bean helpers and by the project-wide queries, so every row lands in the same
     * project.
     */
    private static final int PROJECT = 12;

    @BeforeClass
    public static void buildDatabase() throws Exception {
        TestApp.home("drawingdao");
        DBUtilities.buildDatabase(DBUtilities.getDatabaseUrl());
    }

    @Test
    public void savesADrawingWithItsRevisionsAndReadsThemBack() {
        FtDrawingBean drawing = drawing(101, "A-101", "Ground floor plan", 1);
        // Revisions are added in rev order 0 then 1, and the read-back is expected in that same
        // order.
        drawing.getRevList().add(revision(1001, 101, 0, "0", "/data/12/100/1001.tif"));
        drawing.getRevList().add(revision(1002, 101, 1, "1", "/data/12/100/1002.tif"));

        // saveDrawing returns true once the drawing and its revisions are stored.
        assertTrue(DrawingDAO.saveDrawing(drawing, null));

        FtDrawingBean back = DrawingDAO.findDrawingById(101);
        assertNotNull(back);
        assertEquals(PROJECT, back.getIdProj());
        assertEquals("A-101", back.getDrawingNumber());
        assertEquals("Ground floor plan", back.getDrawingName());
        assertEquals(1, back.getGrid_x());
        List<FtDrawingRevBean> revs = back.getRevList();
        assertEquals(2, revs.size());
        assertEquals(1001, revs.get(0).getId());
        assertEquals("0", revs.get(0).getRevNumber());
        assertEquals(1002, revs.get(1).getId());
        assertEquals("1", revs.get(1).getRevNumber());
        assertEquals("/data/12/100/1002.tif", revs.get(1).getFullPath());
        // getIdSheet is the link from a revision back to its drawing's id.
        assertEquals(101, revs.get(1).getIdSheet());
    }

    @Test
    public void givesNewDrawingsAndRevisionsLocalNegativeIds() {
        // Id 0 on both the drawing and its revision marks them as new.
        FtDrawingBean drawing = drawing(0, "A-900", "Local sketch", 9);
        drawing.getRevList().add(revision(0, 0, 0, "0", "/data/12/100/sketch.tif"));

        assertTrue(DrawingDAO.saveDrawing(drawing, null));

        // saveDrawing writes the new negative ids back into the same beans passed in.
        assertTrue(drawing.getId() < 0);
        assertTrue(drawing.getRevList().get(0).getId() < 0);
        FtDrawingBean back = DrawingDAO.findDrawingById(drawing.getId());
        assertEquals("A-900", back.getDrawingNumber());
        // The next id is one below the newest: if the drawing got -1, getNextDrawingId returns -2.
        assertEquals(drawing.getId() - 1, DrawingDAO.getNextDrawingId(null));
    }

    @Test
    public void findsTheProjectsDrawingsAndCountsTheirRevisions() {
        // The count is taken first because other tests add revisions to the same project, so only
        // the difference of 3 is checked.
        int revisionsBefore = DrawingDAO.countAllRevisions(PROJECT);
        FtDrawingBean drawing = drawing(201, "M-201", "Mechanical", 2);
        drawing.getRevList().add(revision(2001, 201, 0, "0", "/data/12/100/2001.tif"));
        drawing.getRevList().add(revision(2002, 201, 1, "1", "/data/12/100/2002.tif"));
        drawing.getRevList().add(revision(2003, 201, 2, "2", "/data/12/100/2003.tif"));
        assertTrue(DrawingDAO.saveDrawing(drawing, null));

        ArrayList<FtDrawingBean> drawings = DrawingDAO.findDrawingsForProject(PROJECT);
        boolean found = false;
        // The project also holds drawings saved by other tests, so the loop looks for id 201
        // alone.
        for (FtDrawingBean d : drawings) {
            if (d.getId() == 201) {
                found = true;
                assertEquals(3, d.getRevList().size());
                assertEquals("2", d.getRevList().get(2).getRevNumber());
            }
        }
        assertTrue(found);
        assertEquals(revisionsBefore + 3, DrawingDAO.countAllRevisions(PROJECT));
    }

    /**
     * Builds a drawing in PROJECT with set 3, trade 2, grid row 1 and inSync 1. Only the id,
     * number, name and grid column vary.
     */
    private static FtDrawingBean drawing(int id, String number, String name, int gridX) {
        FtDrawingBean d = new FtDrawingBean();
        d.setId(id);
        d.setIdProj(PROJECT);
        d.setIdSet(3);
        d.setIdTrade(2);
        d.setDrawingNumber(number);
        d.setDrawingName(name);
        d.setGrid_x(gridX);
        d.setGrid_y(1);
        d.setDateCreated(new Date());
        d.setDateLastModified(new Date());
        d.setInSync(1);
        return d;
    }

    /**
     * Builds one revision of the given drawing. revOrder decides its place in the drawing's
     * revision list.
     */
    private static FtDrawingRevBean revision(int id, int drawingId, int order, String number, String path) {
        FtDrawingRevBean r = new FtDrawingRevBean();
        r.setId(id);
        r.setIdSheet(drawingId);
        r.setIdProj(PROJECT);
        r.setRevOrder(order);
        r.setRevNumber(number);
        r.setFullPath(path);
        r.setDateLastModified(new Date());
        r.setInSync(1);
        return r;
    }
}
