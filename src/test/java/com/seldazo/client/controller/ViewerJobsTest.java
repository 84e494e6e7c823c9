package com.seldazo.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.client.grid.SheetManager;
import com.seldazo.client.ui.viewer.base.SheetViewer;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.testsupport.TestApp;

/**
 * Behind the login, with project 1 downloaded and opened: the four viewers and the documents as a user runs them
 * from the ribbon and the viewers (design grid A-101 A-202 at grid z 0, shop grid S-101 S-102 at z 1).
 */
public class ViewerJobsTest {

    @BeforeClass
    public static void openProject() throws Exception {
        TestApp.startServer(TestApp.home("viewerjobs"));
        TestApp.startBehindLicence();
        TestApp.login("jane.smith");
        TestApp.openProject(1);
    }

    @Test
    public void theRibbonTabsSwitchViewersAndWhatTheEditionLacksIsOff() throws Exception {
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Communicator");
        assertNotNull(TestApp.showing(com.seldazo.client.ui.panels.CommunicatorPanel.class));
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Documents");
        assertNotNull(TestApp.showing(JTree.class));
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Design Grid");
        assertEquals("designGrid", shownViewer().getHost());
        // the project has no index sheets; its edition has no advanced zoom and no global navigation
        assertFalse(ribbonButton("Design Details").isEnabled());
        assertFalse(ribbonButton("Full Size").isEnabled());
        assertFalse(ribbonButton("Navigator").isEnabled());
    }

    @Test
    public void aSheetLoadsIntoItsViewerAndTheStatusBarNamesIt() throws Exception {
        load("designGrid", 1, "A-101 - Ground Floor Plan West");
        SheetManager manager = FastCatController.getSheetManager("designGrid");
        assertTrue(manager.getCurrentView().getOriginalImageSize().width > 0);
        assertTrue(manager.getCurrentView().isShowing());
        assertEquals("designGrid", shownViewer().getHost());

        // quick jump without a host finds the sheet's viewer itself
        action(ClientAction.QUICK_JUMPTO, null, Integer.valueOf(4));
        waitForStatus("A-202 - Level 1 Plan East");
        assertEquals("A-202", FastCatController.getSheetManager("designGrid").getCurrentSheet().getSheetNumber());
    }

    @Test
    public void theArrowsMoveAlongTheGridAndWhereThereIsNoneNothingMoves() throws Exception {
        load("designGrid", 1, "A-101 - Ground Floor Plan West");
        TestApp.press(shownViewer(), "\u25B6");
        waitForStatus("A-102 - Ground Floor Plan East");
        TestApp.waitFor("the arrows of A-102", new Callable<Boolean>() {
            public Boolean call() {
                return arrow("\u25B2").isEnabled() && !arrow("\u25B6").isEnabled();
            }
        });
        TestApp.press(shownViewer(), "\u25B2");
        waitForStatus("A-202 - Level 1 Plan East");
        assertFalse(arrow("\u25B2").isEnabled());
        assertEquals(2, FastCatController.getSheetManager("designGrid").getCurrentSheet().getGridY());
    }

    @Test
    public void zoomChangesTheViewAndTheRibbonZoomButtonsAndLabelsTurnOff() throws Exception {
        // the shop grid viewer has not been shown yet: its first sheet loads to fit, and no zooming out below it
        load("shopGrid", 5, "S-101 - Column Base Plates");
        final SheetManager manager = FastCatController.getSheetManager("shopGrid");
        final float fit = manager.getCurrentView().getCumulativeZoom();
        assertEquals(manager.getZoomFit(), fit, 0.001f);
        assertFalse(ribbonButton("Zoom Out").isEnabled());

        TestApp.press(RibbonManager.getInstance().getRibbon(), "Zoom In");
        waitForZoom(manager, fit * 1.25f);
        TestApp.waitFor("zoom out on", new Callable<Boolean>() {
            public Boolean call() {
                return ribbonButton("Zoom Out").isEnabled();
            }
        });
        action(ClientAction.ZOOM_FULL, "shopGrid", null);
        waitForZoom(manager, 0.99f);
        action(ClientAction.ZOOM_PAGE, "shopGrid", null);
        TestApp.waitFor("the page fitted and zoom out off", new Callable<Boolean>() {
            public Boolean call() {
                float zoom = manager.getCurrentView().getCumulativeZoom();
                return zoom < 0.99f && zoom >= fit && !ribbonButton("Zoom Out").isEnabled();
            }
        });

        action(ClientAction.GRID_LABEL_VIEW, "shopGrid", Boolean.FALSE);
        assertNull(label("Structural Steel"));
        action(ClientAction.GRID_LABEL_VIEW, "shopGrid", Boolean.TRUE);
        assertNotNull(label("Structural Steel"));
    }

