package com.seldazo.common.util;

/**
 * Elapsed times for the log.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /** An elapsed time in milliseconds, as milliseconds and as h:mm:ss.mmm. */
    public static String formatElapsed(long millis) {
        return millis + " ms (" + TimeFormatter.formatDuration(millis) + ")";
    }
}
