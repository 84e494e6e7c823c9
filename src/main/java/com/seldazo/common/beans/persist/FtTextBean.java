/*
 * Wraps a block of text with a long id for use inside revision beans.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

public class FtTextBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * May be null until set; FtSnapshotBean writes it through setText.
     */
    private String text;

    public FtTextBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