    @Test
    public void aRevisionShowsAndTheViewerReturnsToTheCurrentSheet() throws Exception {
        load("designGrid", 3, "A-201 - Level 1 Plan West");
        final SheetManager manager = FastCatController.getSheetManager("designGrid");
        FtDrawingRevBean revision = manager.getCurrentSheet().getDrawingbean().getRevList().get(0);
        action(ClientAction.VIEW_REVISION, "designGrid", revision);
        TestApp.waitFor("the revision view", new Callable<Boolean>() {
            public Boolean call() {
                return manager.getCurrentRevision2() != null && ribbonButton("Current Sheet") != null;
            }
        });

        TestApp.press(RibbonManager.getInstance().getRibbon(), "Current Sheet");
        TestApp.waitFor("the current sheet again", new Callable<Boolean>() {
            public Boolean call() {
                return manager.getCurrentRevision2() == null && manager.getCurrentView().isShowing();
            }
        });
        assertEquals("A-201", manager.getCurrentSheet().getSheetNumber());
    }

    @Test
    public void theDocumentsTreeListsThemByCategoryAndOpeningOneSaysWhenNoApplicationTakesIt() throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.showDocuments();
                FastCatController.doUIAction(ClientAction.DOCS_EXPAND_ALL, "documentsIndex", null);
            }
        });
        JTree tree = TestApp.showing(JTree.class);
        assertEquals("Specifications", tree.getPathForRow(0).getLastPathComponent().toString());
        assertEquals("Door Schedule", tree.getPathForRow(1).getLastPathComponent().toString());

        // the desktop of the test display has no application for PDF files
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FastCatController.doUIAction(ClientAction.LOAD_DOCUMENT, "documentsIndex", Integer.valueOf(1));
            }
        });
        TestApp.press(TestApp.dialog("Error Launching Default Application"), "OK");
    }

    // ------------------------------------------------------------------ helpers

    private static void load(String host, int sheetId, String status) throws Exception {
        action(ClientAction.LOAD_SHEET, host, Integer.valueOf(sheetId));
        waitForStatus(status);
    }

    private static void action(final ClientAction action, final String host, final Object parameter) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(action, host, parameter);
            }
        });
    }

    /** The status bar names the sheet once it is loaded, scaled and shown. */
    private static void waitForStatus(final String status) throws Exception {
        TestApp.waitFor("the status bar to read " + status, new Callable<Boolean>() {
            public Boolean call() {
                return label(status) != null;
            }
        });
    }

    private static void waitForZoom(final SheetManager manager, final float zoom) throws Exception {
        TestApp.waitFor("zoom " + zoom, new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(manager.getCurrentView().getCumulativeZoom() - zoom) < 0.001f
                        && Math.abs(manager.getCurrentView().getPreferredSize().width
                        - manager.getCurrentView().getOriginalImageSize().width * zoom) <= 1;
            }
        });
    }

    private static SheetViewer shownViewer() {
        return TestApp.showing(SheetViewer.class);
    }

    private static AbstractButton arrow(String text) {
        return find(shownViewer(), AbstractButton.class, text);
    }

    private static AbstractButton ribbonButton(String text) {
        return find(RibbonManager.getInstance().getRibbon(), AbstractButton.class, text);
    }

    private static JLabel label(String text) {
        for (Frame frame : Frame.getFrames()) {
            JLabel found = find(frame, JLabel.class, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Component c, Class<T> type, String text) {
        if (c == null || !c.isShowing()) {
            return null;
        }
        if (type.isInstance(c) && text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText())) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
