package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.beans.wrappers.DrawingSetBeanWrapper;
import com.seldazo.common.beans.wrappers.ProjectBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao {

    private static Logger log = Logger.getLogger(ProjectDao.class);

    /** the stored project with this id, or null */
    public static ProjectBean getProject(int projId, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("ProjectDao.getProject() - invoked for project = [" + projId + "]");
        }
        return SessionManager.findFirst(" from ProjectBean as project where project.id = ? ", session, projId);
    }

    /**
     * Saves or updates the projects sent by the server.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveProjects(ArrayList<ProjectBean> projects, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("ProjectDao.saveProjects() - invoked with [" + (projects == null ? 0 : projects.size()) + "] projects.");
        }
        if (projects == null) {
            return;
        }
        SessionManager.storeAll(projects, session);
    }

    /** the project with its drawing sets, or null when the project is not stored */
    public static ProjectBeanWrapper getProjectWrapper(int projId, Session session) {
        ProjectBean project = getProject(projId, session, null);
        if (project == null) {
            return null;
        }
        ArrayList<DrawingSetBeanWrapper> sets = DrawingSetDAO.getSetsForProject(projId, session);
        return new ProjectBeanWrapper(project, sets);
    }

    /** the projects the user with this login name belongs to, by name; an empty list when there are none */
    @SuppressWarnings("unchecked")
    public static ArrayList<ProjectBean> getProjectsForUser(String login) {
        if (log.isInfoEnabled()) {
            log.info("ProjectDao.getProjectsForUser() - invoked for user = [" + login + "]");
        }
        Session session = SessionManager.getSession();
        List<ProjectBean> list = session.createQuery(" select project from ProjectBean as project, FtUserProjectBean as userproject, FtUserBean as userbean "
                + " where userbean.username = ? and userproject.idUser = userbean.id and project.id = userproject.idProj order by project.name ")
                .setString(0, login)
                .list();
        SessionManager.closeSession();
        return new ArrayList<ProjectBean>(list);
    }
}
