/*
 * Turns left-button mouse gestures on a sheet into panning, box zoom, marker hit tests and wheel
 * zoom steps that the sheet manager carries out, and paints the dashed zoom box and the print
 * frame over the sheet. A press records dragStart and viewStart, a drag consumes them, and a
 * release clears them. zoomBox exists only between a drag with the zoom window on and the release,
 * and paintChildren draws it meanwhile. setDrawingEnabled switches the gestures off and drops any
 * half-finished drag.
 */
package com.seldazo.client.ui.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.seldazo.client.grid.GridSheetManager;
import com.seldazo.client.ui.widgets.imageview.ImageView;

/**
 * The viewport of a sheet pane. Outside the drawing tools it pans the sheet by
 * dragging, zooms with the wheel, zooms to a dragged box while the zoom window is
 * on, and opens FastLink info boxes on click. In print preview it frames the area
 * that will print.
 */
public class GridViewport extends JViewport {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(GridViewport.class);
    private static final float MAX_ZOOM = 3.0f;

    private final GridSheetManager sheetManager;
    private boolean drawingEnabled;
    private boolean printPreview;
    private Point dragStart;
    private Point viewStart;
    private Rectangle zoomBox;

    public GridViewport(GridSheetManager sheetManager) {
        this.sheetManager = sheetManager;
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // With drawing on, or any button other than the left, dragStart stays null, so the
                // drag that follows is ignored.
                if (drawingEnabled || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                dragStart = e.getPoint();
                viewStart = getViewPosition();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart == null) {
                    return;
                }
                // The box is normalised with min and abs, so dragging up or left still gives a
                // non-negative width and height.
                if (sheetManager.isZoomBoxActive()) {
                    zoomBox = new Rectangle(Math.min(dragStart.x, e.getX()), Math.min(dragStart.y, e.getY()),
                            Math.abs(e.getX() - dragStart.x), Math.abs(e.getY() - dragStart.y));
                    repaint();
                } else {
                    // The view moves against the mouse: from view x 100, dragging 20 px to the
                    // right asks for x 80.
                    pan(viewStart.x + dragStart.x - e.getX(), viewStart.y + dragStart.y - e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Boxes of 4 px or less on either side are dropped, so a plain click with the zoom
                // window on does not zoom.
                if (zoomBox != null && zoomBox.width > 4 && zoomBox.height > 4) {
                    zoomToBox(zoomBox);
                }
                zoomBox = null;
                dragStart = null;
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                Component view = getView();
                if (!drawingEnabled && view instanceof ImageView) {
                    Point p = SwingUtilities.convertPoint(GridViewport.this, e.getPoint(), view);
                    // The 6x6 box is centred on the click, already converted to view coordinates.
                    if (((ImageView) view).hitTestMarkersAt(new Rectangle(p.x - 3, p.y - 3, 6, 6))) {
                        view.repaint();
                    }
                }
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!drawingEnabled && getView() != null) {
                    // Turning the wheel away from the user gives a negative rotation and passes
                    // true.
                    sheetManager.zoomStep(e.getWheelRotation() < 0);
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
    }

    private void pan(int x, int y) {
        Component view = getView();
        if (view == null) {
            return;
        }
        // Clamps to the scrollable range: a view 1000 wide in a viewport 400 wide allows x up to
        // 600, so x 700 becomes 600; a view narrower than the viewport allows only 0.
        int maxX = Math.max(0, view.getWidth() - getWidth());
        int maxY = Math.max(0, view.getHeight() - getHeight());
        setViewPosition(new Point(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY))));
    }

    /** Zooms so that the box (viewport coordinates) fills the viewport. */
    private void zoomToBox(Rectangle box) {
        ImageView view = sheetManager.getCurrentView();
        if (view == null) {
            return;
        }
        // For a viewport of 800x600 and a box of 200x100 the factor is min(4, 6) = 4. At a
        // cumulative zoom of 1.5 that would reach 6, above MAX_ZOOM, so the factor is cut to 2.
        float factor = Math.min((float) getWidth() / box.width, (float) getHeight() / box.height);
        float zoom = view.getCumulativeZoom();
        if (zoom * factor > MAX_ZOOM) {
            factor = MAX_ZOOM / zoom;
        }
        Point position = getViewPosition();
        // Scales the box's top-left corner, in view coordinates, by the factor: position (100,50),
        // box at (20,30) and factor 2 give (240,160).
        Point target = new Point(Math.round((position.x + box.x) * factor), Math.round((position.y + box.y) * factor));
        logger.info("GridViewport.zoomToBox() - factor " + factor + " to " + target);
        sheetManager.zoomAndScroll(factor, false, target, false);
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
        // Clears any drag in progress so it cannot carry on across the mode change.
        dragStart = null;
        zoomBox = null;
    }

    public void setPrintPreview(boolean printPreview) {
        this.printPreview = printPreview;
        repaint();
    }

    @Override
    protected void paintChildren(Graphics g) {
        // Drawn after the children, so the overlays sit on top of the sheet.
        super.paintChildren(g);
        Graphics2D g2 = (Graphics2D) g;
        if (zoomBox != null) {
            g2.setColor(Color.DARK_GRAY);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {4f, 4f}, 0f));
            g2.draw(zoomBox);
        }
        if (printPreview) {
            g2.setColor(new Color(0, 90, 200));
            g2.setStroke(new BasicStroke(4f));
            // A 4 px stroke centred on a rectangle inset by 2 px covers exactly the outer 4 px of
            // the viewport.
            g2.drawRect(2, 2, getWidth() - 4, getHeight() - 4);
        }
    }
}
