/*
 * Request carrying a list of PublishableSummaryBean objects, each of which names one project by
 * its id.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.PublishableSummaryBean;
import java.util.ArrayList;

/**
 * Request for the projects of the given summaries (5021).
 */
public class RequestSummaryBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and stored by reference, so later changes to the passed list show in the
     * request.
     */
    private ArrayList<PublishableSummaryBean> beanList;

    public ArrayList<PublishableSummaryBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(ArrayList<PublishableSummaryBean> beanList) {
        this.beanList = beanList;
    }
}
