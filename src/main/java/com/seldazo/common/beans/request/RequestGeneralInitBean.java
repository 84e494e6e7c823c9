package com.seldazo.common.beans.request;

import java.util.Date;

/**
 * General request: the request type, mostly a project id as argument, and for the "since date" requests the date of the last sync.
 */
public class RequestGeneralInitBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private int argument;
    private Date lastSyncDate;

    public int getArgument() {
        return argument;
    }

    public void setArgument(int argument) {
        this.argument = argument;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }
}
