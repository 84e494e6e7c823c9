package com.seldazo.client.sync.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a sync, scan or download report (one drawing, document or object, or one step): its messages, the
 * details listed under it, its status (0 nothing done, 1 error, 2 added or changed, or the packet level of a scan)
 * and the error that stopped it.
 */
public class SyncMessage {

    private final List<String> messages = new ArrayList<String>();
    private final List<String> details = new ArrayList<String>();
    private int status;
    private String error;

    public SyncMessage() {
    }

    /** Adds a message; the messages keep their order. */
    public void setMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Adds a detail line. */
    public void setDetail(String detail) {
        details.add(detail);
    }

    /** What a report lists under the entry: its messages, then its detail lines. */
    public List<String> getDetails() {
        List<String> all = new ArrayList<String>(messages);
        all.addAll(details);
        return all;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** Records the error; it is also listed among the messages. */
    public void setError(String error) {
        this.error = error;
        messages.add("Error: " + error);
    }

    public String getError() {
        return error;
    }
}
