/*
 * Treats the server as reachable when a bare TCP connection to its host and port opens within
 * three seconds. No request is sent, and try-with-resources closes the socket at once. A missing
 * URL property or any I/O failure, including a malformed URL, gives false.
 */
package com.seldazo.common.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Tells whether the FastCat server at <code>fastcat.server.url</code> can be reached.
 */
public class ConnectivityChecker {

    private static final Logger log = Logger.getLogger(ConnectivityChecker.class);

    private static final int TIMEOUT = 3000;

    private ConnectivityChecker() {
    }

    public static boolean isOnline() {
        String serverUrl = System.getProperty("fastcat.server.url");
        if (serverUrl == null) {
            return false;
        }
        try (Socket socket = new Socket()) {
            URL url = new URL(serverUrl);
            // A URL without an explicit port falls back to its scheme's default, e.g. 443 for
            // https.
            int port = (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT);
            return true;
        } catch (IOException e) {
            log.info("ConnectivityChecker.isOnline - server [" + serverUrl + "] not reachable: " + e);
            return false;
        }
    }
}
