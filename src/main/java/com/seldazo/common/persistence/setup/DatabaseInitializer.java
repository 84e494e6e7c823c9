package com.seldazo.common.persistence.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.seldazo.ui.settings.UpdaterSettings;

/**
 * Completes the first run of a new local database: once the global tables (users, projects,
 * editions, features) are filled, the date is recorded as the installation's init date in
 * ${application.home}/local.properties.
 */
public class DatabaseInitializer {

    private static Logger logger = Logger.getLogger(DatabaseInitializer.class);

    private DatabaseInitializer() {
    }

    public static void finishInitialization() {
        File file = new File(System.getProperty(UpdaterSettings.APPLICATION_HOME_KEY), UpdaterSettings.LOCAL_PROPERTIES_FILE);
        Properties local = new Properties();
        try {
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    local.load(in);
                }
            }
            local.setProperty(UpdaterSettings.INIT_DATE_KEY, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            try (OutputStream out = new FileOutputStream(file)) {
                local.store(out, "local installation settings");
            }
            logger.info("DatabaseInitializer.finishInitialization() - database initialised, recorded in [" + file + "]");
        } catch (IOException e) {
            logger.error("DatabaseInitializer.finishInitialization() - cannot record the init date in [" + file + "]: ", e);
        }
    }
}
