/*
 * Carries one as-built layer record as a serializable bean of plain fields, each with a getter and
 * a setter and no logic of its own. It records the view position and magnification the layer was
 * saved at, a cloud rectangle with its text, a vector string, and the sheet and project it belongs
 * to. Numeric fields default to 0 and references to null until set, so a fresh bean reads as id 0
 * with no date, title or vectors.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class AsBuiltLayerBean implements Serializable {

    /**
     * Kept at 1 so bytes written by an earlier build still deserialize after compatible field
     * changes; changing it makes those stored bytes unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int user_id;
    private Date date_created;
    private int layer_x;
    private int layer_y;
    /**
     * A float, unlike the int coordinates beside it, and the setter stores it with no range check,
     * so 0 or a negative value passes through.
     */
    private float layer_magnification;
    /**
     * The four cloud fields give a rectangle as a corner x and y plus a width and a height;
     * nothing here keeps the width or height positive.
     */
    private int cloudX;
    private int cloudY;
    private int cloudWidth;
    private int cloudHeight;
    private String cloudText;
    /**
     * Held as an opaque string that this bean never parses or checks.
     */
    private String note_image_vectors;
    private int sheet_id;
    private int proj_id;
    private String layer_title;
    /**
     * visible and restricted are ints rather than booleans, so any number passes through
     * unchanged, and a fresh bean reads 0 for both.
     */
    private int visible;
    private int restricted;

    public AsBuiltLayerBean() {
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

    public int getLayer_x() {
        return layer_x;
    }

    public void setLayer_x(int layer_x) {
        this.layer_x = layer_x;
    }

    public int getLayer_y() {
        return layer_y;
    }

    public void setLayer_y(int layer_y) {
        this.layer_y = layer_y;
    }

    public float getLayer_magnification() {
        return layer_magnification;
    }

    public void setLayer_magnification(float layer_magnification) {
        this.layer_magnification = layer_magnification;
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

    public int getCloudWidth() {
        return cloudWidth;
    }

    public void setCloudWidth(int cloudWidth) {
        this.cloudWidth = cloudWidth;
    }

    public int getCloudHeight() {
        return cloudHeight;
    }

    public void setCloudHeight(int cloudHeight) {
        this.cloudHeight = cloudHeight;
    }

    public String getCloudText() {
        return cloudText;
    }

    public void setCloudText(String cloudText) {
        this.cloudText = cloudText;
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

    public String getLayer_title() {
        return layer_title;
    }

    public void setLayer_title(String layer_title) {
        this.layer_title = layer_title;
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
