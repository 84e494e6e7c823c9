/*
 * Serializable record of one project: id, name, desription, owner, architect, and created and
 * last-modified dates. Each field has a plain getter and setter, and toString returns only the
 * name, so anything that prints the bean shows just the project name.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class ProjectBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String desription;
    private String owner;
    private String architect;
    /**
     * The Date setters keep the references passed in; nothing here copies them.
     */
    private Date date_created;
    private Date date_last_modified;

    public ProjectBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesription() {
        return desription;
    }

    public void setDesription(String desription) {
        this.desription = desription;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getArchitect() {
        return architect;
    }

    public void setArchitect(String architect) {
        this.architect = architect;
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
     * Returns null when no name was set; no other field is included.
     */
    public String toString() {
        return name;
    }
}
