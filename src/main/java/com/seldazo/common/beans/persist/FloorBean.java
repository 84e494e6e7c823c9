/*
 * Describes one floor of a project: its id, owning project id, name, a sort position and two
 * timestamps, all held in plain getter and setter pairs. toString yields only the name, so a floor
 * rendered as text shows its name.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class FloorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    private String name;
    /**
     * Defaults to 0 until set; nothing here enforces that positions are unique or contiguous
     * within a project.
     */
    private int order;
    /**
     * Both dates are stored by reference, so changing a Date after passing it in also changes this
     * bean.
     */
    private Date date_created;
    private Date date_last_modified;

    public FloorBean() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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


    /**
     * Returns null rather than text when no name has been set.
     */
    public String toString() {
        return name;
    }
}
