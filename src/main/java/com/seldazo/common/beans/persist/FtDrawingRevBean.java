/*
 * Holds one revision of a drawing: ids of its project and sheet, the file name and full path, a
 * modification date, a textual revision number and description, an integer order, a sync flag and
 * a pair of integer coordinates. All access goes through plain getters and setters.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class FtDrawingRevBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int idProj;
    private int idSheet;
    private int revHistory;
    private String filename;
    private String fullPath;
    /**
     * Stored by reference, so changing the Date afterwards changes this bean.
     */
    private Date dateLastModified;
    /**
     * Kept as text, separate from the numeric revOrder, so the label and the ordering can differ.
     */
    private String revNumber;
    private String revDesc;
    /**
     * FtDrawingBean.getCurrentRevision reads list position, not this value. Whoever fills the list
     * must keep the two in step, or the "current" revision may not have the highest order.
     */
    private int revOrder;
    /**
     * Int flag defaulting to 0 with no range check.
     */
    private int inSync;
    /**
     * Two plain ints with no bounds checks; both are 0 until set.
     */
    private int deadCenterX;
    private int deadCenterY;

    public FtDrawingRevBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdProj() {
        return idProj;
    }

    public void setIdProj(int idProj) {
        this.idProj = idProj;
    }

    public int getIdSheet() {
        return idSheet;
    }

    public void setIdSheet(int idSheet) {
        this.idSheet = idSheet;
    }

    public int getRevHistory() {
        return revHistory;
    }

    public void setRevHistory(int revHistory) {
        this.revHistory = revHistory;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public Date getDateLastModified() {
        return dateLastModified;
    }

    public void setDateLastModified(Date dateLastModified) {
        this.dateLastModified = dateLastModified;
    }

    public String getRevNumber() {
        return revNumber;
    }

    public void setRevNumber(String revNumber) {
        this.revNumber = revNumber;
    }

    public String getRevDesc() {
        return revDesc;
    }

    public void setRevDesc(String revDesc) {
        this.revDesc = revDesc;
    }

    public int getRevOrder() {
        return revOrder;
    }

    public void setRevOrder(int revOrder) {
        this.revOrder = revOrder;
    }

    public int getInSync() {
        return inSync;
    }

    public void setInSync(int inSync) {
        this.inSync = inSync;
    }

    public int getDeadCenterX() {
        return deadCenterX;
    }

    public void setDeadCenterX(int deadCenterX) {
        this.deadCenterX = deadCenterX;
    }

    public int getDeadCenterY() {
        return deadCenterY;
    }

    public void setDeadCenterY(int deadCenterY) {
        this.deadCenterY = deadCenterY;
    }
}
