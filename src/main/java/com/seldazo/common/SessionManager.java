package com.seldazo.common;

/**
 * An item chosen for a field request is not available locally; the message names the item.
 */
public class SessionManager extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionManager(String message) {
        super(message);
    }
}
