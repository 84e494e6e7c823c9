package com.seldazo.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Dates the client keeps: the last synchronisation of each project (in
 * ${application.home}/lastsync.properties), and the usage-event log.
 */
public class DateUtil {

    private static Logger logger = Logger.getLogger(DateUtil.class);

    /* usage events (ribbon choices, FastLink use) go to their own log category */
    private static Logger usageLog = Logger.getLogger("usage");

    private static final String LAST_SYNC_FILE = "lastsync.properties";

    private DateUtil() {
    }

    /** Records a usage event, e.g. 3001/3002 FastLinks off/on, 9000 switch users, 1009 project search. */
    public static void logEvent(int eventCode) {
        usageLog.info("event " + eventCode + " by user [" + System.getProperty("current.user") + "] at " + new Date());
    }

    /** Stores now as the last synchronisation of the project. */
    public static synchronized void setLastSyncDate(int projectId) {
        Properties dates = loadLastSyncDates();
        dates.setProperty(String.valueOf(projectId), String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(lastSyncFile())) {
            dates.store(out, "last synchronisation of each project (ms since 1970)");
        } catch (IOException e) {
            logger.error("DateUtil.setLastSyncDate() - cannot write [" + lastSyncFile() + "]: ", e);
        }
    }

    /** The last synchronisation of the project, or null if it was never synchronised here. */
    public static synchronized Date getLastSyncDate(int projectId) {
        String value = loadLastSyncDates().getProperty(String.valueOf(projectId));
        return value == null ? null : new Date(Long.parseLong(value));
    }

    private static Properties loadLastSyncDates() {
        Properties dates = new Properties();
        File file = lastSyncFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                dates.load(in);
            } catch (IOException e) {
                logger.error("DateUtil.loadLastSyncDates() - cannot read [" + file + "]: ", e);
            }
        }
        return dates;
    }

    private static File lastSyncFile() {
        return new File(System.getProperty("application.home", System.getProperty("user.dir")), LAST_SYNC_FILE);
    }
}
