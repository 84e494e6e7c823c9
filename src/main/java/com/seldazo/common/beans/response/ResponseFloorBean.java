/*
 * Carries floors as a FloorBean array; the getter returns the stored array itself, so writing into
 * it changes this response's contents.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FloorBean;

/**
 * Floors of a project (3002).
 */
public class ResponseFloorBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private FloorBean[] beanList;

    public FloorBean[] getBeanList() {
        return beanList;
    }

    public void setBeanList(FloorBean[] beanList) {
        this.beanList = beanList;
    }
}
