/*
 * Groups a project's documents under a named category in a serializable bean that holds the
 * documents as a list and prints as its name.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    private String name;
    private Date date_created;
    private Date date_last_modified;
    /**
     * Starts as an empty ArrayList, so getDocuments returns an empty list instead of null unless
     * setDocuments was given null.
     */
    private List<DocumentBean> documents = new ArrayList<DocumentBean>();

    public CategoryBean() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }

    /**
     * Returns the held list itself, so adding or removing through it changes this bean's contents.
     */
    public List<DocumentBean> getDocuments() {
        return documents;
    }

    /**
     * Keeps the caller's list reference instead of a copy, so later changes to that list show up
     * here.
     */
    public void setDocuments(List<DocumentBean> documents) {
        this.documents = documents;
    }


    /**
     * Prints the name alone, so a category named Electrical prints as Electrical; with no name set
     * it returns null.
     */
    public String toString() {
        return name;
    }
}
