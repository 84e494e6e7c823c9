package com.seldazo.common.lock;

import com.seldazo.common.util.FileStore;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/** The lock file that marks a project whose download has not finished. */
public class ProjectLockManager {

    private static final String LOCK_FILE = "download.lock";

    private static Logger log = Logger.getLogger(ProjectLockManager.class);

    /** marks the project's download as begun: until the lock is cleared the project is not local */
    public static void setProjectLock(int projId) {
        File lock = new File(FileStore.getProjectPath(projId), LOCK_FILE);
        try {
            lock.createNewFile();
        } catch (IOException e) {
            log.error("ProjectLockManager.setProjectLock() - could not create [" + lock + "]", e);
        }
    }

    /** true while the project's download has not completed */
    public static boolean isProjectLocked(int projId) {
        return new File(FileStore.getProjectPath(projId), LOCK_FILE).exists();
    }

    /** removes the project's download lock once its download has completed */
    public static void clearProjectLock(int projId) {
        File lock = new File(FileStore.getProjectPath(projId), LOCK_FILE);
        if (lock.exists() && !lock.delete()) {
            log.error("ProjectLockManager.clearProjectLock() - could not delete [" + lock + "]");
        }
    }
}
