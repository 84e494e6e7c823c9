package com.seldazo.common.util.config;

import com.seldazo.common.util.net.ConnectivityChecker;

/**
 * The client's mode: online when the FastCat server can be reached, else offline (login against
 * the local database).
 */
public class ClientMode {

    private ClientMode() {
    }

    public static boolean isOnline() {
        return ConnectivityChecker.isOnline();
    }
}
