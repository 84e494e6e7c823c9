/*
 * Carries a list of DocumentBean in a ResponseBean; the getter hands back the stored list itself,
 * so changes made through it show in this response.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.DocumentBean;
import java.util.ArrayList;

/**
 * Documents (12004).
 */
public class ResponseDocumentBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<DocumentBean> beanList;

    public ArrayList<DocumentBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(ArrayList<DocumentBean> beanList) {
        this.beanList = beanList;
    }
}
