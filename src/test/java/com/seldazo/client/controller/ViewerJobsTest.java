package com.seldazo.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntry;

import com.seldazo.client.grid.GridSheetManager;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.client.ui.panels.NavigationPanel;
import com.seldazo.client.ui.panels.ProjectHomePanel;
import com.seldazo.client.ui.viewer.base.SheetViewer;
import com.seldazo.client.ui.widgets.ThumbnailPanel;
import com.seldazo.client.ui.widgets.imageview.ImageView;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;
import com.seldazo.testsupport.TestApp;

/**
 * Behind the login, with project 1 downloaded and opened: the four viewers and the documents as a user runs them
 * from the ribbon and the viewers (design grid A-101 A-202 at grid z 0, shop grid S-101 S-102 at z 1,
 * S-201 behind S-101 at z 2).
 */
public class ViewerJobsTest {

    @BeforeClass
    public static void openProject() throws Exception {
        TestApp.openProjectAs("viewerjobs", "jane.smith", 1);
    }

    @Test
    public void theRibbonTabsSwitchViewersAndTheEditionTurnsThemOn() throws Exception {
        // the Professional edition grants every feature; the project has no index sheets, so its details viewers stay off
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.showProjects(); // the application menu's Home
            }
        });
        ProjectHomePanel home = TestApp.showing(ProjectHomePanel.class);
        RibbonManager ribbon = RibbonManager.getInstance();
        String[] tabs = { "Design Grid", "Shop Grid", "Documents", "Design Details" };
        RibbonApplicationMenuEntry[] entries = { ribbon.designGridEntry, ribbon.shopGridEntry, ribbon.documentsEntry, ribbon.designDetailsEntry };
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], i < 3, ribbonButton(tabs[i]).isEnabled());
            assertEquals(tabs[i], i < 3, entries[i].isEnabled());
            assertEquals(tabs[i], i < 3, TestApp.button(home, tabs[i]).isEnabled());
        }
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Communicator");
        assertNotNull(TestApp.showing(com.seldazo.client.ui.panels.CommunicatorPanel.class));
        launchDesignGrid();
        assertEquals("designGrid", shownViewer().getHost());
        // with a sheet in view, the edition's markups, advanced zoom and global navigation are on
        load("designGrid", 1, "A-101 - Ground Floor Plan West");
        for (String tool : new String[] { "Zoom In", "New Markup", "Full Size", "Fit Page", "Navigator" }) {
            assertTrue(tool, ribbonButton(tool).isEnabled());
        }
    }

    @Test
    public void aSheetLoadsIntoItsViewerAndTheStatusBarNamesIt() throws Exception {
        // the design grid's overview: a thumbnail per sheet; pressing one loads its sheet
        launchDesignGrid();
        action(ClientAction.SHEET_VIEW_SWITCH_GRID, "designGrid", null);
        final ThumbnailPanel thumbnail = thumbnail("A-101");
        TestApp.edt(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                thumbnail.dispatchEvent(new MouseEvent(thumbnail, MouseEvent.MOUSE_PRESSED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                thumbnail.dispatchEvent(new MouseEvent(thumbnail, MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        waitForSheet("designGrid", "A-101 - Ground Floor Plan West");
        TestApp.waitFor("the busy message to end", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.label("Loading A-101...") == null;
            }
        });
        SheetManager manager = FastCatController.getSheetManager("designGrid");
        assertTrue(manager.getCurrentView().getOriginalImageSize().width > 0);
        assertTrue(manager.getCurrentView().isShowing());
        assertEquals("designGrid", shownViewer().getHost());

        // quick jump without a host finds the sheet's viewer itself
        action(ClientAction.QUICK_JUMPTO, null, Integer.valueOf(4));
        waitForSheet("designGrid", "A-202 - Level 1 Plan East");
        assertEquals("A-202", FastCatController.getSheetManager("designGrid").getCurrentSheet().getSheetNumber());
    }

    @Test
    public void theArrowsMoveAlongTheGridAndWhereThereIsNoneNothingMoves() throws Exception {
        load("designGrid", 1, "A-101 - Ground Floor Plan West");
        TestApp.press(shownViewer(), "\u25B6");
        waitForSheet("designGrid", "A-102 - Ground Floor Plan East");
        TestApp.waitFor("the arrows of A-102", new Callable<Boolean>() {
            public Boolean call() {
                return arrow("\u25B2").isEnabled() && !arrow("\u25B6").isEnabled();
            }
        });
        TestApp.press(shownViewer(), "\u25B2");
        waitForSheet("designGrid", "A-202 - Level 1 Plan East");
        assertFalse(arrow("\u25B2").isEnabled());
        assertEquals(2, FastCatController.getSheetManager("designGrid").getCurrentSheet().getGridY());

        // the global navigation panel (the ribbon's compass) moves the same way
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Navigator");
        TestApp.waitFor("the navigation panel", new Callable<Boolean>() {
            public Boolean call() {
                NavigationPanel panel = TestApp.showing(NavigationPanel.class);
                return panel != null && TestApp.button(panel, "\u25C0 Previous").isEnabled();
            }
        });
        TestApp.press(TestApp.showing(NavigationPanel.class), "\u25C0 Previous");
        waitForSheet("designGrid", "A-201 - Level 1 Plan West");
        action(ClientAction.HIDE_GLOBAL_NAVIGATION, "designGrid", null);
    }

    @Test
    public void theZButtonsMoveToThePreloadedSheetBehindOrInFrontAndWhereThereIsNoneNothingMoves() throws Exception {
        // S-101 (grid 1:1:1) loads, and its neighbours load behind it: S-201 (1:1:2) among them
        load("shopGrid", 5, "S-101 - Column Base Plates");
        final SheetBeanWrapper behind = ProjectFacade.getNavigationSheet("1:1:2");
        TestApp.waitFor("S-201 pre-loaded", new Callable<Boolean>() {
            public Boolean call() {
                return behind.isLoaded() && arrow("Z+").isEnabled();
            }
        });
        TestApp.press(shownViewer(), "Z+");
        waitForSheet("shopGrid", "S-201 - Column Splices");
        assertSame(behind, FastCatController.getSheetManager("shopGrid").getCurrentSheet());
        assertFalse(arrow("Z+").isEnabled());

        final SheetBeanWrapper inFront = ProjectFacade.getNavigationSheet("1:1:1");
        TestApp.waitFor("S-101 pre-loaded", new Callable<Boolean>() {
            public Boolean call() {
                return inFront.isLoaded() && arrow("Z-").isEnabled();
            }
        });
        TestApp.press(shownViewer(), "Z-");
        waitForSheet("shopGrid", "S-101 - Column Base Plates");
        assertSame(inFront, FastCatController.getSheetManager("shopGrid").getCurrentSheet());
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
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Full Size");
        waitForZoom(manager, 0.99f);
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Fit Page");
        TestApp.waitFor("the page fitted and zoom out off", new Callable<Boolean>() {
            public Boolean call() {
                float zoom = manager.getCurrentView().getCumulativeZoom();
                return zoom < 0.99f && zoom >= fit && !ribbonButton("Zoom Out").isEnabled();
            }
        });

        // the ribbon's Labels toggle starts on, as the labels do
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Labels");
        assertNull(TestApp.label("Structural Steel"));
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Labels");
        assertNotNull(TestApp.label("Structural Steel"));
    }

    @Test
    public void aRevisionShowsAndTheViewerReturnsToTheCurrentSheet() throws Exception {
        // A-201 has two revisions: 1 is current, 0 the earlier one
        load("designGrid", 3, "A-201 - Level 1 Plan West");
        final SheetManager manager = FastCatController.getSheetManager("designGrid");
        assertEquals("1", manager.getCurrentSheet().getDrawingbean().getCurrentRevision().getRevNumber());
        final FtDrawingRevBean earlier = manager.getCurrentSheet().getDrawingbean().getRevList().get(0);
        // the ribbon's Revision button lists the sheet's revisions; the one picked shows
        TestApp.press(RibbonManager.getInstance().getRibbon(), "Revision");
        TestApp.press(TestApp.showing(JPopupMenu.class), "Rev 0");
        TestApp.waitFor("the earlier revision in view", new Callable<Boolean>() {
            public Boolean call() {
                ImageView revisionView = ((GridSheetManager) manager).getRevisionView();
                return manager.getCurrentRevision() == earlier && ribbonButton("Current Sheet") != null
                        && revisionView != null && revisionView.isShowing();
            }
        });

        TestApp.press(RibbonManager.getInstance().getRibbon(), "Current Sheet");
        TestApp.waitFor("the current sheet again", new Callable<Boolean>() {
            public Boolean call() {
                return manager.getCurrentRevision() == null && manager.getCurrentView().isShowing();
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
        waitForSheet(host, status);
    }

    /** The Home screen's Design Grid button. */
    private static void launchDesignGrid() throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.launchDesignGrid();
            }
        });
    }

    private static void action(final ClientAction action, final String host, final Object parameter) throws Exception {
        TestApp.edt(new Runnable() {
            public void run() {
                FastCatController.doUIAction(action, host, parameter);
            }
        });
    }

    /** The sheet is loaded and shows in the host's viewer, and the status bar names it. */
    private static void waitForSheet(final String host, final String status) throws Exception {
        TestApp.waitFor("the sheet " + status + " in " + host, new Callable<Boolean>() {
            public Boolean call() {
                SheetManager manager = FastCatController.getSheetManager(host);
                return TestApp.label(status) != null && manager.getCurrentView() != null && manager.getCurrentView().isShowing()
                        && status.startsWith(manager.getCurrentSheet().getSheetNumber());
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

    private static ThumbnailPanel thumbnail(String name) {
        for (Frame frame : Frame.getFrames()) {
            ThumbnailPanel found = thumbnail(frame, name);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no thumbnail " + name);
    }

    private static AbstractButton arrow(String text) {
        return TestApp.button(shownViewer(), text);
    }

    private static AbstractButton ribbonButton(String text) {
        return TestApp.button(RibbonManager.getInstance().getRibbon(), text);
    }

    private static ThumbnailPanel thumbnail(Component c, String name) {
        if (c == null || !c.isShowing()) {
            return null;
        }
        if (c instanceof ThumbnailPanel && name.equals(((ThumbnailPanel) c).getDocumentName())) {
            return (ThumbnailPanel) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ThumbnailPanel found = thumbnail(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
