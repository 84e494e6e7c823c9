/*
 * Serializable holder of a single int id with a getter and setter; RequestSummaryBean sends a list
 * of these.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

/**
 * Names one project in a summary request.
 */
public class PublishableSummaryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until set.
     */
    private int id;

    public PublishableSummaryBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
