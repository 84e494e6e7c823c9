/*
 * Keeps the one cloud of a markup and its undo steps in original image coordinates, while the
 * mouse gestures arrive in display coordinates and are divided by the viewer's cumulative zoom. A
 * press either starts a move, when it lands inside the cloud, or starts a new rectangle through
 * the shared selection. Each drag then reshapes or moves the cloud, and the release drops
 * too-small clouds and no-op undo steps. Paint draws the other markups' lines and clouds first,
 * then the edited cloud, then the dashed rubber band.
 */
package com.seldazo.common.ui.widgets.markup.manager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.ui.widgets.canvas.LineEncoder;
import com.seldazo.common.ui.widgets.canvas.interaction.InteractionManager;
import com.seldazo.common.ui.widgets.markup.CloudBox;
import com.seldazo.common.ui.widgets.markup.ImageViewer;
import com.seldazo.common.ui.widgets.markup.Line;
import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.ui.widgets.markup.Selection;

/**
 * Cloud tool: drag a rectangle to draw the cloud, drag inside it to move it,
 * double-click inside it to write its text. One cloud per markup.
 */
public class CloudManager implements ViewManager, InteractionManager {

    private final ImageViewer viewer;
    private MarkupSettings settings;
    private CloudBox cloud;
    private String title;
    private String host;
    /**
     * Bounds of the cloud before each press, or null when there was no cloud yet; undo pops the
     * last entry.
     */
    private final LinkedList<Rectangle> history = new LinkedList<Rectangle>();
    private ArrayList<Line> lines = new ArrayList<Line>();
    private ArrayList<CloudBox> cloudBoxes = new ArrayList<CloudBox>();
    /** The view's gesture when it hands one over, else the tool's own. */
    private Selection selection = new Selection();
    /**
     * Offset of the press from the cloud's display top-left; non-null only while a move is in
     * progress.
     */
    private Point moveOffset;

    public CloudManager(ImageViewer viewer) {
        this.viewer = viewer;
        this.settings = FastCatController.getMarkupSettings();
    }

    /**
     * A null selection keeps the current one.
     */
    @Override
    public void beginSelection(Selection selection) {
        if (selection != null) {
            this.selection = selection;
        }
    }

    @Override
    public void onPress(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        float zoom = viewer.getCumulativeZoom();
        // The bounds before the gesture are recorded first, so undo can restore them; onRelease
        // drops the entry again if nothing changed.
        history.add(cloud == null ? null : cloud.getBounds());
        // The zoom is refreshed before the hit test, because containsDisplayPoint and
        // getDisplayBounds work at the cloud's zoom.
        if (cloud != null) {
            cloud.setZoom(zoom);
        }
        if (cloud != null && cloud.containsDisplayPoint(e.getPoint())) {
            Rectangle r = cloud.getDisplayBounds();
            moveOffset = new Point(e.getX() - r.x, e.getY() - r.y);
        } else {
            moveOffset = null;
            selection.begin(e.getPoint());
        }
    }

    @Override
    public void onDrag(MouseEvent e) {
        float zoom = viewer.getCumulativeZoom();
        if (moveOffset != null) {
            Rectangle r = cloud.getBounds();
            // The new corner is the mouse minus the press offset, in image units, e.g. zoom 2, x
            // 300 and offset 20 give round(280 / 2) = 140.
            r.x = Math.round((e.getX() - moveOffset.x) / zoom);
            r.y = Math.round((e.getY() - moveOffset.y) / zoom);
            cloud.setBounds(r);
        } else if (selection != null && selection.isActive()) {
            selection.update(e.getPoint());
            Rectangle d = selection.getRectangle();
            // Each side of the display rectangle is divided by the zoom, so at zoom 0.5 a 100 wide
            // drag makes a 200 wide cloud.
            Rectangle r = new Rectangle(Math.round(d.x / zoom), Math.round(d.y / zoom),
                    Math.round(d.width / zoom), Math.round(d.height / zoom));
            placeCloud(r);
            cloud.setZoom(zoom);
        }
        viewer.repaint();
    }

    @Override
    public void onRelease(MouseEvent e) {
        if (selection != null) {
            selection.clear();
        }
        // A cloud under 2 image pixels wide or high, such as one left by a plain click, is
        // discarded.
        if (cloud != null && (cloud.getBounds().width < 2 || cloud.getBounds().height < 2)) {
            cloud = null;
        }
        // Runs after the discard above, so a click that made no cloud (null before, null now)
        // leaves no undo step.
        if (history.size() > 0 && sameBounds(history.getLast())) {
            history.removeLast();
        }
        moveOffset = null;
        viewer.repaint();
    }

