/*
 * Describes one user: an id, login and personal fields, two dates, and a set of project
 * memberships. findUserProjectForID scans those memberships for a project id, and toString joins
 * the first and last names for display.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FtUserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String username;
    /**
     * A plain String stored as given; toString does not include it.
     */
    private String password;
    private String userFirstName;
    private String userLastName;
    private String email;
    private Date date_created;
    private Date date_last_modified;
    /**
     * A HashSet of a class that does not override equals or hashCode, so duplicates are judged by
     * identity. Two distinct beans for the same project can both be present.
     */
    private Set<FtUserProjectBean> projectList = new HashSet<FtUserProjectBean>();

    public FtUserBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public Set<FtUserProjectBean> getProjectList() {
        return projectList;
    }

    public void setProjectList(Set<FtUserProjectBean> projectList) {
        this.projectList = projectList;
    }


    /** The user's link to a project, or null when the user has none. */
    public FtUserProjectBean findUserProjectForID(int projectId) {
        // Accepts a null set, which setProjectList allows, and returns null.
        if (projectList == null) {
            return null;
        }
        // A linear scan. If two entries share a project id, which one is returned depends on the
        // HashSet iteration order.
        for (FtUserProjectBean up : projectList) {
            if (up.getIdProj() == projectId) {
                return up;
            }
        }
        return null;
    }

    /** The name shown in the status bar. */
    public String toString() {
        // Missing names count as "", and trim removes the joining space. First name only gives
        // just the first name, and both missing gives "".
        return ((userFirstName == null ? "" : userFirstName) + " " + (userLastName == null ? "" : userLastName)).trim();
    }
}
