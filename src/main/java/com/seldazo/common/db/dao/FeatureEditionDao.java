package com.seldazo.common.db.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FeatureEditionBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/** Which feature an edition grants in a project (see EditionDao.getEditionBean). */
public class FeatureEditionDao {

    private static Logger log = Logger.getLogger(FeatureEditionDao.class);

    /** saves or updates the feature editions sent by the server */
    public static void saveFeatureEditions(ArrayList<FeatureEditionBean> featureEditions) {
        if (log.isInfoEnabled()) {
            log.info("FeatureEditionDao.saveFeatureEditions() - invoked with [" + (featureEditions == null ? 0 : featureEditions.size()) + "] feature editions.");
        }
        if (featureEditions == null) {
            return;
        }
        SessionManager.storeAll(featureEditions, null);
    }
}
