/*
 * Success answer listing FtNoteBean objects under the name bookmarkBeanList; the implicit
 * constructor reaches the no-argument ResponseBean constructor, so the response type is 1.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtNoteBean;
import java.util.ArrayList;

/**
 * Notes (6014, 6003, 6007).
 */
public class ResponseBookmarkBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FtNoteBean> bookmarkBeanList;

    public ArrayList<FtNoteBean> getBookmarkBeanList() {
        return bookmarkBeanList;
    }

    public void setBookmarkBeanList(ArrayList<FtNoteBean> bookmarkBeanList) {
        this.bookmarkBeanList = bookmarkBeanList;
    }
}
