/*
 * Holds a single FieldRequestContactBean in a ResponseBean rather than a list; it is null until
 * setFrfiContactBean runs, and the getter returns the same object that was set.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FieldRequestContactBean;

/**
 * A stored field request contact (7003).
 */
public class ResponseFRFIContacttBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private FieldRequestContactBean frfiContactBean;

    public FieldRequestContactBean getFrfiContactBean() {
        return frfiContactBean;
    }

    public void setFrfiContactBean(FieldRequestContactBean frfiContactBean) {
        this.frfiContactBean = frfiContactBean;
    }
}
