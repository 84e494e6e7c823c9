/*
 * Named hooks for a full sync. reset clears every SyncCounters count before the run, each download
 * or upload hook increments one counter, and footer returns the HTML statistics table for the end
 * of the report. ClientContext increments the same counters, so its counts appear in this footer
 * as well.
 */
package com.seldazo.client.sync;

/**
 * The transfers of a full sync (VersionManager), counted in {@link SyncCounters}, and the report footer.
 */
public class SyncProgressReporter {

    private SyncProgressReporter() {
    }

    public static void reset() {
        SyncCounters.reset();
    }

    public static String footer() {
        return SyncCounters.getReport();
    }

    public static void newDrawingDownloaded() {
        SyncCounters.countDrawing();
    }

    public static void newRevisionDownloaded() {
        SyncCounters.countRevision();
    }

    public static void markupUploaded() {
        SyncCounters.countMarkupUpload();
    }

    public static void noteUploaded() {
        SyncCounters.countNoteUpload();
    }

    public static void fastLinkUploaded() {
        SyncCounters.countFastLinkUpload();
    }

    public static void snapshotUploaded() {
        SyncCounters.countSnapshotUpload();
    }
}
