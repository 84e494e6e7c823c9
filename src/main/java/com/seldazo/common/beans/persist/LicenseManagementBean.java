/*
 * Serializable holder for one licence record: an int id, a type code, the licence key and an
 * expiration date, each exposed through a plain getter and setter.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

/**
 * A licence held locally: type 0-2 is a demo that ends at the expiration date, 3 the full version.
 */
public class LicenseManagementBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * The setter stores any int and does not test it against the 0-3 codes listed in the class
     * comment.
     */
    private int type;
    private String licenseKey;
    /**
     * Date is mutable and the getter returns the stored reference, so changing that object changes
     * this bean.
     */
    private Date expirationDate;

    public LicenseManagementBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
