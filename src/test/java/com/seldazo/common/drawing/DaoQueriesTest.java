/*
 * Checks the DAO lookups that sync and load work depend on: drawing sets per project, users with
 * their project memberships, sync dates per key, and a project's edition with its feature rows.
 * Each test first writes beans through a save method and then reads them back through the lookups.
 * All tests share one database built before the first test runs. Each test keeps its own ids and
 * projects or asserts only on what it added, so the tests do not depend on the order they run in.
 */
package com.seldazo.common.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldazo.client.session.UserSession;
import com.seldazo.client.sync.persist.SyncTableDao;
import com.seldazo.common.beans.persist.DrawingSetBean;
import com.seldazo.common.beans.persist.EditionBean;
import com.seldazo.common.beans.persist.FeatureEditionBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.FtUserProjectBean;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.database.DBUtilities;
import com.seldazo.common.db.dao.FeatureEditionDao;
import com.seldazo.testsupport.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The queries the sync and load jobs rest on, on a fresh Derby database built from database.sql. */
public class DaoQueriesTest {

    /**
     * Runs once for the whole class, so every test sees rows that the other tests have already
     * saved.
     */
    @BeforeClass
    public static void createDatabase() throws Exception {
        TestApp.home("dao-queries");
        DBUtilities.buildDatabase(DBUtilities.getDatabaseUrl());
    }

    /**
     * Builds a set bean with both dates set to now. Only the id, project, name and type matter to
     * the queries checked below.
     */
    private static DrawingSetBean set(int id, int projId, String name, int type) {
        DrawingSetBean set = new DrawingSetBean();
        set.setId(id);
        set.setProj_id(projId);
        set.setName(name);
        set.setSet_type(type);
        set.setDate_created(new Date());
        set.setDate_last_modified(new Date());
        return set;
    }

    @Test
    public void drawingSetsOfAProject() {
        // Project 8's set is saved in a separate call, so the later save for project 7 can show
        // that a save replaces only the sets of the project in its list.
        DrawingSetDAO.saveDrawingSets(new ArrayList<DrawingSetBean>(Arrays.asList(
                set(21, 7, "Design Grid", 1), set(22, 7, "Holding", 3), set(23, 7, "Shop", 3))), null, null);
        DrawingSetDAO.saveDrawingSets(new ArrayList<DrawingSetBean>(Arrays.asList(set(31, 8, "Design Grid", 1))), null, null);

        DrawingSetBean[] sets = DrawingSetDAO.getDrawingSets(7);
        assertEquals(3, sets.length);
        // The test expects the sets in id order, 21, 22, 23, so index 1 is "Holding".
        assertEquals(21, sets[0].getId());
        assertEquals("Holding", sets[1].getName());
        assertEquals(2, DrawingSetDAO.getSetsByType(7, 3, null).length);
        // The test expects 22, the "Holding" set of type 3, for project 7. For project 8 it
        // expects 0, because that project's only set is type 1 and named "Design Grid".
        assertEquals(22, DrawingSetDAO.getSetIdForProject(7, null));
        assertEquals(0, DrawingSetDAO.getSetIdForProject(8, null));
        // A project with no sets gives null, not an empty array.
        assertNull(DrawingSetDAO.getDrawingSets(9));
        // Uses containsAll because the table may also hold project ids saved by other tests.
        assertTrue(DrawingSetDAO.getProjectIds(null).containsAll(Arrays.asList(7, 8)));

        // a new list from the server drops the sets it no longer holds
        DrawingSetDAO.saveDrawingSets(new ArrayList<DrawingSetBean>(Arrays.asList(set(21, 7, "Design Grid", 1))), null, null);
        // Sets 22 and 23 are gone, while set 31 of project 8 is left untouched.
        assertEquals(1, DrawingSetDAO.getDrawingSets(7).length);
        assertEquals(1, DrawingSetDAO.getDrawingSets(8).length);
    }

