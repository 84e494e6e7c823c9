/*
 * Holds process-wide static counters for one sync, download or scan. Named hooks in ClientContext
 * and SyncProgressReporter feed them, and getReport turns them into an HTML statistics table.
 * Every method is static synchronized and so locks the class, which means increments from
 * concurrent sync threads are not lost and the report reads a consistent set of counts. The counts
 * keep adding up across runs until reset is called.
 */
package com.seldazo.client.sync;

/**
 * What one sync, download or scan transferred, counted for the statistics at the foot of its report.
 */
public class SyncCounters {

    private static int drawings;
    private static int revisions;
    private static int documents;
    private static int documentRevisions;
    private static int documentRevisionsUpdated;
    private static int snapshots;
    private static int attachments;
    private static int notes;
    private static int markups;
    private static int fastLinks;
    private static int notesUploaded;
    private static int markupsUploaded;
    private static int fastLinksUploaded;
    private static int snapshotsUploaded;

    private SyncCounters() {
    }

    /**
     * Should be called before each run; otherwise the counts of earlier runs stay in the next
     * report.
     */
    public static synchronized void reset() {
        drawings = revisions = documents = documentRevisions = documentRevisionsUpdated = 0;
        snapshots = attachments = notes = markups = fastLinks = 0;
        notesUploaded = markupsUploaded = fastLinksUploaded = snapshotsUploaded = 0;
    }

    public static synchronized void countDrawing() {
        drawings++;
    }

    public static synchronized void countRevision() {
        revisions++;
    }

    public static synchronized void countDocument() {
        documents++;
    }

    public static synchronized void countDocumentRevision() {
        documentRevisions++;
    }

    public static synchronized void countDocumentRevisionUpdate() {
        documentRevisionsUpdated++;
    }

    public static synchronized void countSnapshot() {
        snapshots++;
    }

    public static synchronized void countAttachment() {
        attachments++;
    }

    public static synchronized void countNote() {
        notes++;
    }

    public static synchronized void countMarkup() {
        markups++;
    }

    public static synchronized void countFastLink() {
        fastLinks++;
    }

    public static synchronized void countNoteUpload() {
        notesUploaded++;
    }

    public static synchronized void countMarkupUpload() {
        markupsUploaded++;
    }

    public static synchronized void countFastLinkUpload() {
        fastLinksUploaded++;
    }

    public static synchronized void countSnapshotUpload() {
        snapshotsUploaded++;
    }

    /** The counts as an HTML table for the report; only what was counted is listed. */
    public static synchronized String getReport() {
        // The header row is always written, so with all counts at zero the table holds only the
        // Statistics heading.
        StringBuilder sb = new StringBuilder();
        sb.append("<table align=\"center\"><tr><td colspan=\"2\"><b><font face=\"arial\">Statistics</font></b></td></tr>");
        row(sb, "Sheets downloaded", drawings);
        row(sb, "Sheet revisions downloaded", revisions);
        row(sb, "Documents downloaded", documents);
        row(sb, "Document revisions downloaded", documentRevisions);
        row(sb, "Document revisions updated", documentRevisionsUpdated);
        row(sb, "Snapshots downloaded", snapshots);
        row(sb, "Attachments downloaded", attachments);
        row(sb, "Notes downloaded", notes);
        row(sb, "Markups downloaded", markups);
        row(sb, "FastLinks downloaded", fastLinks);
        row(sb, "Notes uploaded", notesUploaded);
        row(sb, "Markups uploaded", markupsUploaded);
        row(sb, "FastLinks uploaded", fastLinksUploaded);
        row(sb, "Snapshots uploaded", snapshotsUploaded);
        sb.append("</table>");
        return sb.toString();
    }

    private static void row(StringBuilder sb, String label, int count) {
        // Zero counts produce no row. For example, after three notes and one markup were
        // downloaded, the table lists only "Notes downloaded 3" and "Markups downloaded 1".
        if (count > 0) {
            sb.append("<tr><td><font face=\"arial\">").append(label).append("</font></td><td align=\"right\">")
                    .append("<font face=\"arial\">").append(count).append("</font></td></tr>");
        }
    }
}
