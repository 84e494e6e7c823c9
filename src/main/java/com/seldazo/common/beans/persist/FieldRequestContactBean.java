/*
 * Holds one row linking a request to a contact: three integer identifiers and an insync flag, each
 * read and written through a plain getter and setter pair. toString gives a one-line summary of
 * all four values.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

public class FieldRequestContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int request_id;
    private int contact_id;
    /**
     * Plain int flag that defaults to 0; nothing here checks its range.
     */
    private int insync;

    public FieldRequestContactBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRequest_id() {
        return request_id;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public int getInsync() {
        return insync;
    }

    public void setInsync(int insync) {
        this.insync = insync;
    }


    /**
     * Labels request_id and contact_id as "request" and "contact", so the keys in the text differ
     * from the field names.
     */
    public String toString() {
        return "FieldRequestContactBean[id=" + id + ", request=" + request_id + ", contact=" + contact_id + ", insync=" + insync + "]";
    }
}
