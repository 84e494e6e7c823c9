package com.seldazo.client.ui.widgets.imageview;

import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JViewport;

import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.ui.widgets.canvas.CanvasAction;
import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.ui.widgets.markup.manager.ViewManager;

/**
 * Base of the sheet canvas: a desktop pane (notes open on it as internal frames)
 * that holds the image file name and size and passes tool commands to the active
 * drawing tool.
 */
public abstract class ImagePanel extends JDesktopPane implements SheetView {

    private static final long serialVersionUID = 1L;

    protected String fileName;
    protected boolean skipLoadDelay;
    protected int imageWidth;
    protected int imageHeight;

    public ImagePanel(String fileName) {
        this(fileName, true);
    }

    public ImagePanel(String fileName, boolean skipLoadDelay) {
        this.fileName = fileName;
        this.skipLoadDelay = skipLoadDelay;
    }

    public abstract ViewManager getInteractionManager();

    public abstract ArrayList<FtFastLinkBean> getFastLinks();

    /** The top-left corner of the visible part, when the panel sits in a viewport. */
    public Point getViewPosition() {
        Container parent = getParent();
        if (parent instanceof JViewport) {
            return ((JViewport) parent).getViewPosition();
        }
        return new Point(0, 0);
    }

    public void applyAction(CanvasAction action) {
        switch (action) {
        case UNDO:
            undo();
            break;
        case CLEAR:
            clear();
            break;
        case REDRAW:
            redraw();
            break;
        default:
            if (getInteractionManager() != null) {
                getInteractionManager().refresh();
            }
            repaint();
            break;
        }
    }

    public void applyMarkupSettings(MarkupSettings settings) {
        if (getInteractionManager() != null) {
            getInteractionManager().applySettings(settings);
        }
    }

    /** The FastLinks shown on the sheet, without a pin being placed. */
    public ArrayList<FtFastLinkBean> getSelectedFastLinks() {
        ArrayList<FtFastLinkBean> links = getFastLinks();
        return links == null ? new ArrayList<FtFastLinkBean>() : new ArrayList<FtFastLinkBean>(links);
    }

    public void undo() {
        if (getInteractionManager() != null) {
            getInteractionManager().undo();
        }
        repaint();
    }

    public void clear() {
        if (getInteractionManager() != null) {
            getInteractionManager().clearLines();
        }
        repaint();
    }

    public void redraw() {
        if (getInteractionManager() != null) {
            getInteractionManager().redraw();
        }
        repaint();
    }
}
