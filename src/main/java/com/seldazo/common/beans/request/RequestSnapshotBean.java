/*
 * Request carrying an FtSnapshotBean plus a separate projectID int; the inherited request type
 * marks it as either a new or a changed snapshot.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.FtSnapshotBean;

/**
 * Upload of a snapshot (6004 new with its image, 6008 changed).
 */
public class RequestSnapshotBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the snapshot bean; nothing here checks that the two agree.
     */
    private int projectID;
    private FtSnapshotBean snapshotBean;

    public int getProjectID() {
        return projectID;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    public FtSnapshotBean getSnapshotBean() {
        return snapshotBean;
    }

    public void setSnapshotBean(FtSnapshotBean snapshotBean) {
        this.snapshotBean = snapshotBean;
    }
}
