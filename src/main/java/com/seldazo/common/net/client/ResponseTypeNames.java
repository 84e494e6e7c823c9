/*
 * Maps a response type code to a name for log messages: 0 gives ERROR, 1 gives OK, and any other
 * code gives UNKNOWN with the number.
 */
package com.seldazo.common.net.client;

/**
 * Names of the response types for the log.
 */
public class ResponseTypeNames {

    private ResponseTypeNames() {
    }

    public static String getName(int responseType) {
        switch (responseType) {
            case 0:
                return "ERROR";
            case 1:
                return "OK";
            default:
                return "UNKNOWN (" + responseType + ")";
        }
    }
}
