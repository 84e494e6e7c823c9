package com.seldazo.client.sync;

/**
 * Marks a class that synchronises project data with the server (the sync managers); it declares no method, as the
 * managers work through static methods.
 */
public interface SyncTask {
}
