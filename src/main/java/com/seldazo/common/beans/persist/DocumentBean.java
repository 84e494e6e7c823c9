/*
 * Represents one document of a project as a serializable bean. It points to its category by
 * categoryId and holds its revisions as a list of DocumentRevisionBean. Together with
 * CategoryBean's document list, this gives a tree of category, then document, then revision.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocumentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    /**
     * Links back to the category by number only; nothing here checks that it matches the
     * CategoryBean whose list holds this document.
     */
    private int categoryId;
    private String name;
    private String description;
    private Date date_created;
    private Date date_last_modified;
    /**
     * Starts as an empty ArrayList, so getRevisions returns an empty list instead of null unless
     * setRevisions was given null.
     */
    private List<DocumentRevisionBean> revisions = new ArrayList<DocumentRevisionBean>();

    public DocumentBean() {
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

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
     * Returns the held list itself, so changes through it change this bean.
     */
    public List<DocumentRevisionBean> getRevisions() {
        return revisions;
    }

    public void setRevisions(List<DocumentRevisionBean> revisions) {
        this.revisions = revisions;
    }


    /**
     * Prints the name alone, or returns null when no name is set.
     */
    public String toString() {
        return name;
    }
}
