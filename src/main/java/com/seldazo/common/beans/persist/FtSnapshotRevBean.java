/*
 * Holds one revision of a snapshot: the snapshot's id plus optional text and vector beans, on top
 * of the shared revision fields from FtSheetItemRevBean.
 */
package com.seldazo.common.beans.persist;

public class FtSnapshotRevBean extends FtSheetItemRevBean {

    private static final long serialVersionUID = 1L;

    private long idSnapshot;
    /**
     * Both beans may be null; FtSnapshotBean.setSnapshotVectorsAndText creates them when empty.
     */
    private FtTextBean textBean;
    private FtVectorsBean vectorsBean;

    public FtSnapshotRevBean() {
    }

    public long getIdSnapshot() {
        return idSnapshot;
    }

    public void setIdSnapshot(long idSnapshot) {
        this.idSnapshot = idSnapshot;
    }

    public FtTextBean getTextBean() {
        return textBean;
    }

    public void setTextBean(FtTextBean textBean) {
        this.textBean = textBean;
    }

    public FtVectorsBean getVectorsBean() {
        return vectorsBean;
    }

    public void setVectorsBean(FtVectorsBean vectorsBean) {
        this.vectorsBean = vectorsBean;
    }
}
