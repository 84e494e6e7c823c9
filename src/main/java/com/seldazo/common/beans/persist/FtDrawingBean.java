/*
 * Describes one drawing sheet: its project, set, floor and trade ids, name, number and
 * description, three grid coordinates, file location, and an ordered list of revisions. Several
 * methods expose the same fields under a second name (getSet_id, getNumber, getName,
 * getRevisionList and the snake-case date pair), so either spelling reads and writes one value.
 * The list order carries meaning, because getCurrentRevision takes the last entry as the newest.
 * The thumbnail path is derived from the sheet's image path by swapping the extension.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FtDrawingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int idProj;
    private int idSet;
    private int idFloor;
    private int idTrade;
    private String drawingName;
    private String drawingNumber;
    private String drawingDesc;
    /**
     * Three independent ints with no bounds checks; toString prints them joined as x:y:z.
     */
    private int grid_x;
    private int grid_y;
    private int grid_z;
    private Date dateCreated;
    private Date dateLastModified;
    private int inSync;
    private String fullPath;
    private String filename;
    /**
     * Starts as an empty list, not null. getRevList and getRevisionList return this live list, so
     * callers that add to it change the bean, and setRevList may replace it with null.
     */
    private List<FtDrawingRevBean> revList = new ArrayList<FtDrawingRevBean>();

    public FtDrawingBean() {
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

    public int getIdSet() {
        return idSet;
    }

    public void setIdSet(int idSet) {
        this.idSet = idSet;
    }

    public int getIdFloor() {
        return idFloor;
    }

    public void setIdFloor(int idFloor) {
        this.idFloor = idFloor;
    }

    public int getIdTrade() {
        return idTrade;
    }

    public void setIdTrade(int idTrade) {
        this.idTrade = idTrade;
    }

    public String getDrawingName() {
        return drawingName;
    }

    public void setDrawingName(String drawingName) {
        this.drawingName = drawingName;
    }

    public String getDrawingNumber() {
        return drawingNumber;
    }

    public void setDrawingNumber(String drawingNumber) {
        this.drawingNumber = drawingNumber;
    }

    public String getDrawingDesc() {
        return drawingDesc;
    }

    public void setDrawingDesc(String drawingDesc) {
        this.drawingDesc = drawingDesc;
    }

    public int getGrid_x() {
        return grid_x;
    }

    public void setGrid_x(int grid_x) {
        this.grid_x = grid_x;
    }

    public int getGrid_y() {
        return grid_y;
    }

    public void setGrid_y(int grid_y) {
        this.grid_y = grid_y;
    }

    public int getGrid_z() {
        return grid_z;
    }

    public void setGrid_z(int grid_z) {
        this.grid_z = grid_z;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateLastModified() {
        return dateLastModified;
    }

    public void setDateLastModified(Date dateLastModified) {
        this.dateLastModified = dateLastModified;
    }

    public int getInSync() {
        return inSync;
    }

    public void setInSync(int inSync) {
        this.inSync = inSync;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List<FtDrawingRevBean> getRevList() {
        return revList;
    }

    public void setRevList(List<FtDrawingRevBean> revList) {
        this.revList = revList;
    }


    /** Same as getIdSet(). */
    public int getSet_id() {
        return idSet;
    }

    /** Same as getDrawingNumber(). */
    public String getNumber() {
        return drawingNumber;
    }

    /** Same as getDrawingName(). */
    public String getName() {
        return drawingName;
    }

    /** The newest revision (the last of the list), or null. */
    public FtDrawingRevBean getCurrentRevision() {
        // Covers both a list that setRevList replaced with null and an empty one, so callers get
        // null instead of an exception.
        if (revList == null || revList.isEmpty()) {
            return null;
        }
        // Uses list position, not any revOrder value inside the revision, so the newest revision
        // must be appended last.
        return revList.get(revList.size() - 1);
    }

    /** Same as getRevList(). */
    public List<FtDrawingRevBean> getRevisionList() {
        return revList;
    }

    /**
     * Reads and writes the same dateLastModified field as getDateLastModified and
     * setDateLastModified.
     */
    public Date getDate_last_modified() {
        return dateLastModified;
    }

    public void setDate_last_modified(Date date) {
        this.dateLastModified = date;
    }

    /** The thumbnail file of this drawing's own image. */
    public String buildThumbnailPath() {
        // Returns null when fullPath has not been set.
        return buildThumbnailPath(fullPath);
    }

    /** The thumbnail file beside the given sheet image: the image name with "_thumb.jpg" for its extension. */
    public String buildThumbnailPath(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        // Finds the last dot and the last separator, with either slash counted, so that a dot in a
        // folder name is not taken as the extension.
        int dot = imagePath.lastIndexOf('.');
        int sep = Math.max(imagePath.lastIndexOf('/'), imagePath.lastIndexOf('\\'));
        // The extension is cut only when the dot comes after the last separator. For
        // "C:\plans\A-101.png" the result is "C:\plans\A-101_thumb.jpg". For "/data/v1.2/sheet"
        // the dot (index 8) is before the slash (index 10), so the result is
        // "/data/v1.2/sheet_thumb.jpg". For "a.tar.gz" only ".gz" is cut.
        String base = (dot > sep) ? imagePath.substring(0, dot) : imagePath;
        // A bare ".hidden" has its dot at 0, which is after -1, so the base is empty and the
        // result is just "_thumb.jpg".
        return base + "_thumb.jpg";
    }

    public String toString() {
        // Reports a revision count of 0 when the list is null, as well as when it is empty.
        return "FtDrawingBean[id=" + id + ", project=" + idProj + ", set=" + idSet + ", number=" + drawingNumber
                + ", grid=" + grid_x + ":" + grid_y + ":" + grid_z + ", revisions=" + (revList == null ? 0 : revList.size()) + "]";
    }
}
