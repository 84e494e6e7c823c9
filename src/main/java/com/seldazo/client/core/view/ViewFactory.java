/*
 * Makes the view for a sheet file; every ViewType, IMAGE and whatever else falls to default, gives
 * an ImageView of the path.
 */
package com.seldazo.client.core.view;

import com.seldazo.client.ui.widgets.imageview.ImageView;
import com.seldazo.client.ui.widgets.imageview.SheetView;

/**
 * Creates the view for a sheet file.
 */
public class ViewFactory {

    public static SheetView create(ViewType type, String path) {
        switch (type) {
        case IMAGE:
        default:
            return new ImageView(path, true);
        }
    }
}