    private boolean sameBounds(Rectangle before) {
        return cloud == null ? before == null : cloud.getBounds().equals(before);
    }

    @Override
    public void onClick(MouseEvent e) {
        // Only a double-click inside the cloud edits its text; a cancelled dialog returns null and
        // keeps the old title.
        if (e.getClickCount() == 2 && cloud != null && cloud.containsDisplayPoint(e.getPoint())) {
            String text = JOptionPane.showInputDialog(null, "Cloud text:", title == null ? "" : title);
            if (text != null) {
                setTitle(text);
            }
        }
    }

    @Override
    public void onMove(MouseEvent e) {
    }

    @Override
    public void paint(Graphics2D g) {
        float zoom = viewer.getCumulativeZoom();
        for (Line line : lines) {
            line.setZoom(zoom);
            line.draw(g);
        }
        for (CloudBox box : cloudBoxes) {
            box.setZoom(zoom);
            box.draw(g);
        }
        if (cloud != null) {
            cloud.setZoom(zoom);
            cloud.update();
            cloud.draw(g);
        }
        // The dashed rectangle shows only while a new cloud is being dragged out, not while one is
        // being moved.
        if (selection != null && selection.isActive() && moveOffset == null) {
            Stroke old = g.getStroke();
            g.setColor(Color.DARK_GRAY);
            g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {4f, 4f}, 0f));
            g.draw(selection.getRectangle());
            g.setStroke(old);
        }
    }

    @Override
    public void refresh() {
        viewer.repaint();
    }

    @Override
    public void clearAll() {
        // Unlike clearLines, this also drops the lines and clouds of the other markups.
        clearLines();
        lines.clear();
        cloudBoxes.clear();
    }

    @Override
    public void clearLines() {
        history.clear();
        cloud = null;
        title = null;
        viewer.repaint();
    }

    @Override
    public void undo() {
        if (history.isEmpty()) {
            return;
        }
        Rectangle previous = history.removeLast();
        // A null entry means there was no cloud before that gesture, so undo removes the cloud.
        if (previous == null) {
            cloud = null;
        } else {
            placeCloud(previous);
        }
        viewer.repaint();
    }

    /* the cloud being drawn takes these bounds; a new one is made with the settings and title if there is none */
    private void placeCloud(Rectangle bounds) {
        if (cloud == null) {
            // Settings and title apply only when a cloud is made; later settings leave an existing
            // cloud's colour as it is. The cloud is opaque and at least 2 pixels thick.
            cloud = new CloudBox(bounds, settings.toColor(), 255, Math.max(2, settings.getThickness()));
            cloud.setTitle(title);
        } else {
            cloud.setBounds(bounds);
        }
    }

    @Override
    public void redraw() {
        history.clear();
        cloud = null;
        viewer.repaint();
    }

    @Override
    public void applySettings(MarkupSettings settings) {
        this.settings = settings;
    }

    @Override
    public String getLinesAsString() {
        return cloud == null ? "" : LineEncoder.encode(cloud);
    }

    @Override
    public void unload() {
        clearAll();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if (cloud != null) {
            cloud.setTitle(title);
        }
        viewer.repaint();
    }

    @Override
    public CloudBox getBox() {
        return cloud;
    }

    @Override
    public Rectangle getCloudBounds() {
        // An empty rectangle stands for no cloud, so callers never get null.
        return cloud == null ? new Rectangle() : cloud.getBounds();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** The cloud of the markup being edited becomes the tool's cloud. */
    public void setEditCloudBoxes(ArrayList<CloudBox> editCloudBoxes) {
        history.clear();
        // Only the first cloud of the edited markup is taken; its title becomes the tool's title.
        cloud = editCloudBoxes.isEmpty() ? null : editCloudBoxes.get(0);
        title = cloud == null ? null : cloud.getTitle();
        viewer.repaint();
    }

    /** Lines of other markups, shown but not edited. */
    public void setLines(ArrayList<Line> lines) {
        // The list is copied, so later changes to the caller's list do not reach the painted
        // lines.
        this.lines = new ArrayList<Line>(lines);
    }

    /** Clouds of other markups, shown but not edited. */
    public void setCloudBoxes(ArrayList<CloudBox> cloudBoxes) {
        this.cloudBoxes = new ArrayList<CloudBox>(cloudBoxes);
    }
}
