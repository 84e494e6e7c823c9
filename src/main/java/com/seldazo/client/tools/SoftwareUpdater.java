/*
 * Before starting anything, checks that an update is pending and that the update utility exists.
 * If either is missing, an error dialog names the cause and the program keeps running. Otherwise,
 * the utility is launched with the same Java runtime and the program shuts down. Shutdown happens
 * only after the launch succeeded; a launch failure is logged and shown instead.
 */
package com.seldazo.client.tools;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.update.UpdateChecker;
import com.seldazo.ui.settings.UpdaterSettings;

/**
 * Installs a pending software update: the update utility (${application.home}/lib/updateUtil.jar) is started with
 * the update jar and the application folder, and the program ends so that its files can be replaced.
 */
public class SoftwareUpdater {

    private static Logger log = Logger.getLogger(SoftwareUpdater.class);

    private SoftwareUpdater() {
    }

    public static boolean isUpdateAvailable() {
        return UpdateChecker.hasPendingUpdate();
    }

    public static void updateNow() {
        String home = System.getProperty("application.home");
        File util = new File(home + File.separator + UpdaterSettings.LIB_DIR_NAME, UpdaterSettings.UPDATE_UTIL_JAR_NAME);
        // When the utility file exists but no update is waiting, the message says no update is
        // waiting; when the utility is missing, the message gives its path.
        if (!isUpdateAvailable() || !util.isFile()) {
            JOptionPane.showMessageDialog(FastCatController.getMainFrame(), "The update cannot be installed: "
                    + (util.isFile() ? "no update is waiting." : util + " is missing."), "Software Update",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Building the path from java.home runs the utility on the same Java installation as this
        // program, rather than on whatever java is found on the PATH.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        try {
            // inheritIO sends the utility's output to this process's console; the arguments are
            // the update jar, then the application folder.
            new ProcessBuilder(java, "-jar", util.getAbsolutePath(), UpdateChecker.getUpdateJar().getAbsolutePath(),
                    home).inheritIO().start();
        } catch (IOException e) {
            log.error("SoftwareUpdater.updateNow() - the update utility could not be started", e);
            JOptionPane.showMessageDialog(FastCatController.getMainFrame(),
                    "The update utility could not be started: " + e.getMessage(), "Software Update",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        FastCatApplication.shutdown();
    }
}
