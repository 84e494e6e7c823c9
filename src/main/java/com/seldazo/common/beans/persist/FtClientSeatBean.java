/*
 * Holds one client seat record: an id, a serial number held as text, an integer status and a
 * creation date, each exposed through a getter and setter.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class FtClientSeatBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String serialNumber;
    /**
     * Plain int with no validation; it defaults to 0 until set.
     */
    private int status;
    private Date date_created;

    public FtClientSeatBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getDate_created() {
        return date_created;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object show through here.
     */
    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }
}
