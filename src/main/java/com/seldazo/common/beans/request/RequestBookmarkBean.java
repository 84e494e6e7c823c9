/*
 * Request carrying one FtNoteBean under the name bookmarkBean; the request type inherited from
 * RequestBean tells which upload it is.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FtNoteBean;

/**
 * Upload of a note (6003 new, 6007 changed).
 */
public class RequestBookmarkBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private FtNoteBean bookmarkBean;

    public FtNoteBean getBookmarkBean() {
        return bookmarkBean;
    }

    public void setBookmarkBean(FtNoteBean bookmarkBean) {
        this.bookmarkBean = bookmarkBean;
    }
}
