package com.seldazo.client.controller;

/**
 * Gets the frame ready for the report of a finished sync: the progress and the panels shown during the sync go.
 */
public class SyncViewController {

    private SyncViewController() {
    }

    public static void prepare() {
        FastCatController.getMainFrame().closeAllOverlays();
        FastCatController.getMainFrame().showBusyMessage(null, false);
    }
}
