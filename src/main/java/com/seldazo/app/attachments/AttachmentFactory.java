package com.seldazo.app.attachments;

import java.io.File;
import java.util.Date;

import com.seldazo.common.SessionManager;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.drawing.DrawingDAO;

/**
 * Turns a snapshot, note or markup chosen for a field request into the attachment that goes with the
 * request's comment. A snapshot (or external file) sends its image file; a note or a markup sends the
 * sheet it lies on. Origin types: 0 snapshot, 1 note, 2 markup (3, external file, is set by the chooser).
 * An item whose file is not on this machine cannot be attached: {@link SessionManager} names it.
 */
public class AttachmentFactory {

    public static final int ORIGIN_SNAPSHOT = 0;
    public static final int ORIGIN_NOTE = 1;
    public static final int ORIGIN_MARKUP = 2;

    public static AttachmentBean fromSnapshot(FtSnapshotBean snapshot, int index) throws SessionManager {
        String title = titleOf(snapshot.getTitle(), index);
        return build(ORIGIN_SNAPSHOT, (int) snapshot.getIdSheet(), (int) snapshot.getIdProj(), title,
                localFile(snapshot.getImagePath(), "Snapshot: " + title));
    }

    public static AttachmentBean fromNote(FtNoteBean note, int index) throws SessionManager {
        String title = titleOf(note.getTitle(), index);
        return build(ORIGIN_NOTE, (int) note.getIdSheet(), (int) note.getIdProj(), title,
                sheetFile((int) note.getIdSheet(), "Note: " + title));
    }

    public static AttachmentBean fromMarkup(FtMarkupBean markup, int index) throws SessionManager {
        String title = titleOf(markup.getTitle(), index);
        return build(ORIGIN_MARKUP, (int) markup.getIdSheet(), (int) markup.getIdProj(), title,
                sheetFile((int) markup.getIdSheet(), "Markup: " + title));
    }

    private static AttachmentBean build(int originType, int sheetId, int projectId, String title, String path) {
        AttachmentBean attachment = new AttachmentBean();
        attachment.setOriginType(originType);
        attachment.setSheet_id(sheetId);
        attachment.setProj_id(projectId);
        attachment.setSnapshot_title(title);
        attachment.setSnapshot_path(path);
        attachment.setDate_created(new Date());
        return attachment;
    }

    /** An untitled item is named by its place in the selection. */
    private static String titleOf(String title, int index) {
        return title != null && title.trim().length() > 0 ? title : "Attachment " + (index + 1);
    }

    private static String sheetFile(int sheetId, String item) throws SessionManager {
        FtDrawingBean sheet = DrawingDAO.findDrawingById(sheetId);
        if (sheet == null) {
            throw new SessionManager(item + " (its sheet is not on this machine)");
        }
        // the sheet's image is the file of its current revision
        FtDrawingRevBean current = sheet.getCurrentRevision();
        return localFile(current != null ? current.getFullPath() : sheet.getFullPath(), item);
    }

    private static String localFile(String path, String item) throws SessionManager {
        if (path == null || !new File(path).isFile()) {
            throw new SessionManager(item);
        }
        return path;
    }
}
