package com.seldazo.client.ui.widgets.notes;

import com.seldazo.common.beans.persist.FtNoteBean;

/**
 * Creates note frames and remembers the one last opened, for the note tools.
 */
public class NoteFrameFactory {

    private static NoteFrame openFrame;

    public static NoteFrame create(FtNoteBean note, boolean editable) {
        openFrame = new NoteFrame(note, editable);
        return openFrame;
    }

    /** The note frame still on a sheet view, or null. */
    public static NoteFrame getOpenFrame() {
        // a frame just made may not be on its sheet yet: it is not forgotten for that
        return openFrame != null && openFrame.getParent() != null ? openFrame : null;
    }
}
