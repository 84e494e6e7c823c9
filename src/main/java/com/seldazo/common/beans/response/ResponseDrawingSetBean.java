/*
 * Carries drawing sets in a ResponseBean as a raw ArrayList, so the compiler checks no element
 * type and each entry read needs a cast.
 */
package com.seldazo.common.beans.response;

import java.util.ArrayList;

/**
 * Drawing sets (2003).
 */
public class ResponseDrawingSetBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList drawingSetBean;

    public ArrayList getDrawingSetBean() {
        return drawingSetBean;
    }

    public void setDrawingSetBean(ArrayList drawingSetBean) {
        this.drawingSetBean = drawingSetBean;
    }
}
