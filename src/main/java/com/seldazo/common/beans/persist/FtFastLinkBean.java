package com.seldazo.common.beans.persist;

import com.seldazo.client.ui.widgets.Marker;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FtFastLinkBean implements Serializable, Comparable<FtFastLinkBean> {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idSheet;
    private long idProj;
    private long idCreator;
    private String title;
    private int visible;
    private int viewRestricted;
    private int inSync;
    private List<FtFastLinkRevBean> revList = new ArrayList<FtFastLinkRevBean>();

    public FtFastLinkBean() {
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

    public List<FtFastLinkRevBean> getRevList() {
        return revList;
    }

    public void setRevList(List<FtFastLinkRevBean> revList) {
        this.revList = revList;
    }


    /** The newest revision (the last of the list), or null. */
    public FtFastLinkRevBean getCurrentRevision() {
        if (revList == null || revList.isEmpty()) {
            return null;
        }
        return revList.get(revList.size() - 1);
    }

    /** The pin drawn for this link at its origin, in the colour its link type carries. */
    public Marker getMarker() {
        FtFastLinkRevBean rev = getCurrentRevision();
        int type = rev.getLinkTo_type();
        int pin;
        if (type == 200) {
            pin = FtFastLinkRevBean.PIN_SNAPSHOT;
        } else if (type >= 80 && type < 85) {
            pin = FtFastLinkRevBean.PIN_PURPLE;
        } else if (type < 75) {
            pin = type / 5;
        } else {
            pin = FtFastLinkRevBean.PIN_GREEN;
        }
        Marker marker = new Marker(rev.getOrigin_x(), rev.getOrigin_y(), pin, title);
        marker.setFastLink(this);
        return marker;
    }

    /** Fast links sort by title. */
    public int compareTo(FtFastLinkBean other) {
        String a = title == null ? "" : title;
        String b = other.title == null ? "" : other.title;
        return a.compareToIgnoreCase(b);
    }

    public String toString() {
        return "FtFastLinkBean[id=" + id + ", sheet=" + idSheet + ", project=" + idProj + ", title=" + title
                + ", inSync=" + inSync + ", revisions=" + (revList == null ? 0 : revList.size()) + "]";
    }
}
