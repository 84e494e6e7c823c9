/*
 * Holds one revision of a fast link: where the pin sits on its source sheet (origin point, view
 * offsets and magnification) and where it leads (target point, magnification, type code and target
 * id). The id, author, order and creation date come from FtSheetItemRevBean. The PIN_* values are
 * the colour indexes that FtFastLinkBean.getMarker chooses between when it decodes linkTo_type.
 * Nothing here checks that a stored type follows the encoding.
 */
package com.seldazo.common.beans.persist;

/**
 * A revision of a fast link. PIN_* are the pin colours the user picks; the link type is five times the colour (purple: 80) plus the target kind (0 sheet, 1 document, 2 snapshot, 3 note, 4 markup); 200 is a snapshot pin, 1000 a web address held in the title.
 */
public class FtFastLinkRevBean extends FtSheetItemRevBean {

    private static final long serialVersionUID = 1L;

    /**
     * A long id, unlike the int ids of the drawing beans.
     */
    private long idFastLink;
    private int origin_view_x;
    private int origin_view_y;
    private int origin_x;
    private int origin_y;
    /**
     * The float magnifications default to 0.0f until set.
     */
    private float origin_magnification;
    private int linkTo_x;
    private int linkTo_y;
    /**
     * Following the class comment, red (2) pointing to a note (3) is stored as 2*5+3 = 13.
     * FtFastLinkBean.getMarker decodes it with 13/5 = 2, which is PIN_RED.
     */
    private int linkTo_type;
    private float linkTo_magnification;
    /**
     * Held as a long and not checked against linkTo_type here.
     */
    private long linkTo_id;

    public FtFastLinkRevBean() {
    }

    public long getIdFastLink() {
        return idFastLink;
    }

    public void setIdFastLink(long idFastLink) {
        this.idFastLink = idFastLink;
    }

    public int getOrigin_view_x() {
        return origin_view_x;
    }

    public void setOrigin_view_x(int origin_view_x) {
        this.origin_view_x = origin_view_x;
    }

    public int getOrigin_view_y() {
        return origin_view_y;
    }

    public void setOrigin_view_y(int origin_view_y) {
        this.origin_view_y = origin_view_y;
    }

    public int getOrigin_x() {
        return origin_x;
    }

    public void setOrigin_x(int origin_x) {
        this.origin_x = origin_x;
    }

    public int getOrigin_y() {
        return origin_y;
    }

    public void setOrigin_y(int origin_y) {
        this.origin_y = origin_y;
    }

    public float getOrigin_magnification() {
        return origin_magnification;
    }

    public void setOrigin_magnification(float origin_magnification) {
        this.origin_magnification = origin_magnification;
    }

    public int getLinkTo_x() {
        return linkTo_x;
    }

    public void setLinkTo_x(int linkTo_x) {
        this.linkTo_x = linkTo_x;
    }

    public int getLinkTo_y() {
        return linkTo_y;
    }

    public void setLinkTo_y(int linkTo_y) {
        this.linkTo_y = linkTo_y;
    }

    public int getLinkTo_type() {
        return linkTo_type;
    }

    public void setLinkTo_type(int linkTo_type) {
        this.linkTo_type = linkTo_type;
    }

    public float getLinkTo_magnification() {
        return linkTo_magnification;
    }

    public void setLinkTo_magnification(float linkTo_magnification) {
        this.linkTo_magnification = linkTo_magnification;
    }

    public long getLinkTo_id() {
        return linkTo_id;
    }

    public void setLinkTo_id(long linkTo_id) {
        this.linkTo_id = linkTo_id;
    }


    /**
     * These are indexes 0 to 16 in sequence. PIN_GREEN is also the fallback in
     * FtFastLinkBean.getMarker for types 75 to 79 and for any type of 85 or more other than 200,
     * including 1000.
     */
    public static final int PIN_GREEN = 0;
    public static final int PIN_BLUE = 1;
    public static final int PIN_RED = 2;
    public static final int PIN_ROSE = 3;
    public static final int PIN_YELLOW = 4;
    public static final int PIN_BROWN = 5;
    public static final int PIN_D_GREEN = 6;
    public static final int PIN_D_GRAY = 7;
    public static final int PIN_D_RED = 8;
    public static final int PIN_L_BLUE = 9;
    public static final int PIN_L_PURPLE = 10;
    public static final int PIN_OLIVE = 11;
    public static final int PIN_ORANGE = 12;
    public static final int PIN_PINK = 13;
    public static final int PIN_P_BLUE = 14;
    /**
     * FtFastLinkBean.getMarker maps types 80 to 84 straight to this index instead of dividing by
     * five.
     */
    public static final int PIN_PURPLE = 15;
    /**
     * FtFastLinkBean.getMarker uses this index only for link type 200.
     */
    public static final int PIN_SNAPSHOT = 16;
}
