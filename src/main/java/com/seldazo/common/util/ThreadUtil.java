package com.seldazo.common.util;

/**
 * Thread helpers.
 */
public class ThreadUtil {

    private ThreadUtil() {
    }

    /** Sleeps for the given time; an interrupt ends the pause early and stays set on the thread. */
    public static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
