/*
 * Request wrapping a single FieldRequestContactBean in frfiContactBean. The inherited request type
 * identifies the operation, and no other data travels with it.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FieldRequestContactBean;

/**
 * Upload of a new field request contact (7003).
 */
public class RequestFRFIContactBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FieldRequestContactBean frfiContactBean;

    public FieldRequestContactBean getFrfiContactBean() {
        return frfiContactBean;
    }

    public void setFrfiContactBean(FieldRequestContactBean frfiContactBean) {
        this.frfiContactBean = frfiContactBean;
    }
}
