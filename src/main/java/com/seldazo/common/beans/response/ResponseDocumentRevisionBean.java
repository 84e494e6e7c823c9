/*
 * Carries DocumentRevisionBean entries in a ResponseBean; the list stays null until setBeanList is
 * called, and both accessors pass the same list reference through without copying.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.DocumentRevisionBean;
import java.util.ArrayList;

/**
 * Document revisions (12006).
 */
public class ResponseDocumentRevisionBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<DocumentRevisionBean> beanList;

    public ArrayList<DocumentRevisionBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(ArrayList<DocumentRevisionBean> beanList) {
        this.beanList = beanList;
    }
}
