/*
 * Carries a list of ProjectBean in a ResponseBean; the list stays null until setProjectBeanList
 * runs, and the getter returns that same reference, so edits through it show here.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.ProjectBean;
import java.util.ArrayList;

/**
 * Projects (1003, 5021).
 */
public class ResponseProjectBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<ProjectBean> projectBeanList;

    public ArrayList<ProjectBean> getProjectBeanList() {
        return projectBeanList;
    }

    public void setProjectBeanList(ArrayList<ProjectBean> projectBeanList) {
        this.projectBeanList = projectBeanList;
    }
}
