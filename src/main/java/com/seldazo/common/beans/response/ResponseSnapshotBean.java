/*
 * Carries a list of FtSnapshotBean in a ResponseBean; setSnapshotList stores the caller's
 * reference and getSnapshotList returns it uncopied; unset, the list is null.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtSnapshotBean;
import java.util.ArrayList;

/**
 * Snapshots (6015, 6004, 6008).
 */
public class ResponseSnapshotBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FtSnapshotBean> snapshotList;

    public ArrayList<FtSnapshotBean> getSnapshotList() {
        return snapshotList;
    }

    public void setSnapshotList(ArrayList<FtSnapshotBean> snapshotList) {
        this.snapshotList = snapshotList;
    }
}
