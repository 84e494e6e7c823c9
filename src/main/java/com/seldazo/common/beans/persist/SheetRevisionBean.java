/*
 * Serializable record of one revision of a sheet, tied to its SheetBean through sheet_id, with an
 * id, a rev_order position and a path string.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

public class SheetRevisionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int sheet_id;
    /**
     * rev_order is a plain int; nothing here sorts revisions or checks that the orders within one
     * sheet are unique.
     */
    private int rev_order;
    private String fullPath;

    public SheetRevisionBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSheet_id() {
        return sheet_id;
    }

    public void setSheet_id(int sheet_id) {
        this.sheet_id = sheet_id;
    }

    public int getRev_order() {
        return rev_order;
    }

    public void setRev_order(int rev_order) {
        this.rev_order = rev_order;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }
}
