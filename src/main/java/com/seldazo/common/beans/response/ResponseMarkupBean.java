/*
 * Carries a list of FtMarkupBean in a ResponseBean; setMarkupList keeps the caller's reference and
 * getMarkupList returns it uncopied; unset, the list is null.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtMarkupBean;
import java.util.ArrayList;

/**
 * Markups (6016, 6005, 6009).
 */
public class ResponseMarkupBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FtMarkupBean> markupList;

    public ArrayList<FtMarkupBean> getMarkupList() {
        return markupList;
    }

    public void setMarkupList(ArrayList<FtMarkupBean> markupList) {
        this.markupList = markupList;
    }
}
