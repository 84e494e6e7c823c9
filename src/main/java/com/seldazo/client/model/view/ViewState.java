/*
 * Holds the permission flags that a viewer's ribbon checks. Subclasses such as MarkupToolState
 * write the protected fields, and callers read them only through the getters. Every flag starts
 * out false, so a new ViewState allows nothing.
 */
package com.seldazo.client.model.view;

/**
 * What the ribbon verbs of a viewer may do at the moment.
 */
public class ViewState {

    protected boolean selectionActive;
    protected boolean printAllowed;
    protected boolean saveAllowed;
    protected boolean sendAllowed;
    protected boolean markupAllowed;
    protected boolean notesAllowed;
    protected boolean snapshotAllowed;

    public boolean isSelectionActive() {
        return selectionActive;
    }

    public boolean isPrintAllowed() {
        return printAllowed;
    }

    public boolean isSaveAllowed() {
        return saveAllowed;
    }

    public boolean isSendAllowed() {
        return sendAllowed;
    }

    public boolean isMarkupAllowed() {
        return markupAllowed;
    }

    public boolean isNotesAllowed() {
        return notesAllowed;
    }

    public boolean isSnapshotAllowed() {
        return snapshotAllowed;
    }
}
