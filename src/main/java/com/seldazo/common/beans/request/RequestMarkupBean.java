/*
 * Request carrying one FtMarkupBean; one class covers both the new and the changed upload, and
 * only the inherited request type tells them apart.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FtMarkupBean;

/**
 * Upload of a markup (6005 new, 6009 changed).
 */
public class RequestMarkupBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FtMarkupBean markupBean;

    public FtMarkupBean getMarkupBean() {
        return markupBean;
    }

    public void setMarkupBean(FtMarkupBean markupBean) {
        this.markupBean = markupBean;
    }
}
