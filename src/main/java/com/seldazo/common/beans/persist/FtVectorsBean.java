/*
 * Serializable holder pairing a long id with a string of vectors, read and written only through
 * its getters and setters.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

public class FtVectorsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the int ids of the other persist beans, this id is a long.
     */
    private long id;
    private String vectors;

    public FtVectorsBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVectors() {
        return vectors;
    }

    public void setVectors(String vectors) {
        this.vectors = vectors;
    }
}
