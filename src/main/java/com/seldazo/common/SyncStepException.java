package com.seldazo.common;

/**
 * A step of a full synchronisation failed; the message names the step.
 */
public class SyncStepException extends Exception {

    private static final long serialVersionUID = 1L;

    public SyncStepException(String step) {
        super(step);
    }
}
