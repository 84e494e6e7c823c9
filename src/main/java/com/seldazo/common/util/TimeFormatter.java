package com.seldazo.common.util;

/**
 * Durations for the log.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    /** A duration in milliseconds as h:mm:ss.mmm. */
    public static String formatDuration(long millis) {
        long hours = millis / 3600000;
        long minutes = (millis / 60000) % 60;
        long seconds = (millis / 1000) % 60;
        return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, millis % 1000);
    }
}
