/*
 * Gives the shared sync steps one named hook for each kind of object they download. Each hook only
 * increments the matching counter in SyncCounters, so the counts appear in the same report
 * statistics as those of SyncProgressReporter.
 */
package com.seldazo.client.sync;

/**
 * The downloads of the shared sync steps (AbstractSyncManager), counted in {@link SyncCounters}.
 */
public class ClientContext {

    private ClientContext() {
    }

    public static void noteDownloaded() {
        SyncCounters.countNote();
    }

    public static void fastLinkDownloaded() {
        SyncCounters.countFastLink();
    }

    public static void markupDownloaded() {
        SyncCounters.countMarkup();
    }

    public static void snapshotDownloaded() {
        SyncCounters.countSnapshot();
    }

    public static void documentRevisionDownloaded() {
        SyncCounters.countDocumentRevision();
    }

    /**
     * A document revision that was updated is counted apart from one that was downloaded, and the
     * report lists the two on separate rows.
     */
    public static void documentRevisionUpdated() {
        SyncCounters.countDocumentRevisionUpdate();
    }
}
