/*
 * Describes one stored revision of a document, tied to it by documentId. It holds a revision
 * label, a file name and a full path, and prints as a short "Rev" label.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.Date;

public class DocumentRevisionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    private int documentId;
    /**
     * A String, so labels such as A or 03 are kept exactly as written, leading zeros included.
     */
    private String revNumber;
    private String filename;
    /**
     * Stored separately from filename; nothing here checks that the path ends in that file name.
     */
    private String fullpath;
    private Date date_created;
    private Date date_last_modified;

    public DocumentRevisionBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public String getRevNumber() {
        return revNumber;
    }

    public void setRevNumber(String revNumber) {
        this.revNumber = revNumber;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }

    @Override
    public String toString() {
        // For example, revNumber B and filename plan.pdf give "Rev B - plan.pdf"; a field never
        // set appears as null in the text.
        return "Rev " + revNumber + " - " + filename;
    }
}
