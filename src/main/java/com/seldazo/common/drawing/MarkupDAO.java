/*
 * Reads, writes, counts and deletes drawing markups through Hibernate, where each markup owns a
 * list of revisions and each revision may carry one text record and one vectors record. Reads run
 * an HQL query and mostly pass the result through copyMarkupList, which builds detached copies of
 * the whole markup, revision, text and vector tree and can drop markups the current user may not
 * view. Writes go through writeMarkupToDB, which saves texts, vectors and revisions before merging
 * the markup itself. New rows get negative IDs, counted down from the smallest negative ID already
 * stored. Most methods take a Session: given null, they open one through SessionManager and close
 * it before returning, while a passed-in session and its transaction stay the caller's to commit
 * and close.
 */
package com.seldazo.common.drawing;

import com.seldazo.common.AppSettings;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtMarkupRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.session.UserSession;
import com.seldazo.common.hibernate.drawing.AsBuiltLayerDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds only static methods; the logger is the only shared state, and sessions come either from
 * the caller or from SessionManager for the length of one call.
 */
public class MarkupDAO {

    /**
     * Values for the visibilityFilter argument of countMarkupsForProject, where any other value
     * falls to the default branch and behaves like NO_FILTER. A stored visible value of 0 means
     * shown, so VISIBLE_ONLY matches visible = 0 and HIDDEN_ONLY matches any non-zero value.
     */
    public static final int NO_FILTER = 0;
    public static final int VISIBLE_ONLY = 1;
    public static final int HIDDEN_ONLY = 2;

    /**
     * Logs under the AsBuiltLayerDAO category, so the log level set for that class also controls
     * these messages.
     */
    private static Logger log = Logger.getLogger(AsBuiltLayerDAO.class);

    /**
     * Stores a new markup for the sheet in its own session and transaction and returns its ID, or
     * 0 when the write fails and is rolled back. The markup and the text and vectors of its
     * current revision get fresh negative IDs first; writeMarkupToDB only generates IDs for zero
     * values, so these are kept, while the revisions receive their IDs inside writeMarkupToDB.
     */
    public static long insertLayer(int sheetID, FtMarkupBean markupBean) {

        if (log.isEnabledFor(Level.WARN)) {
            log.warn("FT_MarkupDAO.createNewOutOfSyncMarkup() - inserting a layer for sheetID = [" + sheetID + "], userid= [" + markupBean.getIdCreator() + "]");
        }

        Session session = SessionManager.getSession();
        long curTime = System.currentTimeMillis();

        // A caller-supplied creation date is kept; the last-modified date is always reset, so for
        // a fresh bean both equal curTime.
        if (markupBean.getDate_created() == null) {
            markupBean.setDate_created(new Date(curTime));
        }
        markupBean.setDate_last_modified(new Date(curTime));
        markupBean.setIdSheet(sheetID);

        // Get next ID from the database.
        long nextID = getNextMarkupId(session);
        markupBean.setId(nextID);
        // The current revision must point back at the new markup ID before writing, because
        // writeMarkupToDB saves revisions before the markup.
        markupBean.getCurrentRevision().setIdMarkup(nextID);

        // Text and vectors are optional, so IDs are drawn only for those present.
        if (markupBean.getCurrentRevision().getVectorsBean() != null) {
            long nextVectorsID = getNextVectorId(session);
            markupBean.getCurrentRevision().getVectorsBean().setId(nextVectorsID);
        }
        if (markupBean.getCurrentRevision().getTextBean() != null) {
            long nextTextID = getNextTextId(session);
            markupBean.getCurrentRevision().getTextBean().setId(nextTextID);
        }

        // write incoming bean and its rev list to the DB.
        Transaction ht = session.beginTransaction();
        // A failed write rolls back every text, vector and revision row already flushed in this
        // transaction; 0 serves as the failure value because generated IDs are negative.
        if (!writeMarkupToDB(markupBean, session)) {
            ht.rollback();
            SessionManager.closeSession();
            return 0;
        }
        ht.commit();
        SessionManager.closeSession();

        return markupBean.getId();
    }

    /**
     * Returns detached copies of the shown markups (visible 0) on one sheet that the current user
     * may view. With a null session one is opened and closed here; a passed-in session is left
     * open.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<FtMarkupBean> getMarkupsForSheet(int sheetID, Session session) {

        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getMarkupsForSheet() - invoked.");
        }

        // The temporary sessionFlag keeps track of if the session was created
        // or was passed in.
        boolean tempSessionFlag = false;

        if (session == null) {
            tempSessionFlag = true;
            session = SessionManager.getSession();
        }

        Query query = session.createQuery(" from FtMarkupBean as snapshot where snapshot.idSheet = ? "
                                                  + " and snapshot.visible = ? ");
        // The sheet ID is bound as a long and the visible flag as a byte, matching the positional
        // parameters in order.
        query.setLong(0, new Long(sheetID));
        query.setByte(1, (byte) 0);

        // always copying now.
        ArrayList<FtMarkupBean> markupList = copyMarkupList(session, query, true, true);

        if (tempSessionFlag) {
            SessionManager.closeSession();
        }

        return markupList;
    }

    /**
     * Loads and copies every out-of-sync markup of the project only to take the list size, so the
     * cost grows with the number and size of those markups.
     */
    public static int countOutOfSyncMarkups(int projectID) {
        int rval = getOutOfSyncMarkupsForProject(projectID).size();
        return rval;
    }

