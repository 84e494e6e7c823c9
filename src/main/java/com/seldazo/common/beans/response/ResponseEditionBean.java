/*
 * Keeps editions in a raw ArrayList on a ResponseBean; with no element type any object can be
 * stored, and each read needs a cast.
 */
package com.seldazo.common.beans.response;

import java.util.ArrayList;

/**
 * Editions (9003).
 */
public class ResponseEditionBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList editionBeanList;

    public ArrayList getEditionBeanList() {
        return editionBeanList;
    }

    public void setEditionBeanList(ArrayList editionBeanList) {
        this.editionBeanList = editionBeanList;
    }
}
