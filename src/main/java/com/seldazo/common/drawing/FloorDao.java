package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FloorBean;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FloorDao {

    private static Logger log = Logger.getLogger(FloorDao.class);

    /** the floors of a project, in their order; null when there are none */
    public static FloorBean[] getFloors(int projId) {
        List<FloorBean> floors = SessionManager.list(" from FloorBean as floorbean where floorbean.proj_id = ? order by floorbean.order ", null, projId);
        return floors.size() > 0 ? floors.toArray(new FloorBean[floors.size()]) : null;
    }

    /**
     * Saves the floor list of a project sent by the server: stored floors of the project missing
     * from the list are deleted, the others are saved or updated.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveFloorList(FloorBean[] floorList, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("FloorDao.saveFloorList() - invoked with [" + (floorList == null ? 0 : floorList.length) + "] floors.");
        }
        if (floorList == null || floorList.length == 0) {
            return;
        }
        SessionManager.replaceProjectRows("FloorBean", floorList[0].getProj_id(), Arrays.asList(floorList), FloorBean::getId,
                session, transaction);
    }
}
