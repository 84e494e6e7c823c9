package com.seldazo.common.drawing;

import com.seldazo.client.session.UserSession;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.EditionBean;

import java.util.ArrayList;
import java.util.List;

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
    @SuppressWarnings("unchecked")
    public static EditionBean getEditionBean(UserSession user, int projId, Session session) {
        if (log.isInfoEnabled()) {
            log.info("EditionDao.getEditionBean() - invoked for user = [" + UserSession.getUserId() + "], project = [" + projId + "]");
        }
        boolean localSession = false;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
        }
        EditionBean edition = null;
        List<Integer> ids = session.createQuery(" select distinct fe.idEdition from FeatureEditionBean as fe where fe.proj_id = ? order by fe.idEdition ")
                .setInteger(0, projId)
                .list();
        if (ids.size() > 0) {
            edition = (EditionBean) session.createQuery(" from EditionBean as edition where edition.id = ? ")
                    .setInteger(0, ids.get(0).intValue())
                    .uniqueResult();
        }
        if (localSession) {
            SessionManager.closeSession();
        }
        return edition;
    }
}
