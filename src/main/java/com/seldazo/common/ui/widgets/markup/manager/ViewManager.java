package com.seldazo.common.ui.widgets.markup.manager;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import com.seldazo.common.ui.widgets.markup.MarkupSettings;
import com.seldazo.common.ui.widgets.markup.Selection;

/**
 * The mouse-driven tool active on a sheet view (pen lines, clouds, FastLink pins).
 */
public interface ViewManager {

    void beginSelection(Selection selection);

    void onPress(MouseEvent e);

    void onRelease(MouseEvent e);

    void onClick(MouseEvent e);

    void onDrag(MouseEvent e);

    void onMove(MouseEvent e);

    void paint(Graphics2D g);

    void refresh();

    /** Drops everything the tool holds, its own work and the markups shown with it. */
    void clearAll();

    /** Drops the tool's own work. */
    void clearLines();

    /** Takes back the last stroke or change. */
    void undo();

    /** Drops the drawn shape but keeps its text. */
    void redraw();

    void applySettings(MarkupSettings settings);

    String getLinesAsString();

    void unload();
}
