package com.seldazo.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Proposed names for new snapshots, notes and markups: the kind and the time it was made.
 */
public class NameGenerator {

    private NameGenerator() {
    }

    public static String nextSnapshotName() {
        return next("Snapshot");
    }

    public static String nextNoteName() {
        return next("Note");
    }

    public static String nextMarkupName() {
        return next("Markup");
    }

    private static String next(String kind) {
        return kind + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
