/*
 * Holds features in a raw ArrayList on a ResponseBean, so no element type is checked and every
 * read needs a cast.
 */
package com.seldazo.common.beans.response;

import java.util.ArrayList;

/**
 * Features (9004).
 */
public class ResponseFeatureBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList fetureBeanList;

    public ArrayList getFetureBeanList() {
        return fetureBeanList;
    }

    public void setFetureBeanList(ArrayList fetureBeanList) {
        this.fetureBeanList = fetureBeanList;
    }
}
