/*
 * Holds one revision of a note: the note's id, a position and magnification, a window rectangle
 * (x, y, width, height), and optional text and vector beans. The id, author, order and creation
 * date come from FtSheetItemRevBean. FtNoteBean.setRevision fills idNote, revOrder and a missing
 * creation date when it appends a revision.
 */
package com.seldazo.common.beans.persist;

public class FtNoteRevBean extends FtSheetItemRevBean {

    private static final long serialVersionUID = 1L;

    /**
     * FtNoteBean.setRevision overwrites this with the owning note's id.
     */
    private long idNote;
    private int notePosX;
    private int notePosY;
    /**
     * Float that defaults to 0.0f until set.
     */
    private float noteMagnification;
    /**
     * Window size and place are independent ints with no checks.
     */
    private int noteWindowHeight;
    private int noteWindowWidth;
    private int noteWindowX;
    private int noteWindowY;
    /**
     * Both nested beans stay null until set, and nothing here creates them.
     */
    private FtTextBean textBean;
    private FtVectorsBean vectorsBean;

    public FtNoteRevBean() {
    }

    public long getIdNote() {
        return idNote;
    }

    public void setIdNote(long idNote) {
        this.idNote = idNote;
    }

    public int getNotePosX() {
        return notePosX;
    }

    public void setNotePosX(int notePosX) {
        this.notePosX = notePosX;
    }

    public int getNotePosY() {
        return notePosY;
    }

    public void setNotePosY(int notePosY) {
        this.notePosY = notePosY;
    }

    public float getNoteMagnification() {
        return noteMagnification;
    }

    public void setNoteMagnification(float noteMagnification) {
        this.noteMagnification = noteMagnification;
    }

    public int getNoteWindowHeight() {
        return noteWindowHeight;
    }

    public void setNoteWindowHeight(int noteWindowHeight) {
        this.noteWindowHeight = noteWindowHeight;
    }

    public int getNoteWindowWidth() {
        return noteWindowWidth;
    }

    public void setNoteWindowWidth(int noteWindowWidth) {
        this.noteWindowWidth = noteWindowWidth;
    }

    public int getNoteWindowX() {
        return noteWindowX;
    }

    public void setNoteWindowX(int noteWindowX) {
        this.noteWindowX = noteWindowX;
    }

    public int getNoteWindowY() {
        return noteWindowY;
    }

    public void setNoteWindowY(int noteWindowY) {
        this.noteWindowY = noteWindowY;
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
