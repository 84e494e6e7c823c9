package com.seldazo.client.ui.widgets;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.SwingConstants;

import com.seldazo.common.ui.widgets.buttons.RibbonButton;

/**
 * Builds the ribbon-style buttons that run an action (text and icon from the action).
 */
public class ButtonFactory {

    public static RibbonButton createButton(Action action) {
        RibbonButton button = new RibbonButton();
        button.setAction(action);
        button.setFont(new Font("Arial", Font.BOLD, 14));
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setFocusPainted(false);
        return button;
    }
}
