/*
 * Serializable record of one sheet of a project: its id, proj_id, three grid coordinates, a path
 * string, and the list of its revisions as SheetRevisionBean objects.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SheetBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    /**
     * The grid coordinates are stored as given, with no range checks.
     */
    private int grid_x;
    private int grid_y;
    private int grid_z;
    private String fullPath;
    /**
     * Starts as an empty ArrayList, so a new bean returns a list rather than null here, but
     * setRevisionList can replace it with any list, null included.
     */
    private List<SheetRevisionBean> revisionList = new ArrayList<SheetRevisionBean>();

    public SheetBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getGrid_x() {
        return grid_x;
    }

    public void setGrid_x(int grid_x) {
        this.grid_x = grid_x;
    }

    public int getGrid_y() {
        return grid_y;
    }

    public void setGrid_y(int grid_y) {
        this.grid_y = grid_y;
    }

    public int getGrid_z() {
        return grid_z;
    }

    public void setGrid_z(int grid_z) {
        this.grid_z = grid_z;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this bean's revisions.
     */
    public List<SheetRevisionBean> getRevisionList() {
        return revisionList;
    }

    public void setRevisionList(List<SheetRevisionBean> revisionList) {
        this.revisionList = revisionList;
    }
}
