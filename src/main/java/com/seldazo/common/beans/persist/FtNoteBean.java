package com.seldazo.common.beans.persist;

import java.util.Date;

public class FtNoteBean extends FtSheetItemBean<FtNoteRevBean> implements Comparable<FtNoteBean> {

    private static final long serialVersionUID = 1L;

    public FtNoteBean() {
    }

    /** Appends a revision: it becomes the current one. */
    public void setRevision(FtNoteRevBean rev) {
        rev.setIdNote(getId());
        rev.setRevOrder(getRevList().size());
        if (rev.getDateCreated() == null) {
            rev.setDateCreated(new Date());
        }
        getRevList().add(rev);
    }

    /** The date of the newest revision. */
    public Date getDate_last_modified() {
        FtNoteRevBean rev = getCurrentRevision();
        return rev == null ? null : rev.getDateCreated();
    }

    /** Notes sort by title. */
    public int compareTo(FtNoteBean other) {
        return compareTitles(other);
    }
}
