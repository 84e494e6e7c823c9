/*
 * Gathers, for any kind of sheet item, its ids (item, sheet, project, creator), its title,
 * visibility, view-restriction and sync flags, and the list of its revisions. The list order
 * defines which revision is current, since getCurrentRevision takes the last element, and
 * FtNoteBean.setRevision appends. Subclasses that sort by title reuse compareTitles, which treats
 * a missing title as empty.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The properties notes, markups, fast links and snapshots of a sheet share; R is the kind's revision bean. */
public abstract class FtSheetItemBean<R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idSheet;
    private long idProj;
    private long idCreator;
    private String title;
    /**
     * The three int flags default to 0 and are not range-checked.
     */
    private int visible;
    private int viewRestricted;
    private int inSync;
    /**
     * Starts empty rather than null. getRevList returns this live list, which subclasses append to
     * directly.
     */
    private List<R> revList = new ArrayList<R>();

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

    public List<R> getRevList() {
        return revList;
    }

    /**
     * Accepts null; getCurrentRevision and toString guard against it.
     */
    public void setRevList(List<R> revList) {
        this.revList = revList;
    }

    /** The newest revision (the last of the list), or null. */
    public R getCurrentRevision() {
        // An empty list and a null list both yield null.
        if (revList == null || revList.isEmpty()) {
            return null;
        }
        // Position decides "current", not any revOrder inside the revision.
        return revList.get(revList.size() - 1);
    }

    /** Orders by title, ignoring case (for the kinds that sort by title). */
    protected int compareTitles(FtSheetItemBean<?> other) {
        // A null title on either side counts as "", so sorting never throws on a missing title.
        String a = title == null ? "" : title;
        String b = other.title == null ? "" : other.title;
        // Ignores case, so "Beta" against "alpha" gives a positive result (b after a). A null
        // title against "abc" compares "" with "abc" and gives a negative result.
        return a.compareToIgnoreCase(b);
    }

    public String toString() {
        // Uses the runtime class name, so a note prints as "FtNoteBean[...]" and a fast link as
        // "FtFastLinkBean[...]".
        return getClass().getSimpleName() + "[id=" + id + ", sheet=" + idSheet + ", project=" + idProj + ", title=" + title
                + ", inSync=" + inSync + ", revisions=" + (revList == null ? 0 : revList.size()) + "]";
    }
}
