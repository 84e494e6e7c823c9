/*
 * Holds the fields every sheet-item revision shares: its id, author id, order and creation date,
 * through plain getters and setters.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

/** The properties the revision beans of notes, markups, fast links and snapshots share. */
public abstract class FtSheetItemRevBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idAuthor;
    /**
     * FtNoteBean.setRevision sets this to the list size before appending, so the first revision
     * gets 0, the next 1, and so on.
     */
    private int revOrder;
    /**
     * Stored by reference; FtNoteBean and FtSnapshotBean fill it with the current time when it is
     * missing.
     */
    private Date dateCreated;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
}
