/*
 * Links one user to one project with a role, as four plain int ids through getters and setters.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

public class FtUserProjectBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int idUser;
    /**
     * FtUserBean.findUserProjectForID matches on this value.
     */
    private int idProj;
    /**
     * Int defaulting to 0; nothing here checks it against known roles.
     */
    private int idRole;

    public FtUserProjectBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getIdProj() {
        return idProj;
    }

    public void setIdProj(int idProj) {
        this.idProj = idProj;
    }

    public int getIdRole() {
        return idRole;
    }

    public void setIdRole(int idRole) {
        this.idRole = idRole;
    }
}
