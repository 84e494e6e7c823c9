/*
 * Holds one feature definition (an id, a name, a description and a last-modified date) with no
 * logic of its own; FeatureEditionBean refers to it through its id.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

/**
 * A feature of the program; its name is the ClientAction FEATURE_* constant it switches.
 */
public class FeatureBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Stored as given, with no trimming or case change.
     */
    private String name;
    private String description;
    private Date date_last_modified;

    public FeatureBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }
}
