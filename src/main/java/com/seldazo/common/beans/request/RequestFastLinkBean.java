/*
 * Request carrying one FtFastLinkBean. The same class serves both listed operations, so only the
 * inherited request type distinguishes a new FastLink from a changed one.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FtFastLinkBean;

/**
 * Upload of a FastLink (13003 new, 13002 changed).
 */
public class RequestFastLinkBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FtFastLinkBean fastLinkBean;

    public FtFastLinkBean getFastLinkBean() {
        return fastLinkBean;
    }

    public void setFastLinkBean(FtFastLinkBean fastLinkBean) {
        this.fastLinkBean = fastLinkBean;
    }
}
