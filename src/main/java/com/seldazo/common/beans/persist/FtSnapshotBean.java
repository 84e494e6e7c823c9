/*
 * Represents a snapshot item: an image path, an in-memory image that is not serialized, and a
 * revision list inherited from FtSheetItemBean. Its date accessors read and write the newest
 * revision's creation date. setSnapshotVectorsAndText creates a first revision and empty text and
 * vector beans as needed before storing the strings.
 */
package com.seldazo.common.beans.persist;

import java.awt.image.BufferedImage;
import java.util.Date;

public class FtSnapshotBean extends FtSheetItemBean<FtSnapshotRevBean> {

    private static final long serialVersionUID = 1L;

    private String imagePath;
    /**
     * Marked transient, so Java serialization skips it and a deserialized bean has null here until
     * it is set again.
     */
    private transient BufferedImage baseImage;

    public FtSnapshotBean() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public BufferedImage getBaseImage() {
        return baseImage;
    }

    public void setBaseImage(BufferedImage baseImage) {
        this.baseImage = baseImage;
    }

    /** The date of the newest revision. */
    public Date getDate_last_modified() {
        // Null when there is no revision yet.
        FtSnapshotRevBean rev = getCurrentRevision();
        return rev == null ? null : rev.getDateCreated();
    }

    /** Sets the creation date of the newest revision. */
    public void setDate_created(Date date) {
        // Does nothing when there is no revision; it never creates one.
        FtSnapshotRevBean rev = getCurrentRevision();
        if (rev != null) {
            rev.setDateCreated(date);
        }
    }

    /** Puts vectors and text into the newest revision, adding one when there is none. */
    public void setSnapshotVectorsAndText(String vectors, String text, String userName) {
        FtSnapshotRevBean rev = getCurrentRevision();
        // The first revision gets order 0 and the current time, and is appended so that it becomes
        // current.
        if (rev == null) {
            rev = new FtSnapshotRevBean();
            rev.setRevOrder(0);
            rev.setDateCreated(new Date());
            getRevList().add(rev);
        }
        // Creates the nested beans only when they are missing, so existing ones, with their ids,
        // are reused and overwritten in place.
        if (rev.getVectorsBean() == null) {
            rev.setVectorsBean(new FtVectorsBean());
        }
        if (rev.getTextBean() == null) {
            rev.setTextBean(new FtTextBean());
        }
        rev.getVectorsBean().setVectors(vectors);
        rev.getTextBean().setText(text);
    }
}
