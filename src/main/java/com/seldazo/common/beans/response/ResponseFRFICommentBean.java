/*
 * Holds a single FieldRequestCommentBean in a ResponseBean rather than a list; it is null until
 * setFrfiCommentBean runs, and the getter returns the same object that was set.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FieldRequestCommentBean;

/**
 * A stored field request comment (7002).
 */
public class ResponseFRFICommentBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private FieldRequestCommentBean frfiCommentBean;

    public FieldRequestCommentBean getFrfiCommentBean() {
        return frfiCommentBean;
    }

    public void setFrfiCommentBean(FieldRequestCommentBean frfiCommentBean) {
        this.frfiCommentBean = frfiCommentBean;
    }
}
