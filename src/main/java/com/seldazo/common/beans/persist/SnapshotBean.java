/*
 * Serializable record of one snapshot: who made it (user_id), when, the sheet and project it
 * belongs to, its title, image path, two int flags and a string of note image vectors. All members
 * are plain getters and setters, and the bean keeps values exactly as given, with no checks.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class SnapshotBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int user_id;
    /**
     * The Date reference passed in is stored as is, so later changes to that object show through
     * this bean.
     */
    private Date date_created;
    /**
     * sheet_id and proj_id are stored independently; nothing here checks that the sheet belongs to
     * that project.
     */
    private int sheet_id;
    private int proj_id;
    private String snapshot_title;
    private String snapshot_path;
    /**
     * visible and restricted are ints rather than booleans. Any value is accepted, and both read 0
     * until set.
     */
    private int visible;
    private int restricted;
    /**
     * The vectors are kept as one opaque string, which this class neither parses nor checks.
     */
    private String note_image_vectors;

    public SnapshotBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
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

    public String getSnapshot_title() {
        return snapshot_title;
    }

    public void setSnapshot_title(String snapshot_title) {
        this.snapshot_title = snapshot_title;
    }

    public String getSnapshot_path() {
        return snapshot_path;
    }

    public void setSnapshot_path(String snapshot_path) {
        this.snapshot_path = snapshot_path;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }

    public String getNote_image_vectors() {
        return note_image_vectors;
    }

    public void setNote_image_vectors(String note_image_vectors) {
        this.note_image_vectors = note_image_vectors;
    }
}
