package com.seldazo.client.ui.nav.classifier;

import java.util.ArrayList;

/**
 * A viewer that shows the classifier (sheet group) of its current sheet.
 */
public interface ClassifierHost {

    void updateClassifier(ArrayList<String> selectedLayerNames, String classifier, int classifierIndex);
}
