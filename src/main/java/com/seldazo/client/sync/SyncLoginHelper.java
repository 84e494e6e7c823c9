/*
 * Shows an error dialog telling the user that the sync could not sign in to the server. The dialog
 * is scheduled on the Swing event thread with invokeLater, so a background sync thread can call
 * this; the call returns at once without waiting for the user.
 */
package com.seldazo.client.sync;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.seldazo.client.controller.FastCatController;

/**
 * Tells the user that the sync could not sign in to the server.
 */
public class SyncLoginHelper {

    private SyncLoginHelper() {
    }

    public static void showLoginError() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The main frame is the dialog's parent, so the dialog is centred over it.
                JOptionPane.showMessageDialog(FastCatController.getMainFrame(),
                        "The synchronization could not sign in to the server.\n\nPlease log out, log in again and retry.",
                        "Synchronization Login Failed", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
