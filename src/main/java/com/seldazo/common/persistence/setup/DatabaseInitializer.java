package com.seldazo.common.persistence.setup;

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
        Properties local = UpdaterSettings.loadLocalProperties();
        local.setProperty(UpdaterSettings.INIT_DATE_KEY, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        UpdaterSettings.storeLocalProperties(local);
        logger.info("DatabaseInitializer.finishInitialization() - database initialised, init date recorded");
    }
}
