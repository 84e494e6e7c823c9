package com.seldazo.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.hibernate.Session;
import org.junit.Test;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.ui.widgets.panels.SyncProgressPanel;
import com.seldazo.common.beans.persist.FloorBean;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.FloorDao;
import com.seldazo.testsupport.TestApp;

/**
 * A project download whose server stops midway: the progress panel fails and no half project is left; one that
 * fails in its file steps leaves a project that is offered for download again.
 */
public class ProjectDownloadFailureTest {

    @Test
    public void aServerStoppedMidwayFailsTheDownloadAndLeavesNoHalfProject() throws Exception {
        File home = TestApp.home("downloadfailure");
        TestApp.startServer(home);
        TestApp.startBehindLicence();
        TestApp.login("jane.smith");
        final ProjectDetailsBean project = ProjectFacade.getProjectListForCurrentUser().get(0);

        // the download's trades wait on this lock, after its floors are stored: there the server stops
        Session lock = SessionManager.openSession();
        lock.beginTransaction();
        lock.createSQLQuery("LOCK TABLE TRADES IN EXCLUSIVE MODE").executeUpdate();
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.SHOW_PROJECT_DOWNLOAD, null, project);
            }
        });
        TestApp.waitFor("the floors stored", new Callable<Boolean>() {
            public Boolean call() {
                // "Step 2" is when the floors are stored. The server is stopped at that point.
                return "Step 2".equals(TestApp.downloadState());
            }
        });
        TestApp.server.stop();
        // Rolling back releases the lock, so the download resumes and meets the stopped server.
        lock.getTransaction().rollback();
        SessionManager.closeSession();

        TestApp.waitFor("the download panel failed", new Callable<Boolean>() {
            public Boolean call() {
                return "Failed".equals(TestApp.downloadState());
            }
        });
        // The floors stored before the stop must be gone too.
        FloorBean[] floors = FloorDao.getFloors(1);
        assertTrue(floors == null || floors.length == 0);
        assertEquals(null, DrawingSetDAO.getDrawingSets(1));
        assertTrue(ProjectFacade.getProjectStatus(ProjectFacade.getProjectListForCurrentUser().get(0)) != 4);

        // again with the server back but its sheet files gone: the rows are stored, the file steps fail
        TestApp.startServer(home);
        // With these files deleted, the project's rows can still be stored, but the file steps
        // fail.
        for (File file : new File(home, "server/files/15010").listFiles()) {
            assertTrue(file.delete());
        }
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.SHOW_PROJECT_DOWNLOAD, null, project);
            }
        });
        TestApp.waitFor("the second download failed", new Callable<Boolean>() {
            public Boolean call() {
                // The first failed panel is still there, so the second download is known by a
                // second panel.
                return TestApp.all(FastCatController.getMainFrame(), SyncProgressPanel.class).size() == 2
                        && "Failed".equals(TestApp.downloadState());
            }
        });
        // The rows of the second download stay, yet the project still does not reach status 4.
        assertEquals(2, DrawingSetDAO.getDrawingSets(1).length);
        assertTrue(ProjectFacade.getProjectStatus(ProjectFacade.getProjectListForCurrentUser().get(0)) != 4);
    }
}