    @Test
    public void userLookupByNameAndById() {
        ProjectBean project = new ProjectBean();
        project.setId(7);
        project.setName("Tower");
        // The project row is saved before the user, so getProjectsForUser can find its name
        // through the membership.
        ProjectDao.saveProjects(new ArrayList<ProjectBean>(Arrays.asList(project)), null, null);

        FtUserBean user = new FtUserBean();
        user.setId(11);
        user.setUsername("jdoe");
        user.setUserFirstName("Jane");
        user.setUserLastName("Doe");
        user.setPassword("hash");
        FtUserProjectBean member = new FtUserProjectBean();
        member.setId(101);
        member.setIdUser(11);
        member.setIdProj(7);
        member.setIdRole(2);
        // The membership travels inside the user bean, and saveUsers stores it with the user.
        user.getProjectList().add(member);
        FtUserService.saveUsers(new ArrayList<FtUserBean>(Arrays.asList(user)), null);

        assertEquals(11, FtUserService.findByUsername("jdoe").getId());
        assertNull(FtUserService.findByUsername("nobody"));
        // retrieveUser takes the id as a String, while findById takes an int. Both should reach
        // the same row.
        FtUserBean byId = FtUserService.retrieveUser("11");
        assertEquals("jdoe", byId.getUsername());
        assertEquals(2, byId.findUserProjectForID(7).getIdRole());
        assertEquals("Doe", FtUserService.findById(11).getUserLastName());
        assertTrue(FtUserService.hasAccess(11, 7));
        // Project 8 has no membership row for user 11, so access is refused.
        assertFalse(FtUserService.hasAccess(11, 8));
        assertEquals("Tower", ProjectDao.getProjectsForUser("jdoe").get(0).getName());

        // Saving a null password must store null rather than leave the old hash in place.
        FtUserService.updatePassword(11, null);
        assertNull(FtUserService.findById(11).getPassword());
    }

    @Test
    public void syncTableDates() {
        // Two fixed instants 600000 ms apart. They are compared through getTime, so the stored
        // value must keep millisecond precision.
        Date first = new Date(1700000000000L);
        Date later = new Date(1700000600000L);
        SyncTableDao.saveSyncInfo(7000, 7, null, first);
        SyncTableDao.saveSyncInfo(9000, 7, null, first);
        assertEquals(first.getTime(), SyncTableDao.getSyncInfo(7000, 7, null).getDate_of_last_sync().getTime());

        // A second save for the same key (7000, 7) overwrites the date rather than adding a row.
        // That is why the count for project 7 stays at 2.
        SyncTableDao.saveSyncInfo(7000, 7, null, later);
        assertEquals(later.getTime(), SyncTableDao.getSyncInfo(7000, 7, null).getDate_of_last_sync().getTime());
        assertEquals(first.getTime(), SyncTableDao.getSyncInfo(9000, 7, null).getDate_of_last_sync().getTime());
        // The same key with another project finds nothing.
        assertNull(SyncTableDao.getSyncInfo(7000, 8, null));
        assertEquals(2, SyncDao.getTotalSyncCount(7));
    }

    /**
     * Builds a feature row with enabled set to 1 for the given edition, feature and project.
     */
    private static FeatureEditionBean featureEdition(int id, int edition, int feature, int projId) {
        FeatureEditionBean fe = new FeatureEditionBean();
        fe.setId(id);
        fe.setIdEdition(edition);
        fe.setIdFeature(feature);
        fe.setProj_id(projId);
        fe.setEnabled(1);
        return fe;
    }

    @Test
    public void featureEditionsOfAProject() {
        EditionBean edition = new EditionBean();
        edition.setId(2);
        edition.setName("Professional");
        EditionDao.saveEditions(new ArrayList<EditionBean>(Arrays.asList(edition)));
        FeatureEditionDao.saveFeatureEditions(new ArrayList<FeatureEditionBean>(Arrays.asList(
                featureEdition(1, 2, 1, 7), featureEdition(2, 2, 3, 7))));

        // The edition is found through project 7's feature rows, and it comes back with both of
        // them.
        EditionBean saved = EditionDao.getEditionBean(UserSession.getSession(), 7, null);
        assertEquals("Professional", saved.getName());
        assertEquals(2, saved.getFeatureEditionCollection().size());
        // Project 8 has no feature rows, so no edition is found.
        assertNull(EditionDao.getEditionBean(UserSession.getSession(), 8, null));
    }
}
