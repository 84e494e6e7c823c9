/*
 * Represents one entry in a field request's comment thread, tied to the request by fieldRequestID.
 * It holds a position (commentOrder), the text, the author's userID, a sync flag, a creation date,
 * and its snapshots as a set of AttachmentBean. toString gives a short summary that leaves out the
 * comment text.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FieldRequestCommentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int fieldRequestID;
    /**
     * Stored as given; this bean keeps no rule that order values are unique or continuous.
     */
    private int commentOrder;
    private String comment;
    private int userID;
    private int insync;
    private Date date_created;
    /**
     * AttachmentBean overrides neither equals nor hashCode, so two attachments count as one
     * element only when they are the same object; two separate beans for the same snapshot are
     * both kept, in no defined order.
     */
    private Set<AttachmentBean> snapshotList = new HashSet<AttachmentBean>();

    public FieldRequestCommentBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFieldRequestID() {
        return fieldRequestID;
    }

    public void setFieldRequestID(int fieldRequestID) {
        this.fieldRequestID = fieldRequestID;
    }

    public int getCommentOrder() {
        return commentOrder;
    }

    public void setCommentOrder(int commentOrder) {
        this.commentOrder = commentOrder;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getInsync() {
        return insync;
    }

    public void setInsync(int insync) {
        this.insync = insync;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    /**
     * Returns the held set itself, so adding an attachment through it changes this comment.
     */
    public Set<AttachmentBean> getSnapshotList() {
        return snapshotList;
    }

    public void setSnapshotList(Set<AttachmentBean> snapshotList) {
        this.snapshotList = snapshotList;
    }


    /**
     * Leaves out the comment text and the snapshots, so the log line stays short however long the
     * comment is.
     */
    public String toString() {
        return "FieldRequestCommentBean[id=" + id + ", request=" + fieldRequestID + ", order=" + commentOrder + ", user=" + userID + "]";
    }
}
