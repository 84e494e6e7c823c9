/*
 * Builds one HTML string in a single StringBuilder: a header from the request, a comma-separated
 * recipient list, then a paragraph per comment closed by a rule. Text taken from the beans goes
 * through text() to be escaped, except the comment bodies.
 */
package com.seldazo.chooser;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.ProjectContactBean;

/**
 * Writes a field request as the HTML of the message preview: number, status, date, recipients, then
 * each comment of the thread with its date and attachments. Comment texts are stored HTML-escaped by the
 * wizard (a line break as an escaped &lt;br/&gt;), so they are inserted as they are, with the breaks restored.
 */
public class MessageRenderer {

    /**
     * Labels indexed by an attachment's origin type, 0 to 3; any other value is shown as
     * "Attachment".
     */
    private static final String[] ORIGINS = { "Snapshot", "Note", "Markup", "File" };
    private static final String FONT = "<font face=\"Arial\">";

    public static String toHtml(FieldRequestBean request, Collection<ProjectContactBean> recipients,
            List<FieldRequestCommentBean> comments) {
        // Month/day/year, then a 12-hour time with AM or PM; made per call, as a SimpleDateFormat
        // holds mutable state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        StringBuilder sb = new StringBuilder("<html><body>").append(FONT);
        // Type 1 is headed as FRFI; every other type as SR.
        sb.append("<h2>").append(request.getType() == 1 ? "FRFI # " : "SR # ").append(text(request.getNumber()))
                .append("</h2>");
        sb.append("<b>Status:</b> ").append(text(request.getStringStatus(request.getStatus()))).append("<br/>");
        if (request.getDate_created() != null) {
            sb.append("<b>Date:</b> ").append(dateFormat.format(request.getDate_created())).append("<br/>");
        }
        sb.append("<b>To:</b> ");
        boolean first = true;
        for (ProjectContactBean contact : recipients) {
            // No separator before the first name; with no recipients the To line stays empty.
            sb.append(first ? "" : ", ").append(text(String.valueOf(contact)));
            first = false;
        }
        sb.append("<hr/>");
        for (FieldRequestCommentBean comment : comments) {
            sb.append("<p>");
            if (comment.getDate_created() != null) {
                sb.append("<b>").append(dateFormat.format(comment.getDate_created())).append("</b><br/>");
            }
            String body = comment.getComment() == null ? "" : comment.getComment();
            // Only the exact escaped break is turned back into a tag; the rest of the body stays
            // as stored.
            sb.append(body.replace("&lt;br/&gt;", "<br/>"));
            if (comment.getSnapshotList() != null && !comment.getSnapshotList().isEmpty()) {
                sb.append("<br/><i>Attachments:</i><ul>");
                for (AttachmentBean attachment : comment.getSnapshotList()) {
                    int origin = attachment.getOriginType();
                    sb.append("<li>").append(origin >= 0 && origin < ORIGINS.length ? ORIGINS[origin] : "Attachment")
                            .append(": ").append(text(attachment.getSnapshot_title())).append("</li>");
                }
                sb.append("</ul>");
            }
            sb.append("</p><hr/>");
        }
        return sb.append("</font></body></html>").toString();
    }

    private static String text(String s) {
        if (s == null) {
            return "";
        }
        // The ampersand goes first, so the entities made for < and > are not escaped again: "a<b &
        // c" becomes "a&lt;b &amp; c"; null gives "".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
