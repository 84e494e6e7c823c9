/*
 * Describes one snapshot attachment, tied to a project, a sheet and a comment by id numbers, with
 * an origin type, a file path, a title, two dates, a sync flag and an optional image. The image is
 * transient, so it lives in memory only. Serializing the bean drops the image, and a deserialized
 * bean reads null until setBaseImage is called again. toString gives a one-line summary for logs.
 */
package com.seldazo.common.beans.persist;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Date;

public class AttachmentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int sheet_id;
    private int proj_id;
    private int commentID;
    private int originType;
    /**
     * A plain string path, stored as given; this bean never checks that the file exists.
     */
    private String snapshot_path;
    private String snapshot_title;
    private Date date_created;
    private Date date_last_modified;
    private int insync;
    /**
     * Left out when the bean is serialized, which keeps image pixels out of the serialized form.
     */
    private transient BufferedImage baseImage;

    public AttachmentBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSheet_id() {
        return sheet_id;
    }

    public void setSheet_id(int sheet_id) {
        this.sheet_id = sheet_id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getOriginType() {
        return originType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public String getSnapshot_path() {
        return snapshot_path;
    }

    public void setSnapshot_path(String snapshot_path) {
        this.snapshot_path = snapshot_path;
    }

    public String getSnapshot_title() {
        return snapshot_title;
    }

    public void setSnapshot_title(String snapshot_title) {
        this.snapshot_title = snapshot_title;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }

    public int getInsync() {
        return insync;
    }

    public void setInsync(int insync) {
        this.insync = insync;
    }

    /**
     * Returns null when no image was set and after the bean has been deserialized, so callers must
     * handle null.
     */
    public BufferedImage getBaseImage() {
        return baseImage;
    }

    public void setBaseImage(BufferedImage baseImage) {
        this.baseImage = baseImage;
    }


    /** Same as getInsync(): 1 when the attachment is in sync with the server. */
    public int isInsync() {
        return insync;
    }

    /**
     * Leaves out the path, the dates, the sync flag and the image. For example, id 7 in project 3,
     * sheet 12, comment 40, origin 1, title "Wall" prints as AttachmentBean[id=7, project=3,
     * sheet=12, comment=40, origin=1, title=Wall].
     */
    public String toString() {
        return "AttachmentBean[id=" + id + ", project=" + proj_id + ", sheet=" + sheet_id + ", comment=" + commentID
                + ", origin=" + originType + ", title=" + snapshot_title + "]";
    }
}
