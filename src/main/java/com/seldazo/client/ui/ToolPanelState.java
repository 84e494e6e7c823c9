/*
 * Records, disables and later restores the enabled state of a panel and of every component nested
 * in it. A suspend fills the single shared map and the next resume empties it, so calls are meant
 * to come in suspend-then-resume pairs.
 */
package com.seldazo.client.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Disables the tool panel while a drawing tool runs and gives back each control's former state afterwards.
 */
public class ToolPanelState {

    private static ToolPanelState instance;

    /**
     * Keys compare by identity, not by equals, so each component instance gets its own entry.
     */
    private final Map<Component, Boolean> savedStates = new IdentityHashMap<Component, Boolean>();

    private ToolPanelState() {
    }

    public static ToolPanelState getInstance() {
        if (instance == null) {
            instance = new ToolPanelState();
        }
        return instance;
    }

    public void suspend(JComponent toolPanel) {
        // A non-empty map means a suspend is already in effect, and saving again would record the
        // now-disabled controls as their former state.
        if (toolPanel == null || !savedStates.isEmpty()) {
            return;
        }
        save(toolPanel);
    }

    public void resume(JComponent toolPanel) {
        for (Map.Entry<Component, Boolean> e : savedStates.entrySet()) {
            // A control that was disabled before the suspend stays disabled after resume, because
            // its saved value is false.
            e.getKey().setEnabled(e.getValue().booleanValue());
        }
        savedStates.clear();
        if (toolPanel != null) {
            toolPanel.repaint();
        }
    }

    private void save(Component c) {
        savedStates.put(c, Boolean.valueOf(c.isEnabled()));
        c.setEnabled(false);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                save(child);
            }
        }
    }
}
