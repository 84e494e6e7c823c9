/*
 * Carries a list of FtUserBean in a ResponseBean; the list is null until setUserbeanList runs, and
 * the getter returns the stored reference rather than a copy.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtUserBean;
import java.util.ArrayList;

/**
 * Users (5017, 5020, 5022).
 */
public class ResponseFtUserBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FtUserBean> userbeanList;

    public ArrayList<FtUserBean> getUserbeanList() {
        return userbeanList;
    }

    public void setUserbeanList(ArrayList<FtUserBean> userbeanList) {
        this.userbeanList = userbeanList;
    }
}
