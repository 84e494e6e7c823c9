/*
 * Links one edition to one feature within one project by their id numbers, and holds an enabled
 * value and a last-modified date. Its idFeature matches the id of a FeatureBean.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

/**
 * A feature as an edition grants it in a project (enabled 1 or 0).
 */
public class FeatureEditionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int idEdition;
    /**
     * Holds only the feature's id number, not a reference to a FeatureBean object.
     */
    private int idFeature;
    private int proj_id;
    /**
     * An int rather than a boolean, so the setter accepts any number, and a fresh bean reads 0,
     * the disabled value, until it is set.
     */
    private int enabled;
    private Date date_last_modified;

    public FeatureEditionBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdEdition() {
        return idEdition;
    }

    public void setIdEdition(int idEdition) {
        this.idEdition = idEdition;
    }

    public int getIdFeature() {
        return idFeature;
    }

    public void setIdFeature(int idFeature) {
        this.idFeature = idFeature;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }
}
