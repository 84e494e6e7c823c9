/*
 * Handles the pen as a ViewManager. A left press starts a Line using the current settings and the
 * viewer zoom, and drags and the release add points that the Line stores in image coordinates.
 * paint draws the reference clouds, then the other markups' lines, then this tool's own lines,
 * setting each item's zoom first so that they follow the viewer. Only lines is encoded by
 * getLinesAsString; otherLines and cloudBoxes are shown but never saved from here.
 */
package com.seldazo.common.ui.widgets.markup;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.ui.widgets.canvas.LineEncoder;
import com.seldazo.common.ui.widgets.markup.manager.ViewManager;

/**
 * Pen and highlighter tool: freehand lines in the colour, alpha and width of the
 * current {@link MarkupSettings}, with undo and clear.
 */
public class DrawManager implements ViewManager {

    private static Logger logger = Logger.getLogger(DrawManager.class);

    private final ImageViewer viewer;
    private MarkupSettings settings;
    /** Lines of the markup being drawn or edited. */
    private ArrayList<Line> lines = new ArrayList<Line>();
    /** Other markups' lines and clouds shown for reference. */
    private ArrayList<Line> otherLines = new ArrayList<Line>();
    private ArrayList<CloudBox> cloudBoxes = new ArrayList<CloudBox>();
    private Line currentLine;

    public DrawManager(ImageViewer viewer) {
        this.viewer = viewer;
        this.settings = FastCatController.getMarkupSettings();
    }

    @Override
    public void beginSelection(Selection selection) {
    }

    @Override
    public void onPress(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        // The settings are read once per stroke, so changing them mid-drag affects only the next
        // line. toAlpha parses hex, so "D8" gives 216.
        currentLine = new Line(settings.toColor(), settings.toAlpha(), settings.getThickness());
        // The zoom must be set before the first point, because addDisplayPoint divides by it. At
        // zoom 2, the display point (200,100) is stored as (100,50).
        currentLine.setZoom(viewer.getCumulativeZoom());
        currentLine.addDisplayPoint(e.getPoint());
        // The line joins the list at the press, so it paints while it is being dragged and undo
        // can remove it.
        lines.add(currentLine);
        viewer.repaint();
    }

    @Override
    public void onDrag(MouseEvent e) {
        // currentLine is null after a non-left press, or after a clear or undo during the gesture,
        // so such drags add nothing.
        if (currentLine != null) {
            currentLine.addDisplayPoint(e.getPoint());
            viewer.repaint();
        }
    }

    @Override
    public void onRelease(MouseEvent e) {
        if (currentLine != null) {
            currentLine.addDisplayPoint(e.getPoint());
            // After the release, further drags are ignored until the next press.
            currentLine = null;
            viewer.repaint();
        }
    }

    @Override
    public void onClick(MouseEvent e) {
    }

    @Override
    public void onMove(MouseEvent e) {
    }

    @Override
    public void paint(Graphics2D g) {
        float zoom = viewer.getCumulativeZoom();
        // This order puts the tool's own lines on top of the reference items.
        for (CloudBox box : cloudBoxes) {
            box.setZoom(zoom);
            box.draw(g);
        }
        for (Line line : otherLines) {
            line.setZoom(zoom);
            line.draw(g);
        }
        for (Line line : lines) {
            line.setZoom(zoom);
            line.draw(g);
        }
    }

    @Override
    public void refresh() {
        viewer.repaint();
    }

    @Override
    public void clearAll() {
        // Unlike clearLines, this also drops the reference lines and clouds.
        lines.clear();
        otherLines.clear();
        cloudBoxes.clear();
        currentLine = null;
        viewer.repaint();
    }

    @Override
    public void clearLines() {
        lines.clear();
        currentLine = null;
        viewer.repaint();
    }

    @Override
    public void undo() {
        if (!lines.isEmpty()) {
            lines.remove(lines.size() - 1);
            // Nulling currentLine stops a drag in progress from adding points to the line that was
            // just removed.
            currentLine = null;
            viewer.repaint();
        }
    }

    @Override
    public void redraw() {
        // Redrawing discards the tool's own lines only.
        clearLines();
    }

    @Override
    public void applySettings(MarkupSettings settings) {
        this.settings = settings;
    }

    /** Replaces the lines being drawn by those of a vector string. */
    public void setSavedLines(String linesString) {
        logger.info("DrawManager.setSavedLines()");
        // The list is replaced by a new one from the parser, with its lines already set to the
        // current zoom.
        lines = VectorParser.toLines(linesString, viewer.getCumulativeZoom());
        viewer.repaint();
    }

    @Override
    public String getLinesAsString() {
        // Lines without points are skipped by the encoder, so an untouched press-and-release still
        // encodes.
        return LineEncoder.encode(lines);
    }

    public ArrayList<Line> getLines() {
        // This returns the live list, not a copy.
        return lines;
    }

    /** The lines of the markup being edited: they become the tool's own work. */
    public void setEditLines(ArrayList<Line> editLines) {
        // The list is copied but the Line objects are shared, so points added later change the
        // caller's lines too.
        lines = new ArrayList<Line>(editLines);
        viewer.repaint();
    }

    /** Lines of other markups, shown but not edited. */
    public void setLines(ArrayList<Line> lines) {
        otherLines = new ArrayList<Line>(lines);
        for (Line line : otherLines) {
            // Selection flags are cleared on the shared Line objects, which the caller also sees.
            line.setSelected(false);
        }
        viewer.repaint();
    }

    public void setCloudBoxes(ArrayList<CloudBox> cloudBoxes) {
        this.cloudBoxes = new ArrayList<CloudBox>(cloudBoxes);
        viewer.repaint();
    }

    @Override
    public void unload() {
        // This is the same as clearAll but without a repaint.
        lines.clear();
        otherLines.clear();
        cloudBoxes.clear();
        currentLine = null;
    }
}
