/*
 * Holds one LicenseManagementBean in a ResponseBean; it is null until setLicenseBean runs, and the
 * getter hands back the very object that was set.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.LicenseManagementBean;

/**
 * An accepted licence key: the licence to store.
 */
public class ResponseLicenseBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private LicenseManagementBean licenseBean;

    public LicenseManagementBean getLicenseBean() {
        return licenseBean;
    }

    public void setLicenseBean(LicenseManagementBean licenseBean) {
        this.licenseBean = licenseBean;
    }
}
