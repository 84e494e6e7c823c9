/*
 * Serializable record of the local system, holding an int id, a build number string and a
 * last-modified date, read and written through getters and setters only.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class LocalSystemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String buildNumber;
    /**
     * Bean-property tools derive the property name date_last_modified from getDate_last_modified,
     * since the second letter is lower case.
     */
    private Date date_last_modified;

    public LocalSystemBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }
}
