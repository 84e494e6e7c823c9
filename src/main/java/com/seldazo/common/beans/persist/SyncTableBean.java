/*
 * Serializable row recording, for each pair of project and tableKey, the date of the last sync,
 * with its own id and plain getters and setters.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

/**
 * The date of the last sync of one kind of data (tableKey) of a project.
 */
public class SyncTableBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * tableKey is an int code chosen by callers; the bean attaches no meaning to it and accepts
     * any value.
     */
    private int tableKey;
    private int proj_id;
    /**
     * Stays null until set; the getter hands back the stored reference, not a copy.
     */
    private Date date_of_last_sync;

    public SyncTableBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTableKey() {
        return tableKey;
    }

    public void setTableKey(int tableKey) {
        this.tableKey = tableKey;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public Date getDate_of_last_sync() {
        return date_of_last_sync;
    }

    public void setDate_of_last_sync(Date date_of_last_sync) {
        this.date_of_last_sync = date_of_last_sync;
    }
}
