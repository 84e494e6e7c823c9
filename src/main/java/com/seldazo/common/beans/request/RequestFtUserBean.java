/*
 * Request carrying one FtUserBean in the field named bean, with the inherited request type naming
 * the operation.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FtUserBean;

/**
 * Upload of a changed user (5016).
 */
public class RequestFtUserBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FtUserBean bean;

    public FtUserBean getBean() {
        return bean;
    }

    public void setBean(FtUserBean bean) {
        this.bean = bean;
    }
}
