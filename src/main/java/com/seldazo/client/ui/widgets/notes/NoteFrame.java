/*
 * Edits one saved note in an internal frame: a wrapping text area with a transparent drawing layer
 * stacked over it. refresh loads the note's current revision into the text area and into the line
 * list. The drawing layer paints that list and, in draw mode, appends pen strokes to it; undo and
 * clearDrawing trim it. Edits stay in the frame until getNoteBean(false) writes the text, lines
 * and window bounds back into the current revision. collapse and expand keep the full-size bounds
 * in expandedBounds while the frame shows only its title bar.
 */
package com.seldazo.client.ui.widgets.notes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.OverlayLayout;

import org.apache.log4j.Logger;

import com.inet.jortho.SpellCheckerDialog;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtNoteRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;
import com.seldazo.common.ui.widgets.canvas.LineEncoder;
import com.seldazo.common.ui.widgets.markup.Line;
import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.ui.widgets.markup.VectorParser;

/**
 * A note ("bookmark") shown on a sheet: text with a freehand drawing over it,
 * opened as an internal frame on the sheet view.
 */
public class NoteFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(NoteFrame.class);
    private static final Color NOTE_COLOR = new Color(255, 255, 204);
    /**
     * Used when the saved revision holds a width or height of 0 or less.
     */
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 200;

    private final FtNoteBean noteBean;
    private final boolean editable;
    private final JTextArea textArea = new JTextArea();
    private final DrawingLayer drawingLayer = new DrawingLayer();
    /**
     * Shared with DrawingLayer, which both paints it and adds strokes to it. refresh replaces the
     * whole list, so a reference taken from getLines goes stale after a refresh.
     */
    private ArrayList<Line> lines = new ArrayList<Line>();
    private boolean drawMode;
    /**
     * Non-null exactly while the frame is collapsed, and then holds its full-size bounds.
     */
    private Rectangle expandedBounds;

    public NoteFrame(FtNoteBean noteBean, boolean editable) {
        // The frame is resizable but cannot be closed, maximized or iconified by the user.
        super(noteBean.getTitle() == null ? "New Note" : noteBean.getTitle(), true, false, false, false);
        this.noteBean = noteBean;
        this.editable = editable;

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(NOTE_COLOR);
        textArea.setFont(new Font("Arial", Font.PLAIN, 14));
        textArea.setEditable(editable);

        JScrollPane textPane = new JScrollPane(textArea);
        // The text pane and the drawing layer overlap under OverlayLayout. Turning off optimized
        // drawing makes Swing repaint both when either changes.
        JPanel surface = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isOptimizedDrawingEnabled() {
                return false;
            }
        };
        surface.setLayout(new OverlayLayout(surface));
        // The child added first sits on top in Swing's paint order, so the drawing layer covers
        // the text pane.
        surface.add(drawingLayer);
        surface.add(textPane);
        getContentPane().add(surface, BorderLayout.CENTER);

        FtNoteRevBean rev = noteBean.getCurrentRevision();
        // With a saved width of 0 the frame opens 300 wide; a saved 450 is kept.
        int width = rev.getNoteWindowWidth() > 0 ? rev.getNoteWindowWidth() : DEFAULT_WIDTH;
        int height = rev.getNoteWindowHeight() > 0 ? rev.getNoteWindowHeight() : DEFAULT_HEIGHT;
        setBounds(rev.getNoteWindowX(), rev.getNoteWindowY(), width, height);
        refresh();
    }

    /** Shows the note's saved text and drawing again. */
    public void refresh() {
        FtNoteRevBean rev = noteBean.getCurrentRevision();
        textArea.setText(rev.getTextBean() == null ? "" : rev.getTextBean().getText());
        // VectorParser receives null when the revision has no vectors bean.
        lines = VectorParser.toLines(rev.getVectorsBean() == null ? null : rev.getVectorsBean().getVectors());
        setTitle(noteBean.getTitle() == null ? "New Note" : noteBean.getTitle());
        repaint();
    }

    /** Shrinks the note to its title bar. */
    public void collapse() {
        // A second collapse does nothing, so the first full-size bounds are kept.
        if (expandedBounds == null) {
            expandedBounds = getBounds();
            Dimension title = getMinimumSize();
            // The collapsed height is at least 28: a minimum size of 20 high gives 28, one of 34
            // gives 34.
            setSize(expandedBounds.width, Math.max(title.height, 28));
        }
    }

    public void expand() {
        // Expanding a frame that is not collapsed does nothing.
        if (expandedBounds != null) {
            setSize(expandedBounds.width, expandedBounds.height);
            expandedBounds = null;
        }
    }

    /** Hides the note and drops unsaved edits. */
    public void reset() {
        // Hides the frame before resizing it. refresh then reloads text and lines from the bean,
        // discarding unsaved edits, and leaving draw mode detaches the pen.
        setVisible(false);
        expand();
        refresh();
        setDrawMode(false);
    }

    /** Shows the note again, at full size. */
    public void restore() {
        expand();
        setVisible(true);
        toFront();
    }

    /** The note with the frame's text, drawing and window written into its current revision. */
    public FtNoteBean getNoteBean(boolean discardEdits) {
        // True returns the bean as it is, leaving out every edit made in the frame.
        if (discardEdits) {
            return noteBean;
        }
        // a new revision may share its text and vectors beans with the one before: replace, don't change them
        FtNoteRevBean rev = noteBean.getCurrentRevision();
        String text = textArea.getText();
        // An unchanged text keeps its existing bean. A changed or missing one gets a fresh bean.
        if (rev.getTextBean() == null || !text.equals(rev.getTextBean().getText())) {
            FtTextBean textBean = new FtTextBean();
            textBean.setText(text);
            rev.setTextBean(textBean);
        }
        // The lines are encoded and compared the same way, so an unchanged drawing keeps its
        // vectors bean.
        String vectors = LineEncoder.encode(lines);
        if (rev.getVectorsBean() == null || !vectors.equals(rev.getVectorsBean().getVectors())) {
            FtVectorsBean vectorsBean = new FtVectorsBean();
            vectorsBean.setVectors(vectors);
            rev.setVectorsBean(vectorsBean);
        }
        // A collapsed frame saves its full-size bounds, not the title-bar height.
        Rectangle r = expandedBounds != null ? expandedBounds : getBounds();
        rev.setNoteWindowX(r.x);
        rev.setNoteWindowY(r.y);
        rev.setNoteWindowWidth(r.width);
        rev.setNoteWindowHeight(r.height);
        return noteBean;
    }

    public FtNoteBean getNoteBean() {
        return noteBean;
    }

    /** Draw mode: the mouse draws on the note; otherwise it types. */
    public void setDrawMode(boolean draw) {
        // A read-only note never enters draw mode, even when asked to.
        drawMode = draw && editable;
        drawingLayer.setListening(drawMode);
        if (!drawMode) {
            // Leaving draw mode hands keyboard focus back to the text.
            textArea.requestFocusInWindow();
        }
    }

    public boolean isDrawMode() {
        return drawMode;
    }

    public void clearDrawing() {
        // Clears the shared list in place, so the layer's next paint is empty.
        lines.clear();
        drawingLayer.repaint();
    }

    public void undo() {
        if (!lines.isEmpty()) {
            // Removes the most recent stroke. Strokes are appended in drawing order.
            lines.remove(lines.size() - 1);
            drawingLayer.repaint();
        }
    }

    /** Opens the spell checker on the note's text; it corrects the text in place. */
    public void spellCheck() {
        logger.info("NoteFrame.spellCheck()");
        // The spell checker dialog works directly on this text area and is passed to the
        // controller to show.
        FastCatController.doUIAction(ClientAction.SHOW_SPELL_CHECK, null,
                new SpellCheckerDialog(FastCatController.getMainFrame(), textArea));
    }

    public String getText() {
        return textArea.getText();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Line> getLines() {
        return lines;
    }

    /** Transparent layer over the text that paints the note's lines and takes pen input in draw mode. */
    private class DrawingLayer extends JComponent {

        private static final long serialVersionUID = 1L;
        /**
         * The stroke being drawn, or null between a release and the next press.
         */
        private Line current;
        private final MouseAdapter pen = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                MarkupSettings settings = FastCatController.getMarkupSettings();
                // Each stroke takes the markup colour and thickness current at the moment of the
                // press.
                current = new Line(settings.toColor(), 0xD8, settings.getThickness());
                current.addDisplayPoint(e.getPoint());
                // The stroke joins the list at press, so it shows while it is still being dragged.
                lines.add(current);
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Ignores drags that began while no stroke was started.
                if (current != null) {
                    current.addDisplayPoint(e.getPoint());
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                current = null;
            }
        };

        DrawingLayer() {
            // Transparent so the text underneath stays visible.
            setOpaque(false);
        }

        void setListening(boolean listen) {
            // Removing first means repeated calls with true never attach the pen twice.
            removeMouseListener(pen);
            removeMouseMotionListener(pen);
            if (listen) {
                addMouseListener(pen);
                addMouseMotionListener(pen);
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            for (Line line : lines) {
                // Every stroke is painted in list order, so later strokes cover earlier ones.
                line.draw((Graphics2D) g);
            }
        }
    }
}
