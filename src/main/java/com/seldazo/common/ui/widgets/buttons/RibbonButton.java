package com.seldazo.common.ui.widgets.buttons;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A flat ribbon-style button: its border and face show only while the mouse is over it.
 */
public class RibbonButton extends JButton {

    public RibbonButton() {
        setContentAreaFilled(false);
        setBorderPainted(false);
        setRolloverEnabled(true);
        getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean active = getModel().isRollover() || getModel().isPressed();
                setBorderPainted(active && isEnabled());
                setContentAreaFilled(active && isEnabled());
            }
        });
    }
}
