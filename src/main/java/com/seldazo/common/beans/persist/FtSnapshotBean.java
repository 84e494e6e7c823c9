package com.seldazo.common.beans.persist;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FtSnapshotBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idSheet;
    private long idProj;
    private long idCreator;
    private String title;
    private String imagePath;
    private int visible;
    private int viewRestricted;
    private int inSync;
    private List<FtSnapshotRevBean> revList = new ArrayList<FtSnapshotRevBean>();
    private transient BufferedImage baseImage;

    public FtSnapshotBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdSheet() {
        return idSheet;
    }

    public void setIdSheet(long idSheet) {
        this.idSheet = idSheet;
    }

    public long getIdProj() {
        return idProj;
    }

    public void setIdProj(long idProj) {
        this.idProj = idProj;
    }

    public long getIdCreator() {
        return idCreator;
    }

    public void setIdCreator(long idCreator) {
        this.idCreator = idCreator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getViewRestricted() {
        return viewRestricted;
    }

    public void setViewRestricted(int viewRestricted) {
        this.viewRestricted = viewRestricted;
    }

    public int getInSync() {
        return inSync;
    }

    public void setInSync(int inSync) {
        this.inSync = inSync;
    }

    public List<FtSnapshotRevBean> getRevList() {
        return revList;
    }

    public void setRevList(List<FtSnapshotRevBean> revList) {
        this.revList = revList;
    }

    public BufferedImage getBaseImage() {
        return baseImage;
    }

    public void setBaseImage(BufferedImage baseImage) {
        this.baseImage = baseImage;
    }


    /** The newest revision (the last of the list), or null. */
    public FtSnapshotRevBean getCurrentRevision() {
        if (revList == null || revList.isEmpty()) {
            return null;
        }
        return revList.get(revList.size() - 1);
    }

    /** The date of the newest revision. */
    public Date getDate_last_modified() {
        FtSnapshotRevBean rev = getCurrentRevision();
        return rev == null ? null : rev.getDateCreated();
    }

    /** Sets the creation date of the newest revision. */
    public void setDate_created(Date date) {
        FtSnapshotRevBean rev = getCurrentRevision();
        if (rev != null) {
            rev.setDateCreated(date);
        }
    }

    /** Puts vectors and text into the newest revision, adding one when there is none. */
    public void setSnapshotVectorsAndText(String vectors, String text, String userName) {
        FtSnapshotRevBean rev = getCurrentRevision();
        if (rev == null) {
            rev = new FtSnapshotRevBean();
            rev.setRevOrder(0);
            rev.setDateCreated(new Date());
            revList.add(rev);
        }
        if (rev.getVectorsBean() == null) {
            rev.setVectorsBean(new FtVectorsBean());
        }
        if (rev.getTextBean() == null) {
            rev.setTextBean(new FtTextBean());
        }
        rev.getVectorsBean().setVectors(vectors);
        rev.getTextBean().setText(text);
    }

    public String toString() {
        return "FtSnapshotBean[id=" + id + ", sheet=" + idSheet + ", project=" + idProj + ", title=" + title
                + ", inSync=" + inSync + ", revisions=" + (revList == null ? 0 : revList.size()) + "]";
    }
}
