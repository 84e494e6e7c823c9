package com.seldazo.client.controller;

import java.util.List;
import java.util.Observer;

/**
 * Observes the features it lists; {@link FeatureGate} hands it the {@link ClientModel} of each
 * feature whose state changes.
 */
public abstract class FeatureObserver implements Observer {

    public abstract List<ClientAction> getFeatureList();
}
