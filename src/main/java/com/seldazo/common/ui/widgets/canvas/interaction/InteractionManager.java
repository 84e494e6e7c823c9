package com.seldazo.common.ui.widgets.canvas.interaction;

import java.awt.Rectangle;

import com.seldazo.common.ui.widgets.markup.CloudBox;

/**
 * A drawing tool that builds one titled cloud.
 */
public interface InteractionManager {

    String getTitle();

    void setTitle(String title);

    /** The cloud drawn, or null. */
    CloudBox getBox();

    /** The cloud rectangle in original image coordinates. */
    Rectangle getCloudBounds();
}
