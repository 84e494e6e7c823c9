package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class FtNoteRevBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idNote;
    private long idAuthor;
    private int revOrder;
    private Date dateCreated;
    private int notePosX;
    private int notePosY;
    private float noteMagnification;
    private int noteWindowHeight;
    private int noteWindowWidth;
    private int noteWindowX;
    private int noteWindowY;
    private FtTextBean textBean;
    private FtVectorsBean vectorsBean;

    public FtNoteRevBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdNote() {
        return idNote;
    }

    public void setIdNote(long idNote) {
        this.idNote = idNote;
    }

    public long getIdAuthor() {
        return idAuthor;
    }

    public void setIdAuthor(long idAuthor) {
        this.idAuthor = idAuthor;
    }

    public int getRevOrder() {
        return revOrder;
    }

    public void setRevOrder(int revOrder) {
        this.revOrder = revOrder;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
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
