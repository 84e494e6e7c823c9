package com.seldazo.client.controller;

import java.util.Observable;

/**
 * The on/off state of one feature; its observers hear of each change.
 */
public class ClientModel extends Observable {

    private final ClientAction feature;

    private boolean enabled;

    public ClientModel(ClientAction feature) {
        this.feature = feature;
    }

    public ClientAction getFeature() {
        return feature;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the state; it is reported at the next notifyObservers(), changed or not, so that an observer
     * made since (a new ribbon) hears it too.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();
    }
}
