/*
 * Success answer carrying a raw ArrayList, so readers must cast each element themselves; the
 * response type defaults to 1.
 */
package com.seldazo.common.beans.response;

import java.util.ArrayList;

/**
 * Project contacts (5006).
 */
public class ResponseContactBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList contactBeanList;

    public ArrayList getContactBeanList() {
        return contactBeanList;
    }

    public void setContactBeanList(ArrayList contactBeanList) {
        this.contactBeanList = contactBeanList;
    }
}
