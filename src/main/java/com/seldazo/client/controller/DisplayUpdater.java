package com.seldazo.client.controller;

/**
 * Redraws the frame after what it shows has changed (a reloaded project, another revision).
 */
public class DisplayUpdater {

    private DisplayUpdater() {
    }

    public static void update() {
        FastCatController.getMainFrame().repaintViewers();
        FastCatController.getMainFrame().getContentPane().validate();
        FastCatController.getMainFrame().repaint();
    }
}
