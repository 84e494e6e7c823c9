/*
 * Turns seven switches into the permission flags that ViewState exposes. Each setter stores its
 * switch and then calls update, which recomputes every derived flag from all seven switches.
 * Because of this, the flags come out the same whatever order the setters are called in.
 */
package com.seldazo.client.model.toolbar;

import com.seldazo.client.model.view.ViewState;

/**
 * Ribbon state while a markup is viewed: which tools are on, whether the markup
 * may be edited, and what that allows.
 */
public class MarkupToolState extends ViewState {

    private boolean hasMarkups;
    private boolean enabled;
    private boolean editable;
    private boolean cloudEnabled;
    private boolean lineEnabled;
    private boolean noteEnabled;
    private boolean snapshotEnabled;

    public void setHasMarkups(boolean hasMarkups) {
        this.hasMarkups = hasMarkups;
        update();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        update();
    }

    public void setCloudEnabled(boolean cloudEnabled) {
        this.cloudEnabled = cloudEnabled;
        update();
    }

    public void setLineEnabled(boolean lineEnabled) {
        this.lineEnabled = lineEnabled;
        update();
    }

    /** A revision tool in use counts as an active selection. */
    public void setRevisionEnabled(boolean revisionEnabled) {
        // selectionActive is not derived in update, so this setter writes it directly without
        // recomputing the other flags.
        this.selectionActive = revisionEnabled;
    }

    public void setNoteEnabled(boolean noteEnabled) {
        this.noteEnabled = noteEnabled;
        update();
    }

    public void setSnapshotEnabled(boolean snapshotEnabled) {
        this.snapshotEnabled = snapshotEnabled;
        update();
    }

    /**
     * Every flag needs enabled to be true. For example, with enabled and editable true but both
     * cloud and line false, saving is allowed while markup is not; printing and sending also
     * require that markups exist.
     */
    private void update() {
        printAllowed = enabled && hasMarkups;
        sendAllowed = enabled && hasMarkups;
        saveAllowed = enabled && editable;
        markupAllowed = enabled && editable && (cloudEnabled || lineEnabled);
        notesAllowed = enabled && noteEnabled;
        snapshotAllowed = enabled && snapshotEnabled;
    }
}
