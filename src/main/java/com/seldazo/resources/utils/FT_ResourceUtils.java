package com.seldazo.resources.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Developer tools that compare an installation's lib folder with the libraries the running client
 * was started with (its class path).
 */
public class FT_ResourceUtils {

    private static Logger logger = Logger.getLogger(FT_ResourceUtils.class);

    private FT_ResourceUtils() {
    }

    /** The names of the class path's jar files that the lib folder lacks. */
    public static ArrayList<String> scanLibFolderForMissingFiles(String libFolder) {
        ArrayList<String> missing = new ArrayList<String>();
        for (File jar : classPathJars()) {
            if (!new File(libFolder, jar.getName()).exists()) {
                missing.add(jar.getName());
            }
        }
        logger.info("FT_ResourceUtils.scanLibFolderForMissingFiles() - [" + libFolder + "] lacks " + missing);
        return missing;
    }

    /** Copies the class path's jar files that the lib folder lacks into it; returns how many were copied. */
    public static int alignDatabaseWithLibFolder(String libFolder) {
        File folder = new File(libFolder);
        folder.mkdirs();
        int copied = 0;
        for (File jar : classPathJars()) {
            File target = new File(folder, jar.getName());
            if (target.exists()) {
                continue;
            }
            try {
                Files.copy(jar.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                copied++;
            } catch (IOException e) {
                logger.error("FT_ResourceUtils.alignDatabaseWithLibFolder() - could not copy [" + jar + "]: ", e);
            }
        }
        logger.info("FT_ResourceUtils.alignDatabaseWithLibFolder() - copied " + copied + " files to [" + libFolder + "]");
        return copied;
    }

    private static ArrayList<File> classPathJars() {
        ArrayList<File> jars = new ArrayList<File>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isFile() && file.getName().endsWith(".jar")) {
                jars.add(file);
            }
        }
        return jars;
    }
}
