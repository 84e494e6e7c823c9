package com.seldazo.client.ui.panels;

/**
 * The report of a project scan, shown over the frame.
 */
public class ScanResultPanel extends ReportPanel {

    private static final long serialVersionUID = 1L;

    private String report;

    public ScanResultPanel(boolean closable) {
        super("Scan Results", closable);
    }

    /** The report (as HTML) of the scan. */
    public void setPath(String report) {
        this.report = report;
    }

    public void showResults() {
        setReport(report);
    }
}
