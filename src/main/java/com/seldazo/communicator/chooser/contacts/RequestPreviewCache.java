package com.seldazo.communicator.chooser.contacts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preview HTML of the field requests read last, by request id; keeps the most recently used
 * {@value #MAX_ENTRIES}.
 */
public class RequestPreviewCache extends LinkedHashMap<Integer, String> {

    private static final int MAX_ENTRIES = 50;

    public RequestPreviewCache() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Integer, String> eldest) {
        return size() > MAX_ENTRIES;
    }
}
