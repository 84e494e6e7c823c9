package com.seldazo.client.ui;

import com.seldazo.client.ui.widgets.panels.SyncProgressPanel;

/**
 * A view that shows the progress panels of long running downloads.
 */
public interface ProgressView {

    void addPanel(SyncProgressPanel panel);
}
