/*
 * Carries FieldRequestBean entries in a ResponseBean; the list is null until setFrfiBeanList runs,
 * and the stored reference is handed out as is, not copied.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FieldRequestBean;
import java.util.ArrayList;

/**
 * Field requests (7004, 7000).
 */
public class ResponseFRFIBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FieldRequestBean> frfiBeanList;

    public ArrayList<FieldRequestBean> getFrfiBeanList() {
        return frfiBeanList;
    }

    public void setFrfiBeanList(ArrayList<FieldRequestBean> frfiBeanList) {
        this.frfiBeanList = frfiBeanList;
    }
}
