/*
 * Serializable record of one contact of a project, linked by proj_id, holding name parts, company,
 * trade, address, desription, three phone numbers, e-mail, and created and last-modified dates.
 * The getters and setters pass values straight through; toString alone has logic, building a
 * display name.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class ProjectContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Id of the owning project; the bean does not check that such a project exists.
     */
    private int proj_id;
    private String firstName;
    private String lastName;
    private String companyName;
    private String trade;
    private String address;
    private String desription;
    private String phone_mobile;
    private String phone_land;
    private String phone_fax;
    private String email;
    private Date date_created;
    private Date date_last_modified;

    public ProjectContactBean() {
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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDesription() {
        return desription;
    }

    public void setDesription(String desription) {
        this.desription = desription;
    }

    public String getPhone_mobile() {
        return phone_mobile;
    }

    public void setPhone_mobile(String phone_mobile) {
        this.phone_mobile = phone_mobile;
    }

    public String getPhone_land() {
        return phone_land;
    }

    public void setPhone_land(String phone_land) {
        this.phone_land = phone_land;
    }

    public String getPhone_fax() {
        return phone_fax;
    }

    public void setPhone_fax(String phone_fax) {
        this.phone_fax = phone_fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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


    /** The display name: first and last name, else the company. */
    public String toString() {
        // Nulls become empty strings before the two parts are joined with a space, and trim then
        // drops the space left by a missing part: first "F" and last null give "F " then "F",
        // while both null give " " then "", whose length is zero.
        String n = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        // Falls back to companyName only when both name parts are null, empty or blank, so
        // whitespace-only names also count as missing; if companyName is null too, the result is
        // null, and callers that render the text must handle null.
        return n.length() > 0 ? n : companyName;
    }
}
