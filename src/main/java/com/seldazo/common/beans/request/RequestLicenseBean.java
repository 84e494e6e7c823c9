/*
 * One class serves both licence operations, so a given request may leave some of its three fields
 * null. The inherited request type tells which operation it is.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FtClientSeatBean;

/**
 * Licence requests: the licence key of the licence screen, and the seat upgrade of a user.
 */
public class RequestLicenseBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    /**
     * Key text is stored as given, without trimming or checks.
     */
    private String licenseKey;
    /**
     * userName and clientSeatBean are independent fields; the bean does not check that they refer
     * to the same user.
     */
    private String userName;
    private FtClientSeatBean clientSeatBean;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public FtClientSeatBean getClientSeatBean() {
        return clientSeatBean;
    }

    public void setClientSeatBean(FtClientSeatBean clientSeatBean) {
        this.clientSeatBean = clientSeatBean;
    }
}
