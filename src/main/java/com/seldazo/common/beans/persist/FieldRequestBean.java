/*
 * Holds one field request of a project: type, status, priority, number, subject, sync and read
 * flags, two dates, an ordered list of comments and a set of contacts. getStringStatus turns a
 * status code into inbox text. toString gives a one-line summary for logs.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int proj_id;
    private int type;
    private int status;
    private int priority;
    /**
     * readLocally and insync are ints rather than booleans, so any number passes through
     * unchanged, and both read 0 until set.
     */
    private int readLocally;
    /**
     * A String, so a request number keeps its written form, leading zeros or letters included.
     */
    private String number;
    private String subject;
    private int insync;
    private Date date_created;
    private Date date_last_modified;
    /**
     * An ArrayList keeps comments in the order they were added; the commentOrder values inside the
     * comments are separate, and nothing here sorts by them.
     */
    private List<FieldRequestCommentBean> commentList = new ArrayList<FieldRequestCommentBean>();
    /**
     * A HashSet has no defined iteration order, and it treats two contacts as one element
     * according to the contact bean's equals and hashCode.
     */
    private Set<FieldRequestContactBean> contactList = new HashSet<FieldRequestContactBean>();

    public FieldRequestBean() {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getReadLocally() {
        return readLocally;
    }

    public void setReadLocally(int readLocally) {
        this.readLocally = readLocally;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getInsync() {
        return insync;
    }

    public void setInsync(int insync) {
        this.insync = insync;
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

    /**
     * Returns the held list itself, so adding a comment through it changes this bean.
     */
    public List<FieldRequestCommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<FieldRequestCommentBean> commentList) {
        this.commentList = commentList;
    }

    /**
     * Returns the held set itself; a set passed to setContactList is kept by reference, not
     * copied.
     */
    public Set<FieldRequestContactBean> getContactList() {
        return contactList;
    }

    public void setContactList(Set<FieldRequestContactBean> contactList) {
        this.contactList = contactList;
    }


    /**
     * These four codes are the only ones getStringStatus names. Because they are private, other
     * classes see only the numbers.
     */
    private static final int STATUS_UNSENT = 0;
    private static final int STATUS_OPEN = 1;
    private static final int STATUS_ANSWERED = 2;
    private static final int STATUS_CLOSED = 3;

    /** The text shown in the inbox for a status code. */
    public String getStringStatus(int status) {
        // Switches on its argument, not on this bean's status field, so labelling this bean means
        // passing getStatus(). For example, 2 gives Answered, and 5 or -1 gives Unknown.
        switch (status) {
            case STATUS_UNSENT:
                return "Unsent";
            case STATUS_OPEN:
                return "Open";
            case STATUS_ANSWERED:
                return "Answered";
            case STATUS_CLOSED:
                return "Closed";
            default:
                // Any code outside 0 to 3 lands here instead of throwing an exception.
                return "Unknown";
        }
    }

    /**
     * Leaves out the priority, the dates, the flags and both collections; a field never set
     * appears as null, or as 0 for a number.
     */
    public String toString() {
        return "FieldRequestBean[id=" + id + ", project=" + proj_id + ", type=" + type + ", number=" + number
                + ", status=" + status + ", subject=" + subject + "]";
    }
}
