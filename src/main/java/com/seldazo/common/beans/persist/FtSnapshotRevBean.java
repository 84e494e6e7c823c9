package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class FtSnapshotRevBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idSnapshot;
    private long idAuthor;
    private int revOrder;
    private Date dateCreated;
    private FtTextBean textBean;
    private FtVectorsBean vectorsBean;

    public FtSnapshotRevBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdSnapshot() {
        return idSnapshot;
    }

    public void setIdSnapshot(long idSnapshot) {
        this.idSnapshot = idSnapshot;
    }

    public long getIdAuthor() {
        return idAuthor;
    }

    public void setIdAuthor(long idAuthor) {
        this.idAuthor = idAuthor;
    }

    public int getRevOrder() {
        return revOrder;
    }

    public void setRevOrder(int revOrder) {
        this.revOrder = revOrder;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public FtTextBean getTextBean() {
        return textBean;
    }

    public void setTextBean(FtTextBean textBean) {
        this.textBean = textBean;
    }

    public FtVectorsBean getVectorsBean() {
        return vectorsBean;
    }

    public void setVectorsBean(FtVectorsBean vectorsBean) {
        this.vectorsBean = vectorsBean;
    }
}
