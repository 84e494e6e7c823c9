/*
 * Carries a list of FtFastLinkBean in a ResponseBean; the setter keeps the caller's list reference
 * and the getter returns it, so edits through either reach the other; unset, it is null.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtFastLinkBean;
import java.util.ArrayList;

/**
 * FastLinks (13004, 13002, 13003).
 */
public class ResponseFastLinkBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FtFastLinkBean> fastLinkBeanList;

    public ArrayList<FtFastLinkBean> getFastLinkBeanList() {
        return fastLinkBeanList;
    }

    public void setFastLinkBeanList(ArrayList<FtFastLinkBean> fastLinkBeanList) {
        this.fastLinkBeanList = fastLinkBeanList;
    }
}
