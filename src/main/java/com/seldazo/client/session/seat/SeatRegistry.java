/*
 * Writes a seat's serial number, its status and the current time in milliseconds to
 * seat.properties in the application.home folder, replacing any earlier file. A null seat writes
 * nothing. A write failure is logged but not rethrown, so callers cannot tell whether the file was
 * written.
 */
package com.seldazo.client.session.seat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.seldazo.common.beans.persist.FtClientSeatBean;

/**
 * Keeps the client seat as of the last complete sync in <code>${application.home}/seat.properties</code>.
 */
public class SeatRegistry {

    private static final Logger log = Logger.getLogger(SeatRegistry.class);

    private SeatRegistry() {
    }

    public static void register(FtClientSeatBean seat) {
        if (seat == null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("seat.serial", String.valueOf(seat.getSerialNumber()));
        p.setProperty("seat.status", String.valueOf(seat.getStatus()));
        p.setProperty("seat.registered", String.valueOf(System.currentTimeMillis()));
        // The folder comes from application.home, which Launcher.setupProperties sets and creates.
        File file = new File(System.getProperty("application.home"), "seat.properties");
        // try-with-resources closes the stream even when store throws.
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, "FastCat client seat");
        } catch (IOException e) {
            log.error("SeatRegistry.register - could not write [" + file + "]", e);
        }
    }
}
