package com.seldazo.client.controller;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.common.db.SessionManager;

/**
 * Which features the loaded project has. A feature (a FEATURE_* ClientAction) is on when the
 * project's feature edition, stored by the sync, grants it: a FeatureEditionBean of the project
 * with enabled = 1 for the FeatureBean named like the constant. The states follow the loaded
 * project; observers hear every state each time the features are read.
 */
public class FeatureGate {

    private static Logger log = Logger.getLogger(FeatureGate.class);

    private static final Map<ClientAction, ClientModel> models = new EnumMap<ClientAction, ClientModel>(ClientAction.class);

    /** The project whose features the models hold; -1 for none. */
    private static int loadedProjectId = -1;

    public static synchronized boolean isEnabled(ClientAction feature) {
        follow(false);
        return model(feature).isEnabled();
    }

    /**
     * Registers the observer for the features it lists and, with a project loaded, tells it their
     * present states.
     */
    public static synchronized void addObserver(FeatureObserver observer) {
        follow(false);
        for (ClientAction feature : observer.getFeatureList()) {
            ClientModel model = model(feature);
            model.addObserver(observer);
            if (loadedProjectId != -1) {
                observer.update(model, null);
            }
        }
    }

    /**
     * Reads the features again, after a sync stored new feature editions or a project was loaded.
     */
    public static synchronized void refresh() {
        follow(true);
    }

    private static ClientModel model(ClientAction feature) {
        ClientModel model = models.get(feature);
        if (model == null) {
            model = new ClientModel(feature);
            models.put(feature, model);
        }
        return model;
    }

    /**
     * Loads the features of the loaded project when it changed (or always when forced) and then
     * notifies the observers of every feature, all states being set first.
     */
    private static void follow(boolean force) {
        int projectId = ProjectFacade.isProjectLoaded() ? ProjectFacade.getProjectId() : -1;
        if (!force && projectId == loadedProjectId) {
            return;
        }
        loadedProjectId = projectId;
        Set<String> granted = projectId == -1 ? new HashSet<String>() : grantedFeatures(projectId);
        if (log.isInfoEnabled()) {
            log.info("FeatureGate.follow() - project [" + projectId + "] has features " + granted);
        }
        for (ClientAction action : ClientAction.values()) {
            if (action.name().startsWith("FEATURE_")) {
                model(action).setEnabled(granted.contains(action.name()));
            }
        }
        for (ClientModel model : models.values().toArray(new ClientModel[0])) {
            model.notifyObservers();
        }
    }

    private static Set<String> grantedFeatures(int projectId) {
        return new HashSet<String>(SessionManager.<String>list(" select feature.name from FeatureBean as feature, FeatureEditionBean as fe "
                + " where fe.idFeature = feature.id and fe.proj_id = ? and fe.enabled = 1 ", null, projectId));
    }
}
