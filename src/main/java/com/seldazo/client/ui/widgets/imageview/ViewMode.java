package com.seldazo.client.ui.widgets.imageview;

/**
 * What the mouse does on a sheet view.
 */
public enum ViewMode {
    viewonly_mode,
    print_mode,
    draw_mode,
    cloud_mode,
    fastlink_mode,
    zoombox_mode
}
