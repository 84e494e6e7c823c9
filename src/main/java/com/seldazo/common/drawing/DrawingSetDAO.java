package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.DrawingSetBean;
import com.seldazo.common.beans.wrappers.DrawingSetBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DrawingSetDAO {

    /** name of the set whose sheets are left out of the navigation and the counts */
    private static final String HOLDING_SET = "holding";

    private static Logger log = Logger.getLogger(DrawingSetDAO.class);

    /**
     * Saves the drawing sets sent by the server: stored sets of the same project missing from the
     * list are deleted, the others are saved or updated.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveDrawingSets(ArrayList<DrawingSetBean> sets, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("DrawingSetDAO.saveDrawingSets() - invoked with [" + (sets == null ? 0 : sets.size()) + "] sets.");
        }
        if (sets == null || sets.isEmpty()) {
            return;
        }
        SessionManager.replaceProjectRows("DrawingSetBean", sets.get(0).getProj_id(), sets, DrawingSetBean::getId,
                session, transaction);
    }

    /**
     * Reloads the project's sets from the database into the thread's session, so that sets changed
     * in another session are seen with their stored state.
     */
    @SuppressWarnings("unchecked")
    public static void refreshDrawingSet(int projId) {
        if (log.isInfoEnabled()) {
            log.info("DrawingSetDAO.refreshDrawingSet() - invoked for project = [" + projId + "]");
        }
        Session session = SessionManager.getSession();
        List<DrawingSetBean> sets = session.createQuery(" from DrawingSetBean as drawingset where drawingset.proj_id = ? ")
                .setInteger(0, projId)
                .list();
        for (DrawingSetBean set : sets) {
            session.refresh(set);
        }
        SessionManager.closeSession();
    }

    /** the sets of a project, ordered by id; null when the project has none */
    public static DrawingSetBean[] getDrawingSets(int projId) {
        return getDrawingSets(projId, null, null);
    }

    public static DrawingSetBean[] getDrawingSets(int projId, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("DrawingSetDAO.getDrawingSets() - invoked for project = [" + projId + "]");
        }
        List<DrawingSetBean> sets = SessionManager.list(" from DrawingSetBean as drawingset where drawingset.proj_id = ? order by drawingset.id ",
                session, projId);
        return sets.size() > 0 ? sets.toArray(new DrawingSetBean[sets.size()]) : null;
    }

    /** the sets of a project with the given set type (1 design grid, 2 design index, 3 shop grid, 4 shop index) */
    public static DrawingSetBean[] getSetsByType(int projId, int setType, Session session) {
        List<DrawingSetBean> sets = SessionManager.list(" from DrawingSetBean as drawingset where drawingset.proj_id = ? and drawingset.set_type = ? order by drawingset.id ",
                session, projId, setType);
        return sets.toArray(new DrawingSetBean[sets.size()]);
    }

    /** the sets of a project, each in its wrapper; an empty list when there are none */
    public static ArrayList<DrawingSetBeanWrapper> getSetsForProject(int projId, Session session) {
        ArrayList<DrawingSetBeanWrapper> wrappers = new ArrayList<DrawingSetBeanWrapper>();
        DrawingSetBean[] sets = getDrawingSets(projId, session, null);
        if (sets != null) {
            for (DrawingSetBean set : sets) {
                wrappers.add(new DrawingSetBeanWrapper(set));
            }
        }
        return wrappers;
    }

    /**
     * The id of the project's holding set, whose sheets are kept out of the navigation and counts;
     * 0 when the project has none.
     */
    @SuppressWarnings("unchecked")
    public static int getSetIdForProject(int projId, Session session) {
        boolean localSession = false;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
        }
        List<DrawingSetBean> sets = session.createQuery(" from DrawingSetBean as drawingset where drawingset.proj_id = ? and lower(drawingset.name) = ? ")
                .setInteger(0, projId)
                .setString(1, HOLDING_SET)
                .list();
        int setId = 0;
        if (sets.size() > 0) {
            setId = sets.get(0).getId();
        } else if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("DrawingSetDAO.getSetIdForProject() - no holding set for project = [" + projId + "]");
        }
        if (localSession) {
            SessionManager.closeSession();
        }
        return setId;
    }

    /** the ids of every project that has drawing sets in the local database */
    public static ArrayList<Integer> getProjectIds(Session session) {
        return new ArrayList<Integer>(SessionManager.<Integer>list(
                " select distinct drawingset.proj_id from DrawingSetBean as drawingset order by drawingset.proj_id ", session));
    }
}
