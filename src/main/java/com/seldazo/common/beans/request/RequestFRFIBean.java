/*
 * Request wrapping a single FieldRequestBean in frfiBean; apart from the inherited request type,
 * it carries nothing else.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FieldRequestBean;

/**
 * Upload of a new field request (7000).
 */
public class RequestFRFIBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FieldRequestBean frfiBean;

    public FieldRequestBean getFrfiBean() {
        return frfiBean;
    }

    public void setFrfiBean(FieldRequestBean frfiBean) {
        this.frfiBean = frfiBean;
    }
}
