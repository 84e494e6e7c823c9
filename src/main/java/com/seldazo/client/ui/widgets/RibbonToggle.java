package com.seldazo.client.ui.widgets;

import javax.swing.JToggleButton;

/**
 * A ribbon toggle of one sheet host ("Show Markups", "Show FASTLinks"). The updating flag marks
 * changes made to keep the toggles of all hosts alike, so that listeners can tell them from clicks.
 */
public class RibbonToggle extends JToggleButton {

    private final String hostName;

    private boolean updating;

    public RibbonToggle(String label, String hostName) {
        super(label);
        this.hostName = hostName;
        setFocusable(false);
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
