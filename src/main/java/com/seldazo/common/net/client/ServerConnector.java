package com.seldazo.common.net.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.log4j.Logger;

import com.seldazo.common.beans.request.RequestBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseBean;

/**
 * Sends a request to the FastCat server: an HTTP POST whose body holds the Java-serialised request
 * bean followed by the bytes of an upload file (or null), and reads back a Java-serialised
 * ResponseBean. A failure of the transport gives an ErrorResponseBean, never null.
 */
public class ServerConnector {

    private static final Logger log = Logger.getLogger(ServerConnector.class);

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 300000;

    private ServerConnector() {
    }

    public static ResponseBean sendRequest(String url, RequestBean request, File file) {
        return sendRequest(url, request, file, false);
    }

    /**
     * @param quiet true for the calls around login and first run: a failure is logged as info only
     */
    public static ResponseBean sendRequest(String url, RequestBean request, File file, boolean quiet) {
        HttpURLConnection con = null;
        try {
            byte[] fileData = (file == null) ? null : Files.readAllBytes(file.toPath());
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            try (OutputStream os = con.getOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(os)) {
                oos.writeObject(request);
                oos.writeObject(fileData);
            }
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return failure(request, status, "server answered HTTP " + status, quiet);
            }
            try (InputStream is = con.getInputStream();
                    ObjectInputStream ois = new ObjectInputStream(is)) {
                return (ResponseBean) ois.readObject();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return failure(request, -1, e.toString(), quiet);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static ResponseBean failure(RequestBean request, int code, String description, boolean quiet) {
        String msg = "ServerConnector.sendRequest - request " + request.getRequestType() + " failed: " + description;
        if (quiet) {
            log.info(msg);
        } else {
            log.error(msg);
        }
        return new ErrorResponseBean(code, description);
    }
}
