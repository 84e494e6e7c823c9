/*
 * Holds one revision of a markup: the markup's own id link, a position and magnification, a cloud
 * rectangle (x, y, width, height), and optional text and vector beans. The id, author, order and
 * creation date come from FtSheetItemRevBean. Every value passes through plain getters and setters
 * without checks.
 */
package com.seldazo.common.beans.persist;

public class FtMarkupRevBean extends FtSheetItemRevBean {

    private static final long serialVersionUID = 1L;

    /**
     * Long id of the markup this revision belongs to; nothing here fills it in automatically.
     */
    private long idMarkup;
    private int markupPosX;
    private int markupPosY;
    /**
     * Float that defaults to 0.0f until set.
     */
    private float markupMagnification;
    /**
     * The four cloud values are independent ints with no check that width or height is positive.
     */
    private int cloudHeight;
    private int cloudWidth;
    private int cloudX;
    private int cloudY;
    /**
     * Both nested beans stay null until set, and nothing in this class creates them. Callers must
     * check for null before reading text or vectors.
     */
    private FtTextBean textBean;
    private FtVectorsBean vectorsBean;

    public FtMarkupRevBean() {
    }

    public long getIdMarkup() {
        return idMarkup;
    }

    public void setIdMarkup(long idMarkup) {
        this.idMarkup = idMarkup;
    }

    public int getMarkupPosX() {
        return markupPosX;
    }

    public void setMarkupPosX(int markupPosX) {
        this.markupPosX = markupPosX;
    }

    public int getMarkupPosY() {
        return markupPosY;
    }

    public void setMarkupPosY(int markupPosY) {
        this.markupPosY = markupPosY;
    }

    public float getMarkupMagnification() {
        return markupMagnification;
    }

    public void setMarkupMagnification(float markupMagnification) {
        this.markupMagnification = markupMagnification;
    }

    public int getCloudHeight() {
        return cloudHeight;
    }

    public void setCloudHeight(int cloudHeight) {
        this.cloudHeight = cloudHeight;
    }

    public int getCloudWidth() {
        return cloudWidth;
    }

    public void setCloudWidth(int cloudWidth) {
        this.cloudWidth = cloudWidth;
    }

    public int getCloudX() {
        return cloudX;
    }

    public void setCloudX(int cloudX) {
        this.cloudX = cloudX;
    }

    public int getCloudY() {
        return cloudY;
    }

    public void setCloudY(int cloudY) {
        this.cloudY = cloudY;
    }

    public FtTextBean getTextBean() {
        return textBean;
    }

    /**
     * Stores the given bean itself, so later edits to it show through this revision.
     */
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
