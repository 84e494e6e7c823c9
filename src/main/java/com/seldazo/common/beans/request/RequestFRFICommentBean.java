/*
 * Request wrapping a single FieldRequestCommentBean. The inherited request type identifies the
 * operation, and the comment is reachable only through getFrfiCommentBean and setFrfiCommentBean.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FieldRequestCommentBean;

/**
 * Upload of a new field request comment (7002).
 */
public class RequestFRFICommentBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FieldRequestCommentBean frfiCommentBean;

    public FieldRequestCommentBean getFrfiCommentBean() {
        return frfiCommentBean;
    }

    public void setFrfiCommentBean(FieldRequestCommentBean frfiCommentBean) {
        this.frfiCommentBean = frfiCommentBean;
    }
}
