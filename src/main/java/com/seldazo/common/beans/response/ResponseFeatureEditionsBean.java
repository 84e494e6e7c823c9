/*
 * Holds feature editions in a raw ArrayList on a ResponseBean; the compiler checks no element
 * type, so each entry read must be cast.
 */
package com.seldazo.common.beans.response;

import java.util.ArrayList;

/**
 * Feature editions (9005).
 */
public class ResponseFeatureEditionsBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList fetureEditionsBeanList;

    public ArrayList getFetureEditionsBeanList() {
        return fetureEditionsBeanList;
    }

    public void setFetureEditionsBeanList(ArrayList fetureEditionsBeanList) {
        this.fetureEditionsBeanList = fetureEditionsBeanList;
    }
}
