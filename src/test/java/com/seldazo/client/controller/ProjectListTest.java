package com.seldazo.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import javax.swing.JList;

import org.hibernate.Session;
import org.junit.Test;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.ui.panels.ProjectHomePanel;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.EditionDao;
import com.seldazo.testsupport.TestApp;

/**
 * The project list: choosing another project returns to the user's list; a user whose only project is complete
 * locally gets it opened at once, its feature edition downloaded again when it is missing; what the edition leaves
 * out is off on every screen.
 */
public class ProjectListTest {

    @Test
    public void anotherProjectReturnsToTheListAndASingleLocalProjectOpensAtOnce() throws Exception {
        TestApp.openProjectAs("projectlist", "jane.smith", 1);
        assertNull("the download's progress text ends with it", TestApp.label("Updating Snapshot 1 of 1."));

        TestApp.press(FastCatController.getMainFrame(), "Choose Project");
        TestApp.waitFor("jane's list of her two projects", new Callable<Boolean>() {
            public Boolean call() {
                JList<?> list = TestApp.showing(JList.class);
                return !ProjectFacade.isProjectLoaded() && list != null && list.getModel().getSize() == 2;
            }
        });

        // the project's feature edition goes missing locally; tom.baker's only project is project 1, complete
        deleteFeatureEditions(" fe.proj_id = 1 ");
        TestApp.login("tom.baker");
        TestApp.waitFor("tom's project opened at once", new Callable<Boolean>() {
            public Boolean call() {
                return ProjectFacade.isProjectLoaded() && TestApp.showing(ProjectHomePanel.class) != null;
            }
        });
        // the new ribbon follows the edition downloaded again: every feature (advanced zoom, the design grid)
        TestApp.waitFor("tom's ribbon as the edition says", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.button(RibbonManager.getInstance().getRibbon(), "Fit Page").isEnabled()
                        && TestApp.button(RibbonManager.getInstance().getRibbon(), "Design Grid").isEnabled();
            }
        });
        assertEquals("2", System.getProperty("current.user.role"));
        assertNotNull(EditionDao.getEditionBean(UserSession.getSession(), 1, null));

        // an edition without the documents and the FastLinks: Documents is off on the ribbon, in its menu and on the Home
        // screen, and FASTLink stays off with a sheet in view (the FastLink back feature, still granted, leaves it alone)
        deleteFeatureEditions(" fe.idFeature in (select feature.id from FeatureBean as feature where feature.name in"
                + " ('FEATURE_DOCUMENTS', 'FEATURE_FASTLINKS_PUBLIC', 'FEATURE_FASTLINKS_PRIVATE')) ");
        TestApp.press(FastCatController.getMainFrame(), "Choose Project");
        TestApp.waitFor("tom's project opened again without its documents", new Callable<Boolean>() {
            public Boolean call() {
                ProjectHomePanel home = TestApp.showing(ProjectHomePanel.class);
                return ProjectFacade.isProjectLoaded() && home != null && TestApp.button(home, "Design Grid").isEnabled()
                        && !TestApp.button(home, "Documents").isEnabled() && !RibbonManager.getInstance().documentsEntry.isEnabled()
                        && !TestApp.button(RibbonManager.getInstance().getRibbon(), "Documents").isEnabled();
            }
        });
        TestApp.loadSheet("designGrid", 1);
        TestApp.waitFor("the sheet's tools", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.button(RibbonManager.getInstance().getRibbon(), "Zoom In").isEnabled();
            }
        });
        assertFalse(TestApp.button(RibbonManager.getInstance().getRibbon(), "FASTLink").isEnabled());
    }

    /** Takes away the local feature edition rows (fe) that the condition picks. */
    private static void deleteFeatureEditions(String where) {
        Session session = SessionManager.openSession();
        session.beginTransaction();
        session.createQuery(" delete from FeatureEditionBean as fe where " + where).executeUpdate();
        session.getTransaction().commit();
        SessionManager.closeSession();
    }
}
