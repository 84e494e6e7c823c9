package com.seldazo.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Times a full synchronisation step by step and logs how long each step took.
 */
public class SyncTracker {

    private static Logger logger = Logger.getLogger(SyncTracker.class);

    /** The steps of a full synchronisation, in their order. */
    public enum SyncStep {
        CONTACTS, DRAWING_SETS, FLOORS, TRADES, CATEGORIES, DOC_META, EDITIONS, FEATURES, FEATURE_EDITIONS,
        DRAWINGS, DOC_REVS, NOTES, MARKUPS, FASTLINKS, SNAPSHOTS, USAGE_STATS
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static long startTime;
    private static long lastTime;
    private static final Map<SyncStep, Long> stepTimes = new EnumMap<SyncStep, Long>(SyncStep.class);

    private SyncTracker() {
    }

    /** The current time, formatted for the log. */
    public static String now() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    public static synchronized void start() {
        stepTimes.clear();
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        logger.info("SyncTracker.start() - synchronisation started at " + now());
    }

    /** Records that the step has ended, with the time since the previous step ended. */
    public static synchronized void completeStep(SyncStep step) {
        long time = System.currentTimeMillis();
        long took = time - lastTime;
        stepTimes.put(step, took);
        lastTime = time;
        if (logger.isInfoEnabled()) {
            logger.info("SyncTracker.completeStep() - " + step + " took " + TimeFormatter.formatDuration(took));
        }
    }

    /** Logs each step's time and the total. */
    public static synchronized void finish() {
        StringBuilder sb = new StringBuilder("SyncTracker.finish() - synchronisation took ");
        sb.append(TimeFormatter.formatDuration(System.currentTimeMillis() - startTime));
        for (Map.Entry<SyncStep, Long> entry : stepTimes.entrySet()) {
            sb.append("\n    ").append(entry.getKey()).append(": ").append(TimeFormatter.formatDuration(entry.getValue()));
        }
        logger.info(sb.toString());
    }
}
