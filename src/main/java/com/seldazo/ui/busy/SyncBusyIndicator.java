package com.seldazo.ui.busy;

import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.seldazo.client.controller.FastCatController;

/**
 * Shows that a synchronisation is running: the main frame shows the busy (wait) cursor while at least
 * one sync is busy. Syncs may nest; {@link #clear()} ends the busy state whatever the count.
 */
public class SyncBusyIndicator {

    private static int busyCount;

    public static synchronized void setBusy(boolean busy) {
        if (busy) {
            busyCount++;
        } else if (busyCount > 0) {
            busyCount--;
        }
        show(busyCount > 0);
    }

    public static synchronized void clear() {
        busyCount = 0;
        show(false);
    }

    private static void show(final boolean busy) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = FastCatController.getMainFrame();
                if (frame != null) {
                    frame.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }
}
