/*
 * Success answer carrying a list of CategoryBean objects; because it is built through the
 * no-argument ResponseBean constructor, it reports response type 1 unless reset.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.CategoryBean;
import java.util.ArrayList;

/**
 * Document categories (12002).
 */
public class ResponseCategoryBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<CategoryBean> beanList;

    public ArrayList<CategoryBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(ArrayList<CategoryBean> beanList) {
        this.beanList = beanList;
    }
}
