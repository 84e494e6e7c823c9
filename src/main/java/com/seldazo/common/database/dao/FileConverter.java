package com.seldazo.common.database.dao;

import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.util.FileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/** Moves a project's drawing files into the file store layout of version 3.2 (type code 100). */
public class FileConverter {

    private static Logger log = Logger.getLogger(FileConverter.class);

    /** moves the drawings' files and thumbnails to the store paths of the drawing ids */
    public static boolean convertProjectFiles(int projId, Session session) {
        return DrawingDAO.convertProjectPaths(projId, session);
    }

    /**
     * Moves the file of each drawing revision of the project to the store path of the revision id
     * and records the new path and file name; false when a file could not be moved.
     */
    public static boolean convertProjectFileRevisions(int projId, Session session) {
        ArrayList<FtDrawingBean> drawings = DrawingDAO.findDrawingsForProject(projId, session, false);
        for (FtDrawingBean drawing : drawings) {
            for (Object o : drawing.getRevList()) {
                FtDrawingRevBean rev = (FtDrawingRevBean) o;
                String path100 = FileStore.filePath(projId, 100, rev.getId());
                if (rev.getFullPath() != null && !rev.getFullPath().equals(path100)) {
                    File source = new File(rev.getFullPath());
                    if (source.exists()) {
                        try {
                            FileStore.moveFile(source, new File(path100));
                        } catch (IOException e) {
                            log.info("FileConverter.convertProjectFileRevisions - could not move [" + source + "]: " + e);
                            return false;
                        }
                    }
                }
                rev.setFullPath(path100);
                rev.setFilename(FileStore.getFileName(path100));
                session.update(rev);
            }
        }
        return true;
    }
}
