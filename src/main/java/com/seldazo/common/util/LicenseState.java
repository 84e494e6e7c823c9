/*
 * Keeps one yes/no flag as the presence of a marker file. isSeatUpgraded checks whether it exists,
 * and markSeatUpgraded creates it together with any missing parent folders.
 */
package com.seldazo.common.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Whether this installation's seat has been upgraded, kept as the marker file
 * <code>${application.home}/seat.upgraded</code>.
 */
public class LicenseState {

    private static final Logger log = Logger.getLogger(LicenseState.class);

    private LicenseState() {
    }

    private static File marker() {
        return new File(System.getProperty("application.home"), "seat.upgraded");
    }

    public static boolean isSeatUpgraded() {
        return marker().exists();
    }

    public static void markSeatUpgraded() {
        File marker = marker();
        try {
            if (marker.getParentFile() != null) {
                marker.getParentFile().mkdirs();
            }
            // createNewFile returns false when the file already exists, which still leaves the
            // flag set. A write failure is only logged.
            marker.createNewFile();
        } catch (IOException e) {
            log.error("LicenseState.markSeatUpgraded - could not write [" + marker + "]", e);
        }
    }
}
