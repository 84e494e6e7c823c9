package com.seldazo.common.database;

/**
 * Thrown when the local database cannot be reached, built or updated.
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
