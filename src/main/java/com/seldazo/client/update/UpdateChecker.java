package com.seldazo.client.update;

import java.io.File;

import org.apache.log4j.Logger;

import com.seldazo.ui.settings.UpdaterSettings;

/**
 * A software update is pending while the update jar waits in the update folder
 * (${application.home}/system/update/seldazo-update.jar); the updater renames what it has applied with the DEL_
 * prefix.
 */
public class UpdateChecker {

    private static Logger log = Logger.getLogger(UpdateChecker.class);

    private UpdateChecker() {
    }

    public static File getUpdateFolder() {
        return new File(System.getProperty("application.home") + File.separator + UpdaterSettings.SYSTEM_DIR_NAME
                + File.separator + "update");
    }

    public static File getUpdateJar() {
        return new File(getUpdateFolder(), UpdaterSettings.SELDAZO_UPDATE_JAR_NAME);
    }

    public static boolean hasPendingUpdate() {
        return getUpdateJar().isFile();
    }

    /** Removes what an applied update left behind (the files marked with the DEL_ prefix). */
    public static void clearPendingUpdate() {
        File[] files = getUpdateFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(UpdaterSettings.DEL_PREFIX) && !f.delete()) {
                log.warn("UpdateChecker.clearPendingUpdate() - could not delete " + f);
            }
        }
    }
}
