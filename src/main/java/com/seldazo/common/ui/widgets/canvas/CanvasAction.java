package com.seldazo.common.ui.widgets.canvas;

/**
 * Tool commands sent to the active drawing tool of a sheet view.
 */
public enum CanvasAction {
    /**
     * Reordering the constants changes their ordinal() values.
     */
    UNDO,
    CLEAR,
    REDRAW,
    REFRESH
}
