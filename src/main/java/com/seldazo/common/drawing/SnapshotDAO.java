/*
 * Stores drawing snapshots in the local database through Hibernate, together with their revisions
 * and each revision's text and vectors rows. Rows created locally get negative ids. Each table
 * counts down from the lowest negative id it already holds. Such snapshots are saved with inSync
 * 0. swapAndSaveInSyncBean later replaces one with a bean saved under its own id with inSync 1 and
 * moves the image file to that id's path. Most readers return detached deep copies built by
 * copySnapshotsFromQuery, filtered by the user's view rights, while the update helpers change the
 * live query results instead. Many methods open and close a session through SessionManager when
 * given null; others, such as convertProjectPaths, deleteBeanFromDB and every id helper except
 * nextSnapshotId, call the session directly and need one.
 */
package com.seldazo.common.drawing;

import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.session.UserSession;
import com.seldazo.common.AppSettings;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtSnapshotRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SnapshotDAO {

    public static final int STATUS_NEW = 0;
    public static final int STATUS_UPDATED = 1;
    public static final int STATUS_DELETED = 2;

    private static Logger log = Logger.getLogger(SnapshotDAO.class);

    /**
     * a newly inserted snapshot will always be out of sync
     */
    public static long createNewOutOfSyncSnapshot(int idSheet, FtSnapshotBean snapshot) {

        if (log.isEnabledFor(Level.WARN)) {
            log.warn("FT_SnapshotDAO.createNewOutOfSyncSnapshot() - inserting a snapshot for sheetID = ["
                    + idSheet + "] snapshotBean = " + snapshot.toString());
        }

        // Opens its own session and transaction. It stamps the current revision with the current
        // time, and the snapshot with the sheet, inSync 0 and the current user. It then gives the
        // snapshot and the current revision's vectors and text fresh negative ids before writing;
        // writeBeanToDB numbers the revisions themselves. Returns the new snapshot id, which is
        // negative, or 0 when the write fails and is rolled back.
        Session session = SessionManager.openSession();
        long timeInMillis = System.currentTimeMillis();
        snapshot.getCurrentRevision().setDateCreated(new Date(timeInMillis));
        snapshot.setIdSheet(idSheet);
        snapshot.setInSync(0);
        snapshot.setIdCreator(UserSession.getUserId());

        // set up the IDs for bean class fields
        long snapshotID = nextSnapshotId(session);
        snapshot.setId(snapshotID);
        snapshot.getCurrentRevision().setIdSnapshot(snapshotID);
        if (snapshot.getCurrentRevision().getVectorsBean() != null) {
            long vectorID = nextVectorsId(session);
            snapshot.getCurrentRevision().getVectorsBean().setId(vectorID);
        }
        if (snapshot.getCurrentRevision().getTextBean() != null) {
            long textID = nextTextId(session);
            snapshot.getCurrentRevision().getTextBean().setId(textID);
        }
        // The ids are looked up before the transaction begins, and each lookup reads the lowest
        // negative id already stored in its table: stored snapshot ids -1 and -4 give -5.
        Transaction transaction = session.beginTransaction();
        // writeBeanToDB is given a non-null session here, so it never closes it, and this method
        // closes it on both the failure and the success path.
        if (!writeBeanToDB(snapshot, session)) {
            transaction.rollback();
            SessionManager.closeSession();
            return 0;
        }
        log.info("FT_SnapshotDAO.createNewOutOfSyncSnapshot() - bean as it was persisted: [" + snapshot + "]");
        transaction.commit();
        SessionManager.closeSession();

        return snapshot.getId();
    }

    public static void createNewOutOfSyncSnapshotInSession(int idSheet,
                                                           FtSnapshotBean snapshot, Session session) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.createNewOutOfSyncSnapshot() - inserting a snapshot for sheetID = ["
                    + idSheet + "]");

        // Assigns the same ids as createNewOutOfSyncSnapshot, but leaves the revision date and the
        // creator as the caller set them. The write runs in a transaction on the caller's session,
        // which must not be null and is not closed here.
        snapshot.setIdSheet(idSheet);
        snapshot.setInSync(0);

        // set up the IDs for bean class fields
        long snapshotID = nextSnapshotId(session);
        snapshot.setId(snapshotID);
        snapshot.getCurrentRevision().setIdSnapshot(snapshotID);
        if (snapshot.getCurrentRevision().getVectorsBean() != null) {
            long vectorID = nextVectorsId(session);
            snapshot.getCurrentRevision().getVectorsBean().setId(vectorID);
        }

        if (snapshot.getCurrentRevision().getTextBean() != null) {
            long textID = nextTextId(session);
            snapshot.getCurrentRevision().getTextBean().setId(textID);
        }

        Transaction transaction = session.beginTransaction();
        writeBeanToDB(snapshot, session);
        transaction.commit();
    }

    public static ArrayList<FtSnapshotBean> getSnapshotsForSheet(int idSheet, Session session) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getSnapshotsForSheet() - for sheetID = ["
                    + idSheet + "]");

        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }

        // Only rows with visible 0 for the sheet are read. copySnapshotsFromQuery then drops those
        // the current user may not view, so the result is a list of detached copies, empty when
        // none qualify.
        Query query = session
                .createQuery(" from FtSnapshotBean as snapshot where snapshot.idSheet = ? "
                        + " and snapshot.visible = ? ");
        query.setLong(0, new Long(idSheet));
        query.setByte(1, (byte) 0);
        ArrayList<FtSnapshotBean> snapshotList = copySnapshotsFromQuery(
                session, query, true, true);
        if (closeSession)
            SessionManager.closeSession();

        return snapshotList;
    }

    public static int getSnapshotsCountForProject(int idProject) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getSnapshotsCountForProject() - invoked.");

        // Counts what getSnapshotsForProjectDefault returns, so hidden snapshots and those the
        // user may not view are not counted; each call runs the full query and deep copy.
        return getSnapshotsForProjectDefault(idProject).size();
    }

    public static ArrayList<FtSnapshotBean> getSnapshotsForProjectDefault(
            int idProject) {

        return getSortedSnapshotsForProjectInSession(idProject, false, null);
    }

    public static ArrayList<FtSnapshotBean> getSortedSnapshotsForProject(int idProject, boolean sort) {
        return getSortedSnapshotsForProjectInSession(idProject, sort, null);
    }

    public static ArrayList<FtSnapshotBean> getSnapshotsForProjectNoSort(
            int idProject, Session session) {
        return getSortedSnapshotsForProjectInSession(idProject, false, session);
    }

    public static ArrayList<FtSnapshotBean> getSortedSnapshotsForProjectInSession(
            int idProject, boolean sort, Session session) {
        return querySnapshotsForProject(idProject, sort, session, true);
    }

    /**
     * Shared by the project readers. It selects the project's snapshots with visible 0 and
     * deep-copies them, applying the view check only when checkViewRestriction is set. When sort
     * is true the copies are ordered newest first by date_last_modified.
     */
    public static ArrayList<FtSnapshotBean> querySnapshotsForProject(
            int idProject, boolean sort, Session session, boolean checkViewRestriction) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getSnapshotsForProject() - invoked.");

        boolean closeSession = false;

        // when no session is passed in, one is opened here and closed before returning
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }

        StringBuilder queryString = new StringBuilder();
        queryString
                .append(" from FtSnapshotBean as snaphot where snaphot.idProj = ? and snaphot.visible=0 ");

        Query query = session.createQuery(queryString.toString());
        query.setLong(0, new Long(idProject));

        ArrayList<FtSnapshotBean> snapshotList = copySnapshotsFromQuery(
                session, query, true, checkViewRestriction);
        if (sort) {
            // The ids are logged before and after sorting, so the change of order shows in the
            // info log.
            for (FtSnapshotBean bean : snapshotList) {
                if (log.isInfoEnabled())
                    log.info("FT_MarkupDAO.getMarkupsForProject - ["
                            + bean.getId() + "]");
            }
            // o2 is compared to o1, which reverses the natural Date order: a snapshot last
            // modified at 12:00 comes before one modified at 09:00. A comparison that throws, for
            // example on a null date, is logged and counts as equal.
            Collections.sort(snapshotList,
                    new Comparator<FtSnapshotBean>() {

                        @Override
                        public int compare(FtSnapshotBean o1, FtSnapshotBean o2) {
                            int retInt = 0;
                            try {
                                retInt = o2.getDate_last_modified().compareTo(
                                        o1.getDate_last_modified());
                            } catch (Exception ex) {
                                log.error(
                                        "FT_MarkupDAO.getMarkupsForProject - exception!!",
                                        ex);
                            }
                            return retInt;
                        }
                    });
            if (log.isInfoEnabled())
                log.info("FT_MarkupDAO.getMarkupsForProject - after sort.");
            for (FtSnapshotBean bean : snapshotList) {
                if (log.isInfoEnabled())
                    log.info("FT_MarkupDAO.getMarkupsForProject - ["
                            + bean.getId() + "]");
            }
        }

        if (closeSession)
            SessionManager.closeSession();
        return snapshotList;
    }

    public static boolean isProjectFullyDownloaded(int pid) {
        return isProjectFullyDownloadedInSession(pid, null);
    }

    /**
     * @return True if we find all of them in there specified directory, and False if one is missing.
     */
    public static boolean isProjectFullyDownloadedInSession(int pid, Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.isProjectFullyDownloaded() -------> invoked.");
        boolean closeSession = false;
        if (session == null) {
            session = SessionManager.openSession();
            closeSession = true;
        }
        // Uses the visible, view-filtered list, so only snapshots the current user can see are
        // checked. Snapshots with no image path are skipped, and a project with no snapshots
        // counts as fully downloaded.
        ArrayList<FtSnapshotBean> list = getSnapshotsForProjectNoSort(pid, session);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FtSnapshotBean snap = list.get(i);
                if (snap.getImagePath() != null) {
                    try {
                        File file = new File(snap.getImagePath());
                        // The first missing file, or any exception while checking one, ends the
                        // scan with false, after closing the session if it was opened here.
                        if (file.exists()) {
                            // image is present locally
                        } else {
                            if (log.isInfoEnabled())
                                log.info("FT_SnapshotDAO.isProjectFullyDownloaded() ----------> can't find = [" + snap.getImagePath() + "]");
                            if (closeSession)
                                SessionManager.closeSession();
                            return false;
                        }
                    } catch (Exception e) {
                        if (closeSession)
                            SessionManager.closeSession();
                        return false;
                    }
                }
            }
        }
        if (closeSession)
            SessionManager.closeSession();
        return true;
    }

    /**
     * Copies the image of each snapshot of the project that exists locally to its local image path
     * and points the snapshot at the copy.
     *
     * @return boolean flag, false = error
     */
    public static boolean convertProjectPaths(int pid, Session session) {

        if (log.isInfoEnabled())
            log.info("SnapshotDAO.convertProjectPaths() -------> invoked.");

        StringBuilder queryString = new StringBuilder();
        queryString.append(" from FtSnapshotBean as snaphot where snaphot.idProj = ? ");

        // Unlike the readers, this query keeps hidden snapshots too. copy is false, so the list
        // holds the session's live entities, and session.update below writes the new path on the
        // caller's transaction.
        Query query = session.createQuery(queryString.toString());
        query.setLong(0, new Long(pid));

        ArrayList<FtSnapshotBean> list = copySnapshotsFromQuery(session, query, false, false);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FtSnapshotBean snap = list.get(i);
                if (snap.getImagePath() == null)
                    continue;
                try {
                    // The target is the path FileStore.filePath gives for this project and
                    // snapshot id, with the same middle argument swapAndSaveInSyncBean uses; the
                    // file is copied, so the original stays where it was.
                    String path = FileStore.filePath(pid, 400, (int) snap.getId());
                    File current = new File(snap.getImagePath());
                    File target = new File(path);
                    if (log.isInfoEnabled())
                        log.info("DocumentRevisionDAO.convertProjectPaths ----------> [" + snap.getImagePath() + "] to [" + path + "]");
                    if (current.exists()) {
                        // The first failed copy returns false at once. Snapshots already converted
                        // keep their new paths in the session, and the caller's transaction
                        // decides whether those are stored.
                        if (FileStore.copyFile(current, target)) {
                            snap.setImagePath(path);
                            session.update(snap);
                        } else {
                            // error copying stop and report error
                            return false;
                        }
                    } else {
                        // image does not exist locally, nothing to convert
                        continue;
                    }
                } catch (Exception e) {
                    if (log.isInfoEnabled())
                        log.info("FT_SnapshotDAO.convertProjectPaths - exception occurred.", e);
                    return false;
                }
            }
        }

        // all good as of here
        return true;
    }

    public static ArrayList<FtSnapshotBean> getSnapshotsWithoutLocalImages(int pid, Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getSnapshotsWithoutLocalImages() - invoked for project id = [" + pid + "]");

        // when no session is passed in, one is opened here and closed before returning
        boolean closeSession = false;
        if (session == null) {
            session = SessionManager.openSession();
            closeSession = true;
        }

        // Reads visible snapshots without the view check, so the result can include snapshots the
        // current user may not open. A snapshot is returned when it has an image path whose file
        // is missing or cannot be checked; one with no path is left out.
        ArrayList<FtSnapshotBean> list = querySnapshotsForProject(pid, false, session, false);
        ArrayList<FtSnapshotBean> retval = new ArrayList<FtSnapshotBean>();

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FtSnapshotBean snap = list.get(i);
                if (snap.getImagePath() != null) {
                    boolean exists = true;
                    try {
                        File file = new File(snap.getImagePath());
                        if (!file.exists())
                            exists = false;
                    } catch (Exception e) {
                        exists = false;
                    }
                    if (!exists) {
                        retval.add(snap);
                    }
                }
            }
        }

        if (closeSession)
            SessionManager.closeSession();

        return retval;
    }

    public static int countOutOfSyncSnapshots(int projectId) {
        // Counts the view-filtered out-of-sync list, opening and closing a session for the query.
        return retrieveOutOfSyncSnapshotsForProject(projectId, null).size();
    }

    /**
     * Retrieve all snapshots in the user's project that are out of sync.
     *
     * @param idProject - user's project
     * @return an ArrayList of FtSnapshotBean whose inSync flag is 0
     */
    public static ArrayList<FtSnapshotBean> retrieveOutOfSyncSnapshotsForProject(int idProject, Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.retrieveOutOfSyncSnapshotsForProject() - invoked.");

        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }
        StringBuilder queryString = new StringBuilder();
        queryString.append("from FtSnapshotBean as snaphot "
                + "where snaphot.idProj = ? and snaphot.inSync = ?");
        // There is no visible filter here, so hidden snapshots that are out of sync are returned
        // too, but copySnapshotsFromQuery still drops those the user may not view.
        Query query = session.createQuery(queryString.toString());
        query.setInteger(0, idProject);
        query.setInteger(1, 0);
        ArrayList<FtSnapshotBean> list = copySnapshotsFromQuery(session, query, true, true);

        if (closeSession)
            SessionManager.closeSession();

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.retrieveOutOfSyncSnapshotsForProject() - returning with list containing [" + list.size() + "] snapshots out of sync.");
        return list;
    }

    /**
     * If a new bean has been successfully inserted on the server as a result of a sync,
     * then we have to delete the old version of the bean that was saved locally.
     * Other stuff that has to be done - update all references to that snapshot bean to reflect its new id, which
     * would reside on the server.
     *
     * @param oldBean
     * @param newBean
     */
    public static void swapAndSaveInSyncBean(FtSnapshotBean oldBean,
                                             FtSnapshotBean newBean) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.swapAndSaveInSyncBean() - invoked, old id=[" + oldBean.getId() + "], new id=[" + newBean.getId() + "]");

        long oldId = oldBean.getId();
        long newId = newBean.getId();

        Session session = SessionManager.openSession();
        Transaction transaction = session.beginTransaction();
        // The image path is read before the delete, because the new bean's file is moved from that
        // location.
        String localPath = oldBean.getImagePath();
        // The old snapshot, its revisions and their text and vectors rows are deleted and
        // committed in a session of their own. That deletion is therefore in place before, and
        // regardless of, the second transaction below.
        deleteBeanFromDB(oldBean, session);

        transaction.commit();
        SessionManager.closeSession();

        session = SessionManager.openSession();
        transaction = session.beginTransaction();
        newBean.setInSync(1);
        // re-name / move local file
        String newPath = FileStore.filePath(ProjectFacade.getCurrentProjectId(), 400, (int) newBean.getId());
        try {
            FileStore.moveFile(new File(localPath), new File(newPath));
        } catch (IOException e) {
            log.info("FT_SnapshotDAO.swapAndSaveInSyncBean - exception occurred trying to rename the local file: ", e);
            newPath = localPath;
        }
        newBean.setImagePath(newPath);
        writeBeanToDB(newBean, session);
        // writeBeanToDB gives any revision, text or vectors row still at id 0 a negative id. Fast
        // links that pointed at oldId are then moved to newId in the same transaction, so both
        // changes commit together.
        FastLinkDao.updateIdForFastlinkTarget(oldBean.getIdProj(), AppSettings.getSyncTargetIds(), oldId, newId, session);

        transaction.commit();
        SessionManager.closeSession();
    }

    public static void saveOrUpdateLocalBeanAndSync(FtSnapshotBean bean,
                                                    Session session, Transaction transaction, int status) {
        // Passes update false, so the bean is written only when its last revision is unsaved and
        // is either the only one or differs from the one before it in text or vectors.
        saveOrUpdateLocalBean(bean, session, transaction, status, false);
    }

    /**
     * Saves the bean locally if its last revision is new or differs from the one before it.
     *
     * @param bean
     * @param session
     * @param status  - the inSync value stored on the bean when it is saved
     * @param update  - if true, the bean is saved even if the last revision is unchanged
     */
    public static void saveOrUpdateLocalBean(FtSnapshotBean bean,
                                             Session session, Transaction transaction, int status, boolean update) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.saveOrUpdateLocalBean() - invoked. for bean: \n" + bean.toString() + "\n");

        // With a null session, a session and transaction are opened here and are committed and
        // closed at the end. When a session is given, the transaction argument is not used and the
        // caller commits.
        boolean closeTransaction = false;
        if (session == null) {
            closeTransaction = true;
            session = SessionManager.openSession();
            transaction = session.beginTransaction();
        }
        // A last revision with id 0 has never been written. If it is the only revision it is
        // always saved; otherwise its text and vectors are compared with the previous revision,
        // and a change in either forces the save. Revisions with ids [-3, 0], the same text and
        // the same vectors are not written unless update was passed true. Both revisions need text
        // and vectors beans, and the last one's text and vectors must not be null.
        if (bean.getRevList() != null && bean.getRevList().size() > 0) {
            // the last revision has not been stored yet
            if (((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getId() == 0) {
                if (bean.getRevList().size() == 1) {
                    update = true;
                } else {
                    // if we are updating a snapshot that is out of sync (i.e. has no ID) then we shouldn't
                    // save the same revision over and over again
                    String lastTextRev = ((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getTextBean().getText();
                    String lastVectorRev = ((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).getVectorsBean().getVectors();
                    String nextToLastVectorRev = ((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getVectorsBean().getVectors();

                    if (!lastTextRev.equals(((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 2)).getTextBean().getText()))
                        update = true;

                    if (!lastVectorRev.equals(nextToLastVectorRev))
                        update = true;

                    // the new revision's text and vectors get their ids in writeBeanToDB, after the earlier revisions'
                    // copies are in the session (an id query first would load the stored rows and clash with them)
                }
            }
        }
        // When saving, the last revision gets the current user as author, the snapshot's id and a
        // revOrder equal to the list length, e.g. 3 when there are three revisions. The list must
        // not be empty when update is true.
        if (update) {
            long timeInMillis = System.currentTimeMillis();
            bean.getCurrentRevision().setDateCreated(new Date(timeInMillis));
            ((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).setIdAuthor(UserSession.getUserId());

            log.info("FT_SnapshotDAO.saveOrUpdateLocalBean() - [" + bean.getId() + "]");

            ((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).setIdSnapshot(bean.getId());
            ((FtSnapshotRevBean) bean.getRevList().get(bean.getRevList().size() - 1)).setRevOrder(bean.getRevList().size());
            bean.setInSync(status);

            log.info("FT_SnapshotDAO.saveOrUpdateLocalBean() - bean as it was persisted: [" + bean + "]");

            writeBeanToDB(bean, session);
        }

        if (closeTransaction) {
            transaction.commit();
            SessionManager.closeSession();
        }
    }

    public static FtSnapshotBean getLocalSnapshotBean(int snapshotID,
                                                      Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getLocalSnapshotBean() - invoked.");

        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }
        StringBuilder queryString = new StringBuilder();
        queryString.append(" from FtSnapshotBean as snapshot"
                + " where snapshot.id = ?");
        Query query = session.createQuery(queryString.toString());
        query.setLong(0, new Long(snapshotID));
        // Copies without the view check, so a snapshot the user may not view is still returned.
        // The id may be a negative local id, and null is returned when no row matches.
        ArrayList<FtSnapshotBean> resultList = copySnapshotsFromQuery(session, query, true, false);

        if (closeSession)
            SessionManager.closeSession();

        return ((resultList != null && resultList.size() != 0) ? resultList
                .get(0) : null);
    }

    public static long nextSnapshotId(Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getNextIDForFTSnapshotTable() - invoked.");

        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }

        long nextAvailableID = -1L;
        // Ascending order puts the lowest negative id first, and the result counts down from it:
        // stored ids -1 and -4 give -5. Positive ids are ignored, and with no negative id stored
        // the result is -1.
        Query query = session.createQuery(" from FtSnapshotBean as snapshotBean"
                + " where snapshotBean.id < 0 " + " order by snapshotBean.id ");
        List list = query.list();
        if (list.size() != 0) {

            // value is supposed to be less than 0!
            nextAvailableID = ((FtSnapshotBean) list.get(0)).getId() - 1;

            // fall back to -1 if the result is not negative
            if (nextAvailableID >= 0) {
                nextAvailableID = -1L;
            }
        }

        log.info("FT_SnapshotDAO.getNextIDForFTSnapshotTable() - returning ["
                + nextAvailableID + "]");
        if (closeSession)
            SessionManager.closeSession();
        return nextAvailableID;
    }

    public static long nextTextId(Session session) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getNextIDForFtTextTable() - invoked.");

        // Nothing is reserved: two calls with no new row flushed between them return the same id,
        // which is why writeBeanToDB flushes each revision before the next lookup.
        long nextAvailableID = -1L;

        // Uses the same countdown as nextSnapshotId over the text table, where a lowest stored id
        // of -2 gives -3. The session must not be null, since none is opened here.
        Query query = session.createQuery(" from FtTextBean as textBean"
                + " where textBean.id < 0 " + " order by textBean.id ");
        List list = query.list();
        if (list.size() != 0) {
            // value is supposed to be less than 0!
            nextAvailableID = ((FtTextBean) list.get(0)).getId() - 1;
            if (nextAvailableID >= 0) {
                nextAvailableID = -1L;
            }
        }
        log.info("FT_SnapshotDAO.getNextIDForFtTextTable() - returning ["
                + nextAvailableID + "]");

        return nextAvailableID;
    }

    public static long nextVectorsId(Session session) {

        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getNextIDForFtVectorTable() - invoked.");

        long nextAvailableID = -1L;

        // Same countdown over the vectors table, independent of the other tables, so a vectors row
        // and a text row can both get -1.
        Query query = session.createQuery(" from FtVectorsBean as vectorBean"
                + " where vectorBean.id < 0 " + " order by vectorBean.id ");
        List list = query.list();
        if (list.size() != 0) {
            // value is supposed to be less than 0!
            nextAvailableID = ((FtVectorsBean) list.get(0)).getId() - 1;
            if (nextAvailableID >= 0) {
                nextAvailableID = -1L;
            }
        }
        log.info("FT_SnapshotDAO.getNextIDForFtVectorTable() - returning ["
                + nextAvailableID + "]");
        return nextAvailableID;
    }

    public static long nextRevisionId(Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.getNextIDForFtRevisionTable() - invoked.");

        long nextAvailableID = -1L;

        // Same countdown over the revision table; writeBeanToDB uses it for every revision whose
        // id is still 0.
        Query query = session.createQuery(" from FtSnapshotRevBean as revbean"
                + " where revbean.id < 0 " + " order by revbean.id ");
        List list = query.list();
        if (list.size() != 0) {
            // value is supposed to be less than 0!
            nextAvailableID = ((FtSnapshotRevBean) list.get(0)).getId() - 1;
            if (nextAvailableID >= 0) {
                nextAvailableID = -1L;
            }
        }
        log.info("FT_SnapshotDAO.getNextIDForFtRevisionTable() - returning ["
                + nextAvailableID + "]");
        return nextAvailableID;
    }

    /**
     * returns a deep copy of the query result, if the copy flag is set to false
     * then a copy isn't made.
     * <p/>
     * When copying with checkViewRestriction set, only those snapshots that the user can view are returned.
     *
     * @param session
     * @param query
     * @param copy
     * @return ArrayList of FtSnapshotBean's
     */
    public static ArrayList<FtSnapshotBean> copySnapshotsFromQuery(
            Session session, Query query, boolean copy, boolean checkViewRestriction) {
        ArrayList<FtSnapshotBean> resultList = new ArrayList<FtSnapshotBean>();
        // Runs the query once; what follows either rebuilds every row as new objects or hands back
        // the result list itself.
        List list = query.list();
        if (copy) {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    FtSnapshotBean current = (FtSnapshotBean) list.get(i);

                    // The copy carries id, sheet, project, creator, title, image path, visible,
                    // view-restricted and inSync. Each revision is rebuilt as well, with fresh
                    // text and vectors beans wherever the source has them, so changing the result
                    // never touches the session's entities.
                    FtSnapshotBean newBean = new FtSnapshotBean();
                    // strings and longs are immutable, so they can be copied directly
                    newBean.setId(current.getId());
                    newBean.setIdSheet(current.getIdSheet());
                    newBean.setIdProj(current.getIdProj());
                    newBean.setIdCreator(current.getIdCreator());
                    newBean.setTitle(current.getTitle());
                    newBean.setImagePath(current.getImagePath());
                    newBean.setVisible(current.getVisible());
                    newBean.setViewRestricted(current.getViewRestricted());
                    newBean.setInSync(current.getInSync());

                    List currentRevList = current.getRevList();
                    List newRevBeanList = new ArrayList();
                    for (int revListSize = 0; revListSize < currentRevList
                            .size(); revListSize++) {
                        FtSnapshotRevBean currentRev = (FtSnapshotRevBean) currentRevList
                                .get(revListSize);
                        FtSnapshotRevBean newRev = new FtSnapshotRevBean();
                        newRev.setId(currentRev.getId());
                        newRev.setIdSnapshot(currentRev.getIdSnapshot());
                        newRev.setIdAuthor(currentRev.getIdAuthor());
                        newRev.setRevOrder(currentRev.getRevOrder());
                        // java.util.Date is not immutable, so copy to the long
                        // first
                        newRev.setDateCreated(new Date(currentRev.getDateCreated()
                                .getTime()));

                        if (currentRev.getVectorsBean() != null) {
                            FtVectorsBean newVector = new FtVectorsBean();
                            newVector.setId(currentRev.getVectorsBean().getId());
                            newVector.setVectors(currentRev.getVectorsBean()
                                    .getVectors());
                            newRev.setVectorsBean(newVector);
                        }
                        if (currentRev.getTextBean() != null) {
                            FtTextBean newText = new FtTextBean();
                            newText.setId(currentRev.getTextBean().getId());
                            newText.setText(currentRev.getTextBean().getText());
                            newRev.setTextBean(newText);
                        }
                        newRevBeanList.add(newRev);
                    }
                    newBean.setRevList(newRevBeanList);
                    // The access check takes view rights, the snapshot's view-restricted value and
                    // its creator id narrowed to int. Snapshots that fail it are left out of the
                    // result, not added as null.
                    if (checkViewRestriction) {
                        if (UserSession.checkAccess(
                                UserSession.AccessRight.view, newBean.getViewRestricted(),
                                new Long(newBean.getIdCreator()).intValue())) {
                            resultList.add(newBean);
                        }
                    } else {
                        resultList.add(newBean);
                    }
                }
            }
            return resultList;
        } else {

            // Without copy no view check is applied, and the returned beans are the session's
            // persistent objects, so changes made to them are picked up at the next flush.
            return (ArrayList<FtSnapshotBean>) list;
        }
    }

    /**
     * merge bean with the database
     *
     * @param snapshotBean
     * @param session
     * @return false if merging failed
     */
    public static boolean mergeBeanToDB(FtSnapshotBean snapshotBean,
                                        Session session) {
        boolean success = true;
        try {
            // merge copies the bean's state onto the instance the session manages and leaves the
            // passed bean detached. Nothing is flushed here, so the row changes at the caller's
            // next flush or commit.
            session.merge(snapshotBean);
        } catch (HibernateException e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("FT_SnapshotDAO.writeBeanToDB() - HibernateException caught,"
                        + " logging and returning false.", e);
            return false;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error(
                        "FT_SnapshotDAO.writeBeanToDB() - general exception caught, "
                                + "logging and returning false.", e);
            return false;
        }

        return success;
    }

    /**
     * This writes arbitrary data to the database no validation
     * is done and it is up to the caller to cap the size of attributes
     * i.e. text.getText().substring(0,3999)
     *
     * @param snapshotBean
     * @param session      if null, then a new session is opened and closed
     * @return false if writing failed
     */
    public static boolean writeBeanToDB(FtSnapshotBean snapshotBean,
                                        Session session) {
        boolean success = true;

        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }

        try {
            // Revisions are written in list order. In each, the text and vectors rows are saved
            // before the revision that refers to them, and any of the three still at id 0 first
            // gets the next negative id for its table.
            List revList = snapshotBean.getRevList();
            for (int i = 0; i < revList.size(); i++) {

                if (((FtSnapshotRevBean) revList.get(i)).getTextBean() != null) {
                    if (((FtSnapshotRevBean) revList.get(i)).getTextBean()
                            .getId() == 0) {
                        long textBeanID = nextTextId(session);
                        ((FtSnapshotRevBean) revList.get(i)).getTextBean()
                                .setId(textBeanID);
                    }

                    session
                            .saveOrUpdate(((FtSnapshotRevBean) revList.get(i))
                                    .getTextBean());
                    log.info("FT_SnapshotDAO.writeBeanToDB() - wrote text bean with id of["
                            + ((FtSnapshotRevBean) revList.get(i)).getTextBean().getId()
                            + "]");

                }

                if (((FtSnapshotRevBean) revList.get(i)).getVectorsBean() != null) {
                    if (((FtSnapshotRevBean) revList.get(i)).getVectorsBean()
                            .getId() == 0) {
                        long vectorID = nextVectorsId(session);
                        ((FtSnapshotRevBean) revList.get(i)).getVectorsBean()
                                .setId(vectorID);
                    }

                    session
                            .saveOrUpdate(((FtSnapshotRevBean) revList.get(i))
                                    .getVectorsBean());

                    log.info("FT_SnapshotDAO.writeBeanToDB() - wrote vector bean with id of["
                            + ((FtSnapshotRevBean) revList.get(i)).getVectorsBean()
                            .getId() + "]");
                }

                if (((FtSnapshotRevBean) revList.get(i)).getId() == 0) {
                    long revBeanID = nextRevisionId(session);
                    ((FtSnapshotRevBean) revList.get(i)).setId(revBeanID);
                }

                session.saveOrUpdate(revList.get(i));

                log.info("FT_SnapshotDAO.writeBeanToDB() - wrote rev bean with id of["
                        + ((FtSnapshotRevBean) revList.get(i)).getId() + "]");
                // Flushing after each revision puts its rows in the database before the next
                // revision's id lookups, so each lookup sees the ids just handed out. In an empty
                // database, a bean with two new revisions gets text, vectors and revision ids -1
                // for the first revision and -2 for the second.
                session.flush();
            }

            // The snapshot's own id is assigned only after all revisions are stored; an id already
            // set, whether negative or positive, is kept.
            if (snapshotBean.getId() == 0) {
                long nextID = nextSnapshotId(session);
                snapshotBean.setId(nextID);
            }

            // merge updates a managed copy and leaves snapshotBean detached, and the final flush
            // writes it before returning. A failure anywhere in the loop logs and returns false,
            // and rows already flushed are left for the caller's transaction to commit or roll
            // back.
            session.merge(snapshotBean);
            session.flush();

        } catch (HibernateException e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("FT_SnapshotDAO.writeBeanToDB() - HibernateException caught,"
                        + " logging and returning false.", e);
            return false;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error(
                        "FT_SnapshotDAO.writeBeanToDB() - general exception caught, "
                                + "logging and returning false.", e);
            return false;
        }

        if (closeSession)
            SessionManager.closeSession();
        return success;
    }

    // writes the bean and its revisions as they are, without assigning IDs
    public static boolean writeBeanToDBWithoutIDs(FtSnapshotBean snapshotBean,
                                                  Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.writeBeanToDB_withoutIDs - invoked.");

        boolean success = true;

        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }

        try {
            // Same order and per-revision flush as writeBeanToDB, but every text, vectors,
            // revision and snapshot id is used as the caller set it, so the ids must be filled in
            // beforehand.
            List revList = snapshotBean.getRevList();
            for (int i = 0; i < revList.size(); i++) {
                if (((FtSnapshotRevBean) revList.get(i)).getTextBean() != null)
                    session
                            .saveOrUpdate(((FtSnapshotRevBean) revList.get(i))
                                    .getTextBean());

                if (((FtSnapshotRevBean) revList.get(i)).getVectorsBean() != null)
                    session
                            .saveOrUpdate(((FtSnapshotRevBean) revList.get(i))
                                    .getVectorsBean());

                session.saveOrUpdate(revList.get(i));
                session.flush();
            }
            session.merge(snapshotBean);
            session.flush();

        } catch (HibernateException e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("FT_SnapshotDAO.writeBeanToDB() - HibernateException caught,"
                        + " logging and returning false.", e);
            return false;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error(
                        "FT_SnapshotDAO.writeBeanToDB() - general exception caught, "
                                + "logging and returning false.", e);
            return false;
        }
        if (closeSession)
            SessionManager.closeSession();
        return success;
    }

    public static boolean deleteBeanFromDB(FtSnapshotBean snapshotBean,
                                           Session session) {

        boolean success = true;
        try {
            log.info("FT_SnapshotDAO.deleteBeanFromDB() - invoked with id of incoming bean = ["
                            + snapshotBean.getRevList().size() + "]");

            // update reattaches the snapshot to this session before its parts are deleted; the
            // session must not be null.
            session.update(snapshotBean);

            // Each revision is unlinked by setting its snapshot id to 0, then deleted before its
            // text and vectors rows, and the snapshot row goes last. Nothing is flushed here, so
            // the deletes run at the caller's flush or commit, and errors raised then are not
            // caught by this method.
            for (int i = 0; i < snapshotBean.getRevList().size(); i++) {
                ((FtSnapshotRevBean) snapshotBean.getRevList().get(i))
                        .setIdSnapshot(0L);
                session.delete(((FtSnapshotRevBean) snapshotBean.getRevList().get(
                        i)));

                if (((FtSnapshotRevBean) snapshotBean.getRevList().get(i))
                        .getTextBean() != null) {
                    session.delete(((FtSnapshotRevBean) snapshotBean
                            .getRevList().get(i)).getTextBean());
                }

                if (((FtSnapshotRevBean) snapshotBean.getRevList().get(i))
                        .getVectorsBean() != null) {
                    session.delete(((FtSnapshotRevBean) snapshotBean
                            .getRevList().get(i)).getVectorsBean());
                }
            }
            session.delete(snapshotBean);
        } catch (HibernateException e) {
            e.printStackTrace();
            if (log.isEnabledFor(Level.ERROR))
                log.error("FT_SnapshotDAO.deleteBeanFromDB() - HibernateException caught,"
                        + " logging and returning false.");
            // Either kind of exception makes the result false; deletes already scheduled in the
            // session before the error stay scheduled.
            success = false;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error(
                        "FT_SnapshotDAO.deleteBeanFromDB() - general exception caught, "
                                + "logging and returning false.", e);
            success = false;
        }

        return success;
    }

    public static Date getLastModifiedDateForProject(int pid, Session session) {
        log.info("FT_SnapshotDAO.getLastModifiedDateForProject() - invoked with project id: " + pid);
        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }

        Date lastModDate = null;

        // Reads visible snapshots without the view check. The sort has no effect on the result,
        // since every revision of every snapshot is scanned for the latest creation date.
        List<FtSnapshotBean> allProjectSnapshots = querySnapshotsForProject(pid, true, session, false);

        Iterator snapIt = allProjectSnapshots.iterator();
        while (snapIt.hasNext()) {
            FtSnapshotBean snapshot = (FtSnapshotBean) snapIt.next();
            List<FtSnapshotRevBean> revisions = snapshot.getRevList();
            Iterator it = revisions.iterator();
            while (it.hasNext()) {
                FtSnapshotRevBean rev = (FtSnapshotRevBean) it.next();
                // Keeps the maximum: creation dates 10:00, 12:00 and 11:00 give 12:00, and of
                // equal dates the first one found is kept. The result is null when the project has
                // no snapshots or no revisions.
                if (lastModDate == null) {
                    // first revision, just update the last modified date
                    lastModDate = rev.getDateCreated();
                } else {
                    // recalculate last modified date
                    Date currentRevDate = rev.getDateCreated();
                    Calendar lastModCal = new GregorianCalendar();
                    lastModCal.setTimeInMillis(currentRevDate.getTime());

                    Calendar lastValidModCal = new GregorianCalendar();
                    lastValidModCal.setTimeInMillis(lastModDate.getTime());
                    // if the last mod date is before the
                    // current revision date, then we can update the last mod,
                    // otherwise
                    // this old revision can be ignored
                    if (lastValidModCal.before(lastModCal)) {
                        lastModDate = rev.getDateCreated();
                    }
                }
            }
        }

        if (closeSession)
            SessionManager.closeSession();

        return lastModDate;
    }

    /**
     * Builds a sample snapshot bean with numbered sample revisions.
     */
    public static FtSnapshotBean createSampleSnapshotBean(
            int numRevsPerSnapshot, int idProject, int idSheet) {
        // No ids are set here, so writeBeanToDB assigns negative ids to every row. Revisions get
        // revOrder 0 to n-1, author 1, and numbered text and vectors such as "text for rev bean
        // #0"; with numRevsPerSnapshot 0 the revision list is empty.
        List revList = new ArrayList<FtSnapshotRevBean>(numRevsPerSnapshot);

        for (int i = 0; i < numRevsPerSnapshot; i++) {
            FtVectorsBean vecBean = new FtVectorsBean();
            vecBean.setVectors("vectors for rev bean #" + i);

            FtTextBean textBean = new FtTextBean();
            textBean.setText("text for rev bean #" + i);

            FtSnapshotRevBean revBean = new FtSnapshotRevBean();
            revBean.setIdAuthor(1L);
            revBean.setRevOrder(i);
            revBean.setDateCreated(new Date(System.currentTimeMillis()));

            revBean.setTextBean(textBean);
            revBean.setVectorsBean(vecBean);
            revList.add(revBean);
        }

        FtSnapshotBean sampleSnapshotBean = new FtSnapshotBean();
        sampleSnapshotBean.setIdSheet(idSheet);
        sampleSnapshotBean.setIdProj(idProject);
        sampleSnapshotBean.setIdCreator(1L);
        sampleSnapshotBean.setTitle("Title");
        sampleSnapshotBean.setImagePath("This is a really long path");
        sampleSnapshotBean.setVisible(0);
        sampleSnapshotBean.setViewRestricted(0);
        sampleSnapshotBean.setRevList(revList);
        return sampleSnapshotBean;
    }

    public static boolean markSnapshotNotInSync(FtSnapshotBean bean, Session session) {
        // Stores inSync 0 through mergeSnapshotWithSync, with the same session handling and false
        // on failure.
        return mergeSnapshotWithSync(bean, session, 0);
    }

    public static boolean mergeSnapshotWithSync(FtSnapshotBean snapshotBean, Session session, int flag) {
        boolean success = true;

        boolean closeSession = false;
        if (session == null) {
            session = SessionManager.openSession();
            closeSession = true;
        }

        try {
            // The flag is set on the caller's bean before merging, so the bean keeps the new value
            // even when merge fails and false is returned. Nothing is flushed or committed here.
            snapshotBean.setInSync(flag);
            session.merge(snapshotBean);
        } catch (HibernateException e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("FT_SnapshotDAO.writeBeanToDB() - HibernateException caught,"
                        + " logging and returning false.", e);
            return false;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error(
                        "FT_SnapshotDAO.writeBeanToDB() - general exception caught, "
                                + "logging and returning false.", e);
            return false;
        }

        if (closeSession)
            SessionManager.closeSession();
        return success;
    }

    public static void deleteSnapshotsFromQuery(Session session, Query query) {
        // The query results are the session's persistent beans, and each is deleted with its
        // revisions, text and vectors through deleteBeanFromDB; the deletes run when the caller
        // flushes or commits.
        List list = query.list();
        for (int i = 0; i < list.size(); i++) {
            deleteBeanFromDB((FtSnapshotBean) list.get(i), session);
        }
    }

    public static boolean deleteSnapshotsForProject(int pid, Session session) {
        boolean success = true;
        try {
            StringBuilder queryString = new StringBuilder();
            // Only positive ids are selected, so locally created snapshots with negative ids are
            // kept. The result is false only when building or running the query throws a
            // HibernateException, because deleteBeanFromDB catches its own errors.
            queryString.append(" from FtSnapshotBean as snaphot where snaphot.idProj = ? and snaphot.id > 0");
            Query query = session
                    .createQuery(queryString.toString());
            query.setLong(0, new Long(pid));
            deleteSnapshotsFromQuery(session, query);
        } catch (HibernateException e) {
            if (log.isInfoEnabled())
                log.info("CategoryDAO.purgeCategories() - exception:", e);
            success = false;
        }
        return success;
    }

    public static void updateUserId(Integer origUserId, int newUserId,
                                    Session session) {
        if (log.isInfoEnabled())
            log.info("FT_SnapshotDAO.updateUserId ----> invoked.");

        boolean changed = false;
        StringBuilder queryString = new StringBuilder();
        queryString.append(" from FtSnapshotBean as snap ");
        Query query = session.createQuery(queryString.toString());
        // Loads every snapshot in the table, across all projects, as live entities. The creator
        // and every revision author equal to origUserId are replaced, and only snapshots with a
        // change are merged; origUserId must not be null.
        ArrayList<FtSnapshotBean> snapshotList = copySnapshotsFromQuery(session, query, false, false);
        for (FtSnapshotBean current : snapshotList) {
            // changed is reset for each snapshot, so an unchanged snapshot is not merged because
            // of the one before it.
            changed = false;
            if (current.getIdCreator() == origUserId.intValue()) {
                current.setIdCreator(newUserId);
                changed = true;
            }
            for (int i = 0; i < current.getRevList().size(); i++) {
                if (((FtSnapshotRevBean) current.getRevList().get(i))
                        .getIdAuthor() == origUserId.intValue()) {
                    ((FtSnapshotRevBean) current.getRevList().get(i))
                            .setIdAuthor(newUserId);
                    changed = true;
                }
            }
            if (changed)
                session.merge(current);
        }
    }

    public static void updateSheetId(int sheetId, int newSheetId, Session session) {
        StringBuilder queryString = new StringBuilder();
        queryString.append(" from FtSnapshotBean as snap ");
        Query query = session.createQuery(queryString.toString());
        // Scans every snapshot rather than querying by sheet, and merges those on sheetId so they
        // point at newSheetId; nothing is flushed here.
        ArrayList<FtSnapshotBean> snapshotList = copySnapshotsFromQuery(session, query, false, false);
        for (FtSnapshotBean current : snapshotList) {
            if (current.getIdSheet() == sheetId) {
                current.setIdSheet(newSheetId);
                session.merge(current);
            }
        }
    }

    public static HashMap<String, ArrayList<FtSnapshotBean>> groupSnapshotsByNumberForProject(int projectId) {
        // Opens and closes its own session for the grouping.
        return groupSnapshotsByNumber(projectId, null);
    }

    public static HashMap<String, ArrayList<FtSnapshotBean>> groupSnapshotsByNumber(int projectId, Session session) {
        boolean closeSession = false;
        if (session == null) {
            closeSession = true;
            session = SessionManager.openSession();
        }
        HashMap<String, ArrayList<FtSnapshotBean>> retval = new HashMap<String, ArrayList<FtSnapshotBean>>();
        HashMap<Long, String> sheetMap = new HashMap<Long, String>();
        // Groups the project's visible, view-permitted snapshots by the number of the drawing they
        // sit on. sheetMap caches sheet id to number, so each drawing that is used is looked up
        // only once.
        ArrayList<FtSnapshotBean> snapshots = getSnapshotsForProjectNoSort(projectId, session);
        // The set id comes from the current project in ProjectFacade, not from projectId.
        int setId = DrawingSetDAO.getSetIdForProject(ProjectFacade.getCurrentProjectId(), session);
        // snapshots on drawings of the current project's set are skipped
        for (FtSnapshotBean snapshot : snapshots) {
            long id = snapshot.getIdSheet();
            String number = "";
            if (sheetMap.containsKey(id))
                number = sheetMap.get(id);
            else {
                FtDrawingBean drawing = DrawingDAO.findDrawingById((int) id, session);
                // Sheets whose drawing is in that set are not cached, so they are looked up again
                // for each snapshot on them. A sheet whose drawing is not found is not cached
                // either, and its snapshots are grouped under the initial number.
                if (drawing != null && drawing.getSet_id() == setId)
                    continue;
                if (drawing != null) {
                    number = drawing.getNumber();
                    sheetMap.put(id, number);
                }
            }
            // Two snapshots on a drawing numbered A-101 and one on A-102 give two keys, with lists
            // of two and one snapshots in query order.
            if (retval.containsKey(number)) {
                retval.get(number).add(snapshot);
            } else {
                ArrayList<FtSnapshotBean> list = new ArrayList<FtSnapshotBean>();
                list.add(snapshot);
                retval.put(number, list);
            }
        }
        if (closeSession)
            SessionManager.closeSession();
        return retval;
    }
}
