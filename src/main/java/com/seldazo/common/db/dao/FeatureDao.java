package com.seldazo.common.db.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FeatureBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/** The features an edition can switch on. */
public class FeatureDao {

    private static Logger log = Logger.getLogger(FeatureDao.class);

    /** saves or updates the features sent by the server */
    public static void saveFeatures(ArrayList<FeatureBean> features) {
        if (log.isInfoEnabled()) {
            log.info("FeatureDao.saveFeatures() - invoked with [" + (features == null ? 0 : features.size()) + "] features.");
        }
        if (features == null) {
            return;
        }
        SessionManager.storeAll(features, null);
    }
}
