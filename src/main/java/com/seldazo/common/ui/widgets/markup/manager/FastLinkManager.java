package com.seldazo.common.ui.widgets.markup.manager;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.ui.widgets.Marker;
import com.seldazo.client.ui.widgets.ribbon.RibbonManager;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtFastLinkRevBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;
import com.seldazo.common.ui.widgets.markup.ImageViewer;
import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.ui.widgets.markup.Selection;

/**
 * FastLink tool: a click places a pin of the chosen colour; the pin becomes the
 * controller's pending FastLink and the FastLink navigation opens to pick its target.
 * Also the marker hit-test and info-box helpers used by the sheet view.
 */
public class FastLinkManager implements ViewManager {

    private static Logger logger = Logger.getLogger(FastLinkManager.class);

    /** Markers whose info boxes were open when they were last closed together. */
    private static final ArrayList<Marker> previouslyOpen = new ArrayList<Marker>();

    private final ImageViewer viewer;
    private final Integer color;
    private FtFastLinkBean pending;
    private Marker pendingMarker;

    public FastLinkManager(ImageViewer viewer, Integer color) {
        this.viewer = viewer;
        this.color = color;
    }

    @Override
    public void beginSelection(Selection selection) {
    }

    @Override
    public void onPress(MouseEvent e) {
    }

    @Override
    public void onRelease(MouseEvent e) {
    }

    @Override
    public void onClick(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e) || pending != null) {
            return;
        }
        float zoom = viewer.getCumulativeZoom();
        Point view = viewer.getViewPosition();

        FtFastLinkRevBean rev = new FtFastLinkRevBean();
        rev.setOrigin_x(Math.round(e.getX() / zoom));
        rev.setOrigin_y(Math.round(e.getY() / zoom));
        rev.setOrigin_view_x(view.x);
        rev.setOrigin_view_y(view.y);
        rev.setOrigin_magnification(zoom);
        ArrayList<FtFastLinkRevBean> revs = new ArrayList<FtFastLinkRevBean>();
        revs.add(rev);
        pending = new FtFastLinkBean();
        pending.setRevList(revs);
        // the pin sits on the sheet shown in the active viewer: the link's own sheet
        SheetBeanWrapper sheet = FastCatController.getMainFrame().getActiveSheetManager().getCurrentSheet();
        pending.setIdSheet(sheet.getSheetID());
        pending.setIdProj(ProjectFacade.getProjectId());
        pendingMarker = pending.getMarker();
        pendingMarker.setColor(color);
        logger.info("FastLinkManager.onClick() - pin placed at " + e.getPoint());
        viewer.repaint();

        FastCatController.setPendingFastLink(pending);
        FastCatController.setPendingViewPosition(view);
        FastCatController.setPendingMagnification(zoom);
        FastCatController.doUIAction(ClientAction.SHOW_FASTLINK_NAVIGATION, viewer.getHost(), Boolean.TRUE);
    }

    @Override
    public void onDrag(MouseEvent e) {
    }

    @Override
    public void onMove(MouseEvent e) {
    }

    @Override
    public void paint(Graphics2D g) {
        if (pendingMarker != null) {
            pendingMarker.setZoom(viewer.getCumulativeZoom());
            pendingMarker.draw(g);
        }
    }

    @Override
    public void refresh() {
        viewer.repaint();
    }

    @Override
    public void clearAll() {
        clearLines();
    }

    @Override
    public void clearLines() {
        pending = null;
        pendingMarker = null;
        viewer.repaint();
    }

    /** Takes the placed pin back. */
    @Override
    public void undo() {
        clearLines();
    }

    @Override
    public void redraw() {
        clearLines();
    }

    @Override
    public void applySettings(MarkupSettings settings) {
    }

    @Override
    public String getLinesAsString() {
        return null;
    }

    public FtFastLinkBean getPendingFastLink() {
        return pending;
    }

    @Override
    public void unload() {
        pending = null;
        pendingMarker = null;
    }

    /** Toggles the info box of the first marker under r; true if one was hit. */
    public static boolean hitTest(Rectangle r, Graphics2D g, ArrayList<Marker> markers) {
        return hitTest(r, markers);
    }

    /**
     * Toggles the info box of the first marker under r; true if one was hit. An opened pin's FastLink becomes the
     * controller's pending one, which the ribbon's "Go to Link" follows.
     */
    public static boolean hitTest(Rectangle r, ArrayList<Marker> markers) {
        for (Marker marker : markers) {
            if (marker.getBounds().intersects(r)) {
                marker.setInfoBoxOpen(!marker.isInfoBoxOpen());
                if (marker.isInfoBoxOpen() && marker.getFastLink() != null) {
                    FastCatController.setPendingFastLink(marker.getFastLink());
                    RibbonManager.getInstance().showCard(
                            FastCatController.getMainFrame().getActiveSheetManager().getHost(), "CARD_KEY_GOTO_FASTLINK");
                }
                return true;
            }
        }
        return false;
    }

    public static void clearInfoBoxes(ArrayList<Marker> markers) {
        previouslyOpen.clear();
        for (Marker marker : markers) {
            if (marker.isInfoBoxOpen()) {
                previouslyOpen.add(marker);
                marker.setInfoBoxOpen(false);
            }
        }
    }

    public static void openInfoBoxes(ArrayList<Marker> markers) {
        for (Marker marker : markers) {
            if (previouslyOpen.contains(marker)) {
                marker.setInfoBoxOpen(true);
            }
        }
    }
}
