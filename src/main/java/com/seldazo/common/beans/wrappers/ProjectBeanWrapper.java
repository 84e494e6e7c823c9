/*
 * Pairs a ProjectBean with the DrawingSetBeanWrapper list built for it. The id, name and text
 * getters read the wrapped project on every call, so later changes to that bean show through;
 * getDrawingSets returns the list passed in, uncopied.
 */
package com.seldazo.common.beans.wrappers;

import java.io.Serializable;
import java.util.ArrayList;

import com.seldazo.common.beans.persist.ProjectBean;

/**
 * The loaded project with its drawing sets.
 */
public class ProjectBeanWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProjectBean project;
    private ArrayList<DrawingSetBeanWrapper> drawingSets;

    /**
     * Nothing is checked: a null project makes every delegating getter throw NullPointerException,
     * while a null drawingSets is simply returned as given.
     */
    public ProjectBeanWrapper(ProjectBean project, ArrayList<DrawingSetBeanWrapper> drawingSets) {
        this.project = project;
        this.drawingSets = drawingSets;
    }

    public int getId() {
        return project.getId();
    }

    public String getName() {
        return project.getName();
    }

    public String getDesription() {
        return project.getDesription();
    }

    public String getOwner() {
        return project.getOwner();
    }

    public String getArchitect() {
        return project.getArchitect();
    }

    public ArrayList<DrawingSetBeanWrapper> getDrawingSets() {
        return drawingSets;
    }
}
