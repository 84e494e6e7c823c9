/*
 * Holds one usage record of a device: a build number, status and date, an update key and a
 * last-modified time. It is a serializable bean with a getter and a setter for each field and no
 * logic of its own.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

/**
 * Usage record sent to the server (also the carrier of the sign-in name and password hash).
 */
public class DeviceHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * The build date is a String while lastModified is a Date, so the build date keeps whatever
     * text form the sender used and is never parsed here.
     */
    private int buildNumber;
    private int buildStatus;
    private String buildDate;
    /**
     * Stored as given; this bean neither creates nor checks the key.
     */
    private String updateKey;
    private Date lastModified;

    public DeviceHistoryBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public int getBuildStatus() {
        return buildStatus;
    }

    public void setBuildStatus(int buildStatus) {
        this.buildStatus = buildStatus;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public String getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(String updateKey) {
        this.updateKey = updateKey;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
