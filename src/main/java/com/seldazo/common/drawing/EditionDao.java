package com.seldazo.common.drawing;

import com.seldazo.client.session.UserSession;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.EditionBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/** The product editions; each holds the feature editions (features switched on or off) it grants. */
public class EditionDao {

    private static Logger log = Logger.getLogger(EditionDao.class);

    /** saves or updates the editions sent by the server */
    public static void saveEditions(ArrayList<EditionBean> editions) {
        if (log.isInfoEnabled()) {
            log.info("EditionDao.saveEditions() - invoked with [" + (editions == null ? 0 : editions.size()) + "] editions.");
        }
        if (editions == null) {
            return;
        }
        SessionManager.storeAll(editions, null);
    }

    /**
     * The edition the user works with in this project (the edition of the project's feature
     * editions), with its feature editions; null when none is stored for the project.
     */
    public static EditionBean getEditionBean(UserSession user, int projId, Session session) {
        if (log.isInfoEnabled()) {
            log.info("EditionDao.getEditionBean() - invoked for user = [" + UserSession.getUserId() + "], project = [" + projId + "]");
        }
        Integer id = SessionManager.findFirst(" select distinct fe.idEdition from FeatureEditionBean as fe where fe.proj_id = ? order by fe.idEdition ",
                session, projId);
        return id == null ? null : SessionManager.<EditionBean>findFirst(" from EditionBean as edition where edition.id = ? ", session, id);
    }
}
