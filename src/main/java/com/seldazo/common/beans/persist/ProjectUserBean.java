/*
 * Serializable link between a project (proj_id) and a user (user_id), with its own id, an insync
 * int, and created and last-modified dates; all access is through plain getters and setters.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class ProjectUserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    private int user_id;
    /**
     * insync is an int rather than a boolean. The bean accepts any value and gives it no meaning
     * itself, and an unset bean reports 0.
     */
    private int insync;
    private Date date_created;
    private Date date_last_modified;

    public ProjectUserBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getInsync() {
        return insync;
    }

    public void setInsync(int insync) {
        // Stored as given, so values other than 0 and 1 pass through unchanged.
        this.insync = insync;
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
}