    /**
     * Returns copies of all markups of the project whose inSync flag is 0, hidden ones included
     * and without the view-access filter, using a session opened and closed here.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<FtMarkupBean> getOutOfSyncMarkupsForProject(int projID) {
        if (log.isInfoEnabled()) {
            log.info("AsBuiltLayerDAO.getOutOfSyncMarkupsForProject() - invoked with projectID = [" + projID + "]");
        }

        Session session = SessionManager.getSession();

        Query query = session.createQuery(" from FtMarkupBean as markup where markup.idProj = ?  and markup.inSync = ? ");
        query.setInteger(0, projID);
        query.setInteger(1, 0);

        ArrayList<FtMarkupBean> markupList = copyMarkupList(session, query, true, false);

        SessionManager.closeSession();
        return markupList;
    }

    /**
     * Counts the project's shown markups that the current user may view, since
     * loadMarkupsForProject copies with view filtering.
     */
    public static int countLayersForProject(int projectID) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getLayersCountForProject() - invoked.");
        }
        return loadMarkupsForProject(projectID).size();
    }

    /**
     * Writes into bean how many of the project's shown, viewable markups are clouds and how many
     * are drawn markups, judged only by the last revision in each list: a non-zero cloudX counts
     * as a cloud. For example, three markups whose last revisions have cloudX 21, 0 and 0 give one
     * cloud and two drawn markups.
     */
    public static void updateMarkupCounts(int projectID, ProjectDetailsBean bean) {

        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getLayersCountForProject() - invoked.");
        }
        int countClouds = 0;
        int countMarkups = 0;

        ArrayList<FtMarkupBean> markupList = loadMarkupsForProjectInSession(projectID, null);
        for (FtMarkupBean markup : markupList) {
            // Assumes every markup has at least one revision; an empty list gives index -1.
            int index = markup.getRevList().size() - 1;
            if (markup.getRevision(index).getCloudX() != 0) {
                countClouds++;
            } else {
                countMarkups++;
            }
        }

        bean.setCountMarkupsDraw(countMarkups);
        bean.setCountMarkupsCloud(countClouds);
    }

    /**
     * Entry point of the chain loadMarkupsForProject, loadMarkupsForProjectInSession,
     * fetchMarkupsForProjectUnsorted, fetchMarkupsForProject, using a session opened and closed
     * inside.
     */
    public static ArrayList<FtMarkupBean> loadMarkupsForProject(int projectID) {
        return loadMarkupsForProjectInSession(projectID, null);
    }

    /**
     * Copies are always made here, so the returned beans are detached and view-filtered.
     */
    public static ArrayList<FtMarkupBean> loadMarkupsForProjectInSession(int projectID, Session session) {
        return fetchMarkupsForProjectUnsorted(projectID, session, true);
    }

    /**
     * With copy false the raw list of session-bound entities comes back and no view filter
     * applies, because copyMarkupList filters only while copying.
     */
    public static ArrayList<FtMarkupBean> fetchMarkupsForProjectUnsorted(int projectID, Session session, boolean copy) {
        return fetchMarkupsForProject(projectID, session, copy, false);
    }

    /**
     * Loads the project's shown markups (visible 0), copied and view-filtered when copy is true,
     * otherwise the raw entities unfiltered; with doSort true they are ordered by last-modified
     * date, newest first.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<FtMarkupBean> fetchMarkupsForProject(int projectID, Session session, boolean copy, boolean doSort) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getMarkupsForProject() - invoked.");
        }
        boolean tempSessionFlag = false;

        if (session == null) {
            tempSessionFlag = true;
            session = SessionManager.getSession();
        }
        // Read before beginTransaction, because after that call the session's transaction would
        // always report as active.
        boolean ownTx = !session.getTransaction().isActive(); // a caller's transaction stays the caller's
        Transaction tx = session.beginTransaction();

        StringBuilder b = new StringBuilder();
        b.append(" from FtMarkupBean as layerBean where layerBean.idProj = ? and layerBean.visible=0 ");

        Query query = session.createQuery(b.toString());
        query.setLong(0, new Long(projectID));

        ArrayList<FtMarkupBean> markupList = copyMarkupList(session, query, true, copy);

        if (ownTx) tx.commit();

        if (tempSessionFlag) {
            SessionManager.closeSession();
        }

        // Sorting happens after the session is closed and only reorders the list in memory.
        if (doSort) {
            for (FtMarkupBean bean : markupList) {
                if (log.isInfoEnabled()) {
                    log.info("FT_MarkupDAO.getMarkupsForProject - [" + bean.getId() + "]");
                }
            }
            // The parameters are named in reverse (b, a), so comparing a's date to b's gives
            // descending order: a markup modified at 10:00 sorts before one modified at 09:00.
            Collections.sort(markupList, new Comparator<FtMarkupBean>() {
                @Override
                public int compare(FtMarkupBean b, FtMarkupBean a) {
                    int rval = 0;
                    try {
                        // Most recently modified markups first.
                        rval = a.getDate_last_modified().compareTo(b.getDate_last_modified());
                    } catch (Exception ex) {
                        // A failing comparison, such as one with a null last-modified date, is
                        // logged and treated as equal, so the sort carries on.
                        log.error("FT_MarkupDAO.getMarkupsForProject - exception!!", ex);
                    }
                    return rval;
                }
            });

            if (log.isInfoEnabled()) {
                log.info("FT_MarkupDAO.getMarkupsForProject - after sort.");
            }

            for (FtMarkupBean bean : markupList) {
                if (log.isInfoEnabled()) {
                    log.info("FT_MarkupDAO.getMarkupsForProject - [" + bean.getId() + "]");
                }
            }
        }
        return markupList;
    }

    /**
     * Replaces outgoingBean with incomingBean in one transaction: delete the old markup tree,
     * write the new one marked in sync (inSync 1), then repoint fast links of the markup link
     * types from the old ID to the new one. If the write fails, the whole transaction, the delete
     * included, is rolled back and the method returns without a signal.
     */
    public static void swapInSyncMarkup(FtMarkupBean outgoingBean, FtMarkupBean incomingBean) {

        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.swapAndSaveInSyncBean() - invoked, old id=[" + outgoingBean.getId() + "], new id=["
                    + incomingBean.getId() + "]");
        }

        long oldID = 0;
        long newID = 0;

        // First step: delete the outgoing bean from the DB.
        Session session = SessionManager.getSession();
        Transaction ht = session.beginTransaction();
        oldID = outgoingBean.getId();
        newID = incomingBean.getId();
        deleteMarkupFromDB(outgoingBean, session);

        // Second step: write incomingBean to DB in the same transaction.
        incomingBean.setInSync(1);
        if (!writeMarkupToDB(incomingBean, session)) {
            ht.rollback();
            SessionManager.closeSession();
            return;
        }

        // Runs in the same session and transaction, so fast links change only when the delete and
        // write commit together.
        FastLinkDao.updateIdForFastlinkTarget(outgoingBean.getIdProj(), AppSettings.getMarkupLinkTypes(), oldID, newID, session);

        ht.commit();
        SessionManager.closeSession();
    }

    /**
     * Writes incomingBean with the given inSync status. Given a null session it opens a session
     * and transaction, commits and closes them; given a session, ht is not used and the caller
     * must commit. The method returns nothing, so a failed write shows only in the log.
     */
    public static void saveLocalBean(FtMarkupBean incomingBean, Session session, Transaction ht, int inSyncStatus) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.saveOrUpdateLocalBean() - attempting to save bean with ID = [" + incomingBean.getId() + "]");
        }

        // if no session passed in, create one
        boolean sessionFlag = false;
        if (session == null) {
            sessionFlag = true;
            session = SessionManager.getSession();
            ht = session.beginTransaction();
        }

        incomingBean.setInSync(inSyncStatus);
        writeMarkupToDB(incomingBean, session);
        if (sessionFlag == true) {
            ht.commit();
            SessionManager.closeSession();
        }
    }

    /**
     * Returns the newest creation date among all revisions of the project's shown markups, or null
     * when there are none. It reads the raw, uncopied entities, so no view filter applies. A later
     * date replaces latestDate, while an equal one keeps the date found first.
     */
    public static Date getLatestRevisionDate(int projectId, Session session) {

        ArrayList<FtMarkupBean> beanList = fetchMarkupsForProjectUnsorted(projectId, session, false);
        Date latestDate = null;

        for (FtMarkupBean markupBean : beanList) {
            // get a list of the revisions
            List<FtMarkupRevBean> rList = markupBean.getRevList();
            for (FtMarkupRevBean revBean : rList) {
                // A null date taken as the seed is simply replaced by the next revision's date,
                // while a null date met later throws in getTime.
                if (latestDate == null) {
                    latestDate = revBean.getDateCreated();
                } else {
                    Date current = revBean.getDateCreated();
                    Calendar currentCal = new GregorianCalendar();
                    currentCal.setTimeInMillis(current.getTime());

                    Calendar latestCal = new GregorianCalendar();
                    latestCal.setTimeInMillis(latestDate.getTime());

                    // The Calendar pair compares the same millisecond values that Date.before
                    // would compare.
                    if (latestCal.before(currentCal)) {
                        latestDate = revBean.getDateCreated();
                    }
                }
            }
        }
        return latestDate;
    }

    /**
     * Counts AsBuiltLayerBean rows for a project by listing them and taking the size. Conditions
     * are appended in a fixed order, so the date, when given, is always the second positional
     * parameter. Example: VISIBLE_ONLY, a pastDate and pendingOnly false give "from
     * AsBuiltLayerBean as layerBean where layerBean.proj_id = ? and layerBean.visible = 0 and
     * layerBean.date_created <= ? and layerBean.cloudX = 0".
     */
    public static int countMarkupsForProject(int projectID, int visibilityFilter, Date pastDate, boolean pendingOnly) {
        if (log.isInfoEnabled()) {
            log.info("AsBuiltLayerDAO.getMarkupCountForProject() - invoked.");
        }
        Session session = SessionManager.getSession();

        StringBuilder b = new StringBuilder();
        b.append(" from AsBuiltLayerBean as layerBean where layerBean.proj_id = ? ");

        switch (visibilityFilter) {
            case VISIBLE_ONLY:
                b.append(" and layerBean.visible = 0");
                break;
            case HIDDEN_ONLY:
                b.append(" and layerBean.visible != 0");
                break;
            case NO_FILTER:
            default:
                break;
        }

        if (pastDate != null) {
            b.append(" and layerBean.date_created <= ?");
        }

        // A cloudX condition is always added: pendingOnly counts rows with non-zero cloudX,
        // otherwise only rows with cloudX 0, so no single call counts both kinds.
        if (pendingOnly) {
            b.append(" and layerBean.cloudX != 0");
        } else {
            b.append(" and layerBean.cloudX = 0");
        }

        Query query = session.createQuery(b.toString());
        query.setInteger(0, projectID);

        if (pastDate != null) {
            query.setDate(1, pastDate);
        }

        @SuppressWarnings("rawtypes")
        List projectResults = query.list();
        int markupsCount = projectResults.size();
        SessionManager.closeSession();
        return markupsCount;
    }

    /**
     * Hands out the next free negative markup ID. Markups with negative IDs are listed in
     * ascending order, so the first is the smallest, and one less is returned: stored IDs -1, -2
     * and -5 give -6, and no negative IDs give -1. Positive IDs never take part. Each returned ID
     * must be saved and flushed before the next call, since the value comes only from rows the
     * query can already see.
     */
    public static long getNextMarkupId(Session temp) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getNextIDForFTMarkupTable() - invoked.");
        }

        boolean weOpenedSession = false;
        if (temp == null) {
            weOpenedSession = true;
            temp = SessionManager.getSession();
        }

        long result = -1;
        @SuppressWarnings("unchecked")
        List<FtMarkupBean> temporaryList = temp.createQuery(" from FtMarkupBean as markupBean where markupBean.id < 0 order by markupBean.id ").list();
        // If decrementing the smallest ID wrapped past Long.MIN_VALUE the value would turn
        // positive, and the default -1 is kept.
        if (temporaryList.size() != 0) {
            long temp2 = temporaryList.get(0).getId();
            temp2--;
            if (temp2 < 0) {
                result = temp2;
            }
        }
        log.info("FT_MarkupDAO.getNextIDForFTMarkupTable() - returning [" + result + "]");

        if (weOpenedSession) {
            SessionManager.closeSession();
        }
        return result;
    }

    /**
     * Same negative countdown as getNextMarkupId, over text rows; the session must be non-null
     * because none is opened here.
     */
    static long getNextTextId(Session temp) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getNextIDForFtTextTable() - invoked.");
        }
        long nextID = -1;
        @SuppressWarnings("unchecked")
        List<FtTextBean> temporaryList = temp.createQuery(" from FtTextBean as textBean where textBean.id < 0 order by textBean.id ").list();
        if (temporaryList.size() != 0) {
            long temp2 = temporaryList.get(0).getId();
            temp2--;
            if (temp2 < 0) {
                nextID = temp2;
            }
        }
        log.info("FT_MarkupDAO.getNextIDForFtTextTable() - returning [" + nextID + "]");
        return nextID;
    }

    /**
     * Same negative countdown over vectors rows; requires an open session.
     */
    static long getNextVectorId(Session session) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getNextIDForFtVectorTable() - invoked.");
        }
        long result = -1;

        @SuppressWarnings("unchecked")
        List<FtVectorsBean> vectorList = session.createQuery(" from FtVectorsBean as vectorBean where vectorBean.id < 0 order by vectorBean.id ").list();
        if (vectorList.size() != 0) {
            long temp2 = vectorList.get(0).getId();
            temp2--;
            if (temp2 < 0) {
                result = temp2;
            }
        }
        log.info("FT_MarkupDAO.getNextIDForFtVectorTable() - returning [" + result + "]");
        return result;
    }

    /**
     * Same negative countdown over revision rows; requires an open session.
     */
    static long getNextRevisionId(Session session) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.getNextIDForFtMarkupRevisionTable() - invoked.");
        }
        long result = -1;

        @SuppressWarnings("unchecked")
        List<FtMarkupRevBean> results = session.createQuery(" from FtMarkupRevBean as revbean where revbean.id < 0 order by revbean.id ").list();
        if (results.size() != 0) {
            long temp2 = results.get(0).getId();
            temp2--;
            if (temp2 < 0) {
                result = temp2;
            }
        }
        log.info("FT_MarkupDAO.getNextIDForFtMarkupRevisionTable() - returning [" + result + "]");
        return result;
    }

    // Copies the query's markups together with their revisions, texts and vectors, optionally
    // keeping only those the user may view. Without copying, the raw query result is returned.
    @SuppressWarnings("unchecked")
    public static ArrayList<FtMarkupBean> copyMarkupList(Session session, Query query, boolean doCopy,
                                                         boolean filterByViewCapability) {

        ArrayList<FtMarkupBean> rval = new ArrayList<FtMarkupBean>();

        // The query runs once, and its list is either copied or handed back unchanged.
        List<FtMarkupBean> listToCopy = query.list();

        if (doCopy) {
            if (listToCopy.size() > 0) {
                for (int i = 0; i < listToCopy.size(); i++) {
                    FtMarkupBean currentBean = listToCopy.get(i);
                    // Only the fields set below are carried into the copy.
                    FtMarkupBean copyBean = new FtMarkupBean();
                    copyBean.setId(currentBean.getId());
                    copyBean.setIdSheet(currentBean.getIdSheet());
                    copyBean.setIdProj(currentBean.getIdProj());
                    copyBean.setIdCreator(currentBean.getIdCreator());
                    copyBean.setTitle(currentBean.getTitle());
                    copyBean.setVisible(currentBean.getVisible());
                    copyBean.setViewRestricted(currentBean.getViewRestricted());
                    copyBean.setInSync(currentBean.getInSync());
                    copyBean.setDate_created(currentBean.getDate_created());
                    copyBean.setDate_last_modified(currentBean.getDate_last_modified());

                    // Revisions are copied in list order, so the copy keeps the same order as the
                    // entity's list.
                    List<FtMarkupRevBean> currentRevList = currentBean.getRevList();
                    List<FtMarkupRevBean> tempRevList = new ArrayList<FtMarkupRevBean>();
                    // create a new version of the rev list.
                    for (int j = 0; j < currentRevList.size(); j++) {

                        FtMarkupRevBean tempRevBean = currentRevList.get(j);
                        FtMarkupRevBean copyRevBean = new FtMarkupRevBean();
                        copyRevBean.setId(tempRevBean.getId());
                        copyRevBean.setIdMarkup(tempRevBean.getIdMarkup());
                        copyRevBean.setIdAuthor(tempRevBean.getIdAuthor());
                        copyRevBean.setRevOrder(tempRevBean.getRevOrder());
                        // Every revision needs a non-null creation date; a null one throws and
                        // aborts the whole copy.
                        copyRevBean.setDateCreated(new Date(tempRevBean.getDateCreated().getTime()));
                        copyRevBean.setMarkupPosX(tempRevBean.getMarkupPosX());
                        copyRevBean.setMarkupPosY(tempRevBean.getMarkupPosY());
                        copyRevBean.setMarkupMagnification(tempRevBean.getMarkupMagnification());
                        copyRevBean.setCloudHeight(tempRevBean.getCloudHeight());
                        copyRevBean.setCloudWidth(tempRevBean.getCloudWidth());
                        copyRevBean.setCloudX(tempRevBean.getCloudX());
                        copyRevBean.setCloudY(tempRevBean.getCloudY());

                        // Text and vectors are copied, IDs included, only when the revision has
                        // them, so a copy has the same shape as its entity.
                        if (tempRevBean.getVectorsBean() != null) {
                            FtVectorsBean tempVectors = new FtVectorsBean();
                            tempVectors.setId(tempRevBean.getVectorsBean().getId());
                            tempVectors.setVectors(tempRevBean.getVectorsBean().getVectors());
                            copyRevBean.setVectorsBean(tempVectors);
                        }

                        if (tempRevBean.getTextBean() != null) {
                            FtTextBean tempText = new FtTextBean();
                            tempText.setId(tempRevBean.getTextBean().getId());
                            tempText.setText(tempRevBean.getTextBean().getText());
                            copyRevBean.setTextBean(tempText);
                        }
                        tempRevList.add(copyRevBean);
                    }
                    copyBean.setRevList(tempRevList);

                    // Alright, all data is extracted from the original bean.
                    if (filterByViewCapability) {
                        // The creator ID is narrowed to an int for the check; whether the user may
                        // view depends on the markup's viewRestricted value and its creator.
                        if (UserSession.checkAccess(UserSession.AccessRight.view, copyBean.getViewRestricted(),
                                                 new Long(copyBean.getIdCreator()).intValue())) {
                            rval.add(copyBean);
                        }
                    } else {
                        rval.add(copyBean);
                    }
                }
            }
            return rval;
        }
        // Without copying, filterByViewCapability has no effect, and the cast succeeds only when
        // the query's list is an ArrayList.
        return (ArrayList<FtMarkupBean>) listToCopy;
    }

    /**
     * Merges the bean into the session without flushing or committing, reporting any exception as
     * false instead of throwing it.
     */
    public static boolean mergeMarkupBean(FtMarkupBean bean, Session session) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.writeNewRevBeanToDB() - invoked.");
        }
        boolean rval = true;
        try {
            session.merge(bean);
        } catch (HibernateException ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeNewRevBeanToDB() - HibernateException caught, logging and returning false.",
                          ex);
            }
            return false;
        } catch (Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeNewRevBeanToDB() - general exception caught, logging and returning false.",
                          ex);
            }
            return false;
        }
        return rval;
    }

    /**
     * Persists a markup tree in the given session: for each revision its text and vectors are
     * saved, then the revision, then the session is flushed; after all revisions the markup is
     * merged and flushed. Any zero ID first gets a negative ID from the matching getNext method.
     * Exceptions are logged and give false, leaving rollback to the caller. Example: a markup with
     * two new revisions, written when stored revision IDs go down to -3, gets revision IDs -4 and
     * -5.
     */
    public static boolean writeMarkupToDB(FtMarkupBean incoming, Session hibSession) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.writeBeanToDB() - invoked.");
        }
        boolean result = true;
        boolean closeFlag = false;
        // A session opened here is closed before returning true.
        if (hibSession == null) {
            // we need to open a new session and close it.
            hibSession = SessionManager.getSession();
            closeFlag = true;
        }

        try {
            List<FtMarkupRevBean> tempRevList = incoming.getRevList();

            for (int i = 0; i < tempRevList.size(); i++) {

                // Texts and vectors are persisted only together with their revision.
                if (tempRevList.get(i).getTextBean() != null) {

                    // Non-zero IDs are kept, so beans that already carry IDs, as those from
                    // insertLayer do, are updated or saved under them.
                    if (tempRevList.get(i).getTextBean().getId() == 0) {
                        long nextTextID = getNextTextId(hibSession);
                        tempRevList.get(i).getTextBean().setId(nextTextID);
                    }

                    hibSession.saveOrUpdate(tempRevList.get(i).getTextBean());
                    log.info("FT_MarkupDAO.writeBeanToDB() - wrote text bean with id of["
                                     + tempRevList.get(i).getTextBean().getId() + "]");
                }

                if (tempRevList.get(i).getVectorsBean() != null) {

                    if (tempRevList.get(i).getVectorsBean().getId() == 0) {
                        long nextVectorsID = getNextVectorId(hibSession);
                        tempRevList.get(i).getVectorsBean().setId(nextVectorsID);
                    }
                    hibSession.saveOrUpdate(tempRevList.get(i).getVectorsBean());
                    log.info("FT_MarkupDAO.writeBeanToDB() - wrote vector bean with id of["
                                     + tempRevList.get(i).getVectorsBean().getId() + "]");
                }

                if (tempRevList.get(i).getId() == 0) {
                    long nextRevisionId = getNextRevisionId(hibSession);
                    tempRevList.get(i).setId(nextRevisionId);
                }

                hibSession.saveOrUpdate(tempRevList.get(i));
                log.info("FT_MarkupDAO.writeBeanToDB() - wrote rev bean with id of[" + tempRevList.get(i).getId() + "]");
                // Flushing after each revision writes its rows before the next getNext query runs,
                // so consecutive new revisions get distinct IDs.
                hibSession.flush();
            }

            if (incoming.getId() == 0) {
                long nextID = getNextMarkupId(hibSession);
                incoming.setId(nextID);
            }

            // merge, unlike saveOrUpdate, leaves incoming itself detached and works on a
            // session-managed instance, which suits beans copied by copyMarkupList.
            hibSession.merge(incoming);
            log.info("FT_MarkupDAO.writeBeanToDB() - wrote rev bean with id of[" + incoming.getId() + "]");
            hibSession.flush();

        } catch (HibernateException e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeBeanToDB() - HibernateException caught, logging and returning false.", e);
            }
            return false;
        } catch (Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeBeanToDB() - general exception caught, logging and returning false.", ex);
            }
            return false;
        }

        if (closeFlag) {
            SessionManager.closeSession();
        }

        return result;
    }

    // Like writeMarkupToDB, but neither gets nor generates IDs.
    public static boolean writeMarkupToDBWithoutIds(FtMarkupBean incoming, Session hibSession) {
        // Keeps the same save and flush order as writeMarkupToDB, so the caller must supply every
        // ID and a zero ID reaches saveOrUpdate unchanged. A null session is opened here and
        // closed before returning true.
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.writeBeanToDBW_withoutIDs - invoked.");
        }
        boolean result = true;
        boolean closeFlag = false;
        if (hibSession == null) {
            // we need to open a new session and close it.
            hibSession = SessionManager.getSession();
            closeFlag = true;
        }

        try {
            List<FtMarkupRevBean> tempRevList = incoming.getRevList();

            for (int i = 0; i < tempRevList.size(); i++) {

                // Texts and vectors are persisted only together with their revision.
                if (tempRevList.get(i).getTextBean() != null) {
                    hibSession.saveOrUpdate(tempRevList.get(i).getTextBean());
                }

                if (tempRevList.get(i).getVectorsBean() != null) {
                    hibSession.saveOrUpdate(tempRevList.get(i).getVectorsBean());
                }
                hibSession.saveOrUpdate(tempRevList.get(i));
                hibSession.flush();
            }
            hibSession.merge(incoming);
            hibSession.flush();

        } catch (HibernateException e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeBeanToDB() - HibernateException caught, logging and returning false.", e);
            }
            return false;
        } catch (Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeBeanToDB() - general exception caught, logging and returning false.", ex);
            }
            return false;
        }

        if (closeFlag) {
            SessionManager.closeSession();
        }

        return result;
    }

    /**
     * Deletes every markup the query returns in the given session; each delete reports failure
     * only to the log, and flushing and committing stay with the caller.
     */
    public static void deleteMarkupsFromQuery(Session session, Query markupQuery) {
        @SuppressWarnings("unchecked")
        List<FtMarkupBean> markupList = markupQuery.list();

        for (int i = 0; i < markupList.size(); i++) {
            deleteMarkupFromDB(markupList.get(i), session);
        }
    }

    /**
     * Deletes a markup tree in the given session without flushing: each revision with its text and
     * vectors, then the markup. update first attaches the bean to the session, which Hibernate
     * rejects when another instance with the same ID is already attached there; that error, like
     * any other, is logged and gives false.
     */
    public static boolean deleteMarkupFromDB(FtMarkupBean incoming, Session hibSession) {
        boolean result = true;
        try {
            log.info("FT_MarkupDAO.deleteBeanFromDB() - invoked with id of incoming bean = [" + incoming.getRevList().size() + "]");

            hibSession.update(incoming);

            // first, delete the rev list.
            for (int i = 0; i < incoming.getRevList().size(); i++) {
                // must destroy the parent before deleting the child rev.
                incoming.getRevList().get(i).setIdMarkup(0);

                // The revision row is deleted before its text and vectors rows, the reverse of the
                // save order in writeMarkupToDB.
                hibSession.delete(incoming.getRevList().get(i));
                if (incoming.getRevList().get(i).getTextBean() != null) {
                    hibSession.delete(incoming.getRevList().get(i).getTextBean());
                }

                if (incoming.getRevList().get(i).getVectorsBean() != null) {
                    hibSession.delete(incoming.getRevList().get(i).getVectorsBean());
                }
            }
            // The markup row goes last, after all its revisions.
            hibSession.delete(incoming);

        } catch (HibernateException e) {
            e.printStackTrace();
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.deleteBeanFromDB() - HibernateException caught, logging and returning false.");
            }
            result = false;
        }

        catch (Exception ex) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.deleteBeanFromDB() - general exception caught, logging and returning false.", ex);
            }
            result = false;
        }
        return result;
    }

    /**
     * Builds an unsaved markup with revListSize revisions, each holding its own text and vectors
     * and numbered by revOrder from 0. No IDs or markup dates are set here. cloudX 21 makes every
     * revision count as a cloud in updateMarkupCounts, and revListSize 0 gives an empty revision
     * list.
     */
    public static FtMarkupBean generateTestMarkup(int revListSize, int projectID, int idSheet) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.generateTestData() - invoked.");
        }
        FtMarkupRevBean tempRev;

        // A negative revListSize makes the ArrayList constructor throw IllegalArgumentException.
        List<FtMarkupRevBean> tempRevList = new ArrayList<FtMarkupRevBean>(revListSize);
        for (int i = 0; i < revListSize; i++) {
            FtVectorsBean tempVectors = new FtVectorsBean();
            tempVectors.setVectors("vectors for rev bean #" + i);
            FtTextBean tempText = new FtTextBean();
            tempText.setText("text for rev bean #" + i);

            tempRev = new FtMarkupRevBean();

            tempRev.setIdAuthor(1);
            tempRev.setRevOrder(i);
            tempRev.setMarkupMagnification(.20F);
            tempRev.setMarkupPosX(2);
            tempRev.setMarkupPosY(4);
            tempRev.setCloudHeight(56);
            tempRev.setCloudWidth(87);
            tempRev.setCloudX(21);
            tempRev.setCloudY(21);
            tempRev.setRevOrder(i);
            tempRev.setDateCreated(new Date(System.currentTimeMillis()));
            tempRev.setTextBean(tempText);
            tempRev.setVectorsBean(tempVectors);
            tempRevList.add(tempRev);
        }

        FtMarkupBean tempBean = new FtMarkupBean();
        tempBean.setIdSheet(idSheet);
        tempBean.setIdProj(projectID);
        tempBean.setIdCreator(1);
        tempBean.setTitle("Title");
        tempBean.setVisible(0);
        tempBean.setViewRestricted(0);
        tempBean.setRevList(tempRevList);

        return tempBean;
    }

    /**
     * Returns a detached copy of the markup with that ID, without the view-access filter, or null
     * when no row matches.
     */
    public static FtMarkupBean getMarkupById(int markupID, Session s) {
        boolean tempSessionFlag = false;
        if (s == null) {
            tempSessionFlag = true;
            s = SessionManager.getSession();
        }

        StringBuilder b = new StringBuilder();
        b.append(" from FtMarkupBean as mark where mark.id = ?");

        Query query = s.createQuery(b.toString());
        query.setLong(0, new Long(markupID));

        ArrayList<FtMarkupBean> markupList = copyMarkupList(s, query, true, false);

        if (tempSessionFlag) {
            SessionManager.closeSession();
        }

        if (markupList == null || markupList.size() == 0) {
            return null;
        }
        return markupList.get(0);
    }

    /**
     * Deletes the project's markups with positive IDs in the caller's session, while those with
     * negative IDs, as handed out by the getNext methods, are kept. Only a HibernateException from
     * building or listing the query gives false; single deletes that fail are logged inside
     * deleteMarkupFromDB and the method still returns true.
     */
    public static boolean purgeMarkupsForProject(int projectID, Session session) {
        try {
            StringBuilder b = new StringBuilder();
            b.append(" from FtMarkupBean as layerBean where layerBean.idProj = ? and layerBean.id > 0 ");
            Query query = session.createQuery(b.toString());
            query.setLong(0, new Long(projectID));
            deleteMarkupsFromQuery(session, query);
        } catch (HibernateException he) {
            if (log.isInfoEnabled()) {
                log.info("CategoryDAO.purgeCategories() - exception:", he);
            }
            return false;
        }
        return true;
    }

    /**
     * Reassigns creator and revision author IDs from oldUserId to newUserId across the markups of
     * every project, merging only markups where something changed; nothing is flushed or committed
     * here. oldUserId is unboxed for each comparison, so a null value throws NullPointerException.
     */
    public static void updateUserId(Integer oldUserId, int newUserId, Session sess) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.updateUserId ----> invoked.");
        }
        StringBuilder b = new StringBuilder();
        b.append(" from FtMarkupBean as note ");

        Query markupQuery = sess.createQuery(b.toString());
        // doCopy false keeps the loaded entities bound to sess, so the changes below apply to them
        // directly.
        ArrayList<FtMarkupBean> bList = copyMarkupList(sess, markupQuery, false, false);

        for (FtMarkupBean bean : bList) {
            boolean flag = false;
            if (bean.getIdCreator() == oldUserId) {
                bean.setIdCreator(newUserId);
                flag = true;
            }

            for (int i = 0; i < bean.getRevList().size(); i++) {
                if (bean.getRevList().get(i).getIdAuthor() == oldUserId) {
                    flag = true;
                    bean.getRevList().get(i).setIdAuthor(newUserId);
                }
            }

            if (flag) {
                sess.merge(bean);
            }
        }
    }

    /**
     * Moves every markup, in any project, from oldSheetId to newSheetId in the given session,
     * loading all markups to find them and merging only those that match.
     */
    public static void updateSheetId(int oldSheetId, int newSheetId, Session s) {

        StringBuilder b = new StringBuilder();
        b.append(" from FtMarkupBean as mark ");

        Query markupQuery = s.createQuery(b.toString());
        ArrayList<FtMarkupBean> bList = copyMarkupList(s, markupQuery, false, false);

        for (FtMarkupBean bean : bList) {
            if (bean.getIdSheet() == oldSheetId) {
                bean.setIdSheet(newSheetId);
                s.merge(bean);
            }
        }
    }

    /**
     * Groups using a session opened and closed inside.
     */
    public static HashMap<String, ArrayList<FtMarkupBean>> getMarkupsBySheetNumber(int projectID) {
        return groupMarkupsBySheetNumber(projectID, null);
    }

    /**
     * Groups the project's shown, viewable markups by the number of their drawing, leaving out
     * markups on drawings of the project's assemblies drawing set. Drawing numbers are cached per
     * sheet ID so each drawing is looked up once, except that drawings skipped as assemblies or
     * not found are not cached and are looked up again for each markup on them. A markup whose
     * drawing is not found lands under the empty-string key.
     */
    public static HashMap<String, ArrayList<FtMarkupBean>> groupMarkupsBySheetNumber(int projectID, Session session) {
        boolean tempSessionFlag = false;
        if (session == null) {
            tempSessionFlag = true;
            session = SessionManager.getSession();
        }

        HashMap<String, ArrayList<FtMarkupBean>> sortedByDrawing = new HashMap<String, ArrayList<FtMarkupBean>>();
        HashMap<Long, String> cachedSheetNumbers = new HashMap<Long, String>();

        ArrayList<FtMarkupBean> markupList = loadMarkupsForProjectInSession(projectID, session);

        int assembliesDrawingSetId = DrawingSetDAO.getSetIdForProject(projectID, session);
        for (FtMarkupBean bean : markupList) {
            long drawingId = bean.getIdSheet();
            String drawingNumber = "";

            // Example: three markups on sheet 7 whose drawing has number A-101 cost one lookup and
            // end in one list under A-101.
            if (cachedSheetNumbers.containsKey(drawingId)) {
                drawingNumber = cachedSheetNumbers.get(drawingId);
            } else {
                FtDrawingBean drawing = DrawingDAO.findDrawingById((int) drawingId, session);
                // don't store if its part of the Assemblies drawing set
                if (drawing != null && drawing.getSet_id() == assembliesDrawingSetId) { // skip assemblies

                    // This skips both caching and grouping, so the markup appears in no list.
                    continue;
                }

                if (drawing != null) {
                    drawingNumber = drawing.getNumber();
                    cachedSheetNumbers.put(drawingId, drawingNumber);
                }
            }

            if (sortedByDrawing.containsKey(drawingNumber)) {
                sortedByDrawing.get(drawingNumber).add(bean);
            } else {
                ArrayList<FtMarkupBean> beanList = new ArrayList<FtMarkupBean>();
                beanList.add(bean);
                sortedByDrawing.put(drawingNumber, beanList);
            }
        }

        if (tempSessionFlag) {
            SessionManager.closeSession();
        }

        return sortedByDrawing;
    }

}
