package com.seldazo.common.persistence;

/**
 * Marks a class that synchronises the local database with the server.
 */
public interface Syncable {
}
