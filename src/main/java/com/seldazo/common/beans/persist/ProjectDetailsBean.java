/*
 * Serializable bag of display figures for one project: identity text (name, desription, owner,
 * architect), the local and repaired flags, int counters for sheets, notes, markups, snapshots,
 * field requests, revisions, fastlinks and documents, and sync information. Every member is a
 * plain getter or setter with no derived values. The bean stores whatever it is given, and
 * toString returns only the name.
 */
package com.seldazo.common.beans.persist;

import java.io.Serializable;

/**
 * The figures shown for a project in the project list and its details screen; filled by code, not stored.
 */
public class ProjectDetailsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String desription;
    private String owner;
    private String architect;
    /**
     * The flags start false and every counter starts at 0, so a bean that was never filled reads
     * as a non-local project that holds nothing.
     */
    private boolean local;
    private boolean repaired;
    /**
     * countSheetTotal is stored apart from the four countSheet fields below. Nothing here sums
     * them, so they agree only if the code that fills the bean sets them that way.
     */
    private int countSheetTotal;
    private int countSheetDG;
    private int countSheetDD;
    private int countSheetSG;
    private int countSheetSD;
    private int countNotes;
    /**
     * countMarkups sits beside countMarkupsDraw and countMarkupsCloud as an independent value; the
     * bean derives none of them from the others.
     */
    private int countMarkups;
    private int countMarkupsDraw;
    private int countMarkupsCloud;
    private int countSnapshots;
    private int countFRFIs;
    /**
     * Two revision counts are kept, total and distinct; both are plain ints set from outside, and
     * nothing here enforces that distinct is no greater than total.
     */
    private int countRevsTotal;
    private int countRevsDistinct;
    private int countFastlinks;
    private int countDocuments;
    /**
     * The last sync date is held as a String, not as a Date like the stored beans use. It
     * therefore carries whatever text form the filler chose and is never parsed here; it stays
     * null until set.
     */
    private String lastSyncDate;
    /**
     * Total number of syncs as supplied by the filler; 0 until set.
     */
    private int totalSyncCount;

    public ProjectDetailsBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesription() {
        return desription;
    }

    public void setDesription(String desription) {
        this.desription = desription;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getArchitect() {
        return architect;
    }

    public void setArchitect(String architect) {
        this.architect = architect;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isRepaired() {
        return repaired;
    }

    public void setRepaired(boolean repaired) {
        this.repaired = repaired;
    }

    public int getCountSheetTotal() {
        return countSheetTotal;
    }

    public void setCountSheetTotal(int countSheetTotal) {
        this.countSheetTotal = countSheetTotal;
    }

    public int getCountSheetDG() {
        return countSheetDG;
    }

    public void setCountSheetDG(int countSheetDG) {
        this.countSheetDG = countSheetDG;
    }

    public int getCountSheetDD() {
        return countSheetDD;
    }

    public void setCountSheetDD(int countSheetDD) {
        this.countSheetDD = countSheetDD;
    }

    public int getCountSheetSG() {
        return countSheetSG;
    }

    public void setCountSheetSG(int countSheetSG) {
        this.countSheetSG = countSheetSG;
    }

    public int getCountSheetSD() {
        return countSheetSD;
    }

    public void setCountSheetSD(int countSheetSD) {
        this.countSheetSD = countSheetSD;
    }

    public int getCountNotes() {
        return countNotes;
    }

    public void setCountNotes(int countNotes) {
        this.countNotes = countNotes;
    }

    public int getCountMarkups() {
        return countMarkups;
    }

    public void setCountMarkups(int countMarkups) {
        this.countMarkups = countMarkups;
    }

    public int getCountMarkupsDraw() {
        return countMarkupsDraw;
    }

    public void setCountMarkupsDraw(int countMarkupsDraw) {
        this.countMarkupsDraw = countMarkupsDraw;
    }

    public int getCountMarkupsCloud() {
        return countMarkupsCloud;
    }

    public void setCountMarkupsCloud(int countMarkupsCloud) {
        this.countMarkupsCloud = countMarkupsCloud;
    }

    public int getCountSnapshots() {
        return countSnapshots;
    }

    public void setCountSnapshots(int countSnapshots) {
        this.countSnapshots = countSnapshots;
    }

    public int getCountFRFIs() {
        return countFRFIs;
    }

    public void setCountFRFIs(int countFRFIs) {
        this.countFRFIs = countFRFIs;
    }

    public int getCountRevsTotal() {
        return countRevsTotal;
    }

    public void setCountRevsTotal(int countRevsTotal) {
        this.countRevsTotal = countRevsTotal;
    }

    public int getCountRevsDistinct() {
        return countRevsDistinct;
    }

    public void setCountRevsDistinct(int countRevsDistinct) {
        this.countRevsDistinct = countRevsDistinct;
    }

    public int getCountFastlinks() {
        return countFastlinks;
    }

    public void setCountFastlinks(int countFastlinks) {
        this.countFastlinks = countFastlinks;
    }

    public int getCountDocuments() {
        return countDocuments;
    }

    public void setCountDocuments(int countDocuments) {
        this.countDocuments = countDocuments;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public int getTotalSyncCount() {
        return totalSyncCount;
    }

    public void setTotalSyncCount(int totalSyncCount) {
        this.totalSyncCount = totalSyncCount;
    }


    /**
     * Null when no name was set; the counters and flags never appear in the text.
     */
    public String toString() {
        return name;
    }
}
