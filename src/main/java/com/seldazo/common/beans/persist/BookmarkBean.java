/*
 * Carries one bookmark as a serializable bean of plain fields, each with a getter and a setter and
 * no logic. It records the view position and magnification to return to, a note rectangle with a
 * vector string, a title, and the sheet and project it belongs to. Numeric fields default to 0 and
 * references to null until set, so a fresh bean reads as id 0 with no date, title or vectors.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class BookmarkBean implements Serializable {

    /**
     * Kept at 1 so bytes written by an earlier build still deserialize after compatible field
     * changes; changing it makes those stored bytes unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int user_id;
    private Date date_created;
    private int bookmark_x;
    private int bookmark_y;
    /**
     * A float, unlike the int bookmark coordinates, and the setter stores it with no range check.
     */
    private float bookmark_magnification;
    /**
     * The four note fields give a rectangle as a corner x and y plus a width and a height; nothing
     * here keeps the width or height positive or inside the sheet.
     */
    private int note_x;
    private int note_y;
    private int note_width;
    private int note_height;
    /**
     * Held as an opaque string that this bean never parses or checks.
     */
    private String note_image_vectors;
    private int sheet_id;
    private int proj_id;
    private String bookmark_title;
    /**
     * visible and restricted are ints rather than booleans, so any number passes through
     * unchanged, and both read 0 until set.
     */
    private int visible;
    private int restricted;

    public BookmarkBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public int getBookmark_x() {
        return bookmark_x;
    }

    public void setBookmark_x(int bookmark_x) {
        this.bookmark_x = bookmark_x;
    }

    public int getBookmark_y() {
        return bookmark_y;
    }

    public void setBookmark_y(int bookmark_y) {
        this.bookmark_y = bookmark_y;
    }

    public float getBookmark_magnification() {
        return bookmark_magnification;
    }

    public void setBookmark_magnification(float bookmark_magnification) {
        this.bookmark_magnification = bookmark_magnification;
    }

    public int getNote_x() {
        return note_x;
    }

    public void setNote_x(int note_x) {
        this.note_x = note_x;
    }

    public int getNote_y() {
        return note_y;
    }

    public void setNote_y(int note_y) {
        this.note_y = note_y;
    }

    public int getNote_width() {
        return note_width;
    }

    public void setNote_width(int note_width) {
        this.note_width = note_width;
    }

    public int getNote_height() {
        return note_height;
    }

    public void setNote_height(int note_height) {
        this.note_height = note_height;
    }

    public String getNote_image_vectors() {
        return note_image_vectors;
    }

    public void setNote_image_vectors(String note_image_vectors) {
        this.note_image_vectors = note_image_vectors;
    }

    public int getSheet_id() {
        return sheet_id;
    }

    public void setSheet_id(int sheet_id) {
        this.sheet_id = sheet_id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public String getBookmark_title() {
        return bookmark_title;
    }

    public void setBookmark_title(String bookmark_title) {
        this.bookmark_title = bookmark_title;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }
}
