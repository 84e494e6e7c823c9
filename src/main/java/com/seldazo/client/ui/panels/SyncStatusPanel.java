package com.seldazo.client.ui.panels;

/**
 * The report of a synchronisation, shown over the frame.
 */
public class SyncStatusPanel extends ReportPanel {

    private static final long serialVersionUID = 1L;

    private String message;

    public SyncStatusPanel(boolean closable) {
        super("Synchronization Report", closable);
    }

    /** The report (as HTML) of the sync. */
    public void setMessage(String message) {
        this.message = message;
    }

    public void build() {
        setReport(message);
    }
}
