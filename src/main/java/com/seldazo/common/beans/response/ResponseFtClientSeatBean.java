/*
 * Holds one FtClientSeatBean in a ResponseBean; the field stays null until setClientSeatBean runs,
 * and the getter hands back that same object, not a copy.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtClientSeatBean;

/**
 * The seat of a seat upgrade; status 8100 means accepted.
 */
public class ResponseFtClientSeatBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private FtClientSeatBean clientSeatBean;

    public FtClientSeatBean getClientSeatBean() {
        return clientSeatBean;
    }

    public void setClientSeatBean(FtClientSeatBean clientSeatBean) {
        this.clientSeatBean = clientSeatBean;
    }
}
