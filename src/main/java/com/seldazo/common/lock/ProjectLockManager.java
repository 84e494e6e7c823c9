package com.seldazo.common.lock;

import com.seldazo.common.util.FileStore;

import java.io.File;

import org.apache.log4j.Logger;

/** The lock file that marks a project whose download has not finished. */
public class ProjectLockManager {

    private static final String LOCK_FILE = "download.lock";

    private static Logger log = Logger.getLogger(ProjectLockManager.class);

    /** removes the project's download lock once its download has completed */
    public static void clearProjectLock(int projId) {
        File lock = new File(FileStore.getProjectPath(projId), LOCK_FILE);
        if (lock.exists() && !lock.delete()) {
            log.error("ProjectLockManager.clearProjectLock() - could not delete [" + lock + "]");
        }
    }
}
