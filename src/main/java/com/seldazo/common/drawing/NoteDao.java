package com.seldazo.common.drawing;

import com.seldazo.common.AppSettings;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtNoteRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.grid.ProjectFacade;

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
 * Static data access for notes, their revisions, and each revision's text and vector beans.
 * Methods that take a session use it and leave committing to the caller. When given null, they
 * open a session through SessionManager and close it themselves. Negative ids are handed out here,
 * one below the lowest existing one.
 */
public class NoteDao {

    public static final int SCOPE_NONE = 0;

    public static final int SCOPE_LOCAL = 1;

    public static final int SCOPE_ALL = 2;

    private static Logger LOG = Logger.getLogger(NoteDao.class);

    /**
     * Inserts a new note for the given sheet into the database, flagging it as out of sync. A new session and transaction are opened,
     * committed and closed by this method.
     * 
     * @param id_sheet
     *            - id of the sheet the note belongs to.
     * @param noteBean
     *            - the note to insert.
     * @return the id assigned to the note.
     */
    public static long createOutOfSyncNote(int id_sheet, FtNoteBean noteBean) {
        if (LOG.isEnabledFor(Level.WARN)) LOG.warn("FT_NoteDAO.createNewOutOfSyncBookmark() - inserting a note for sheetID = [" + id_sheet
                + "]");

        // First get the session
        Session session = SessionManager.openSession();
        long sessionTime = System.currentTimeMillis();
        noteBean.getCurrentRevision().setDateCreated(new Date(sessionTime));
        noteBean.setIdSheet(id_sheet);
        // 0 marks the note as out of sync. countUnsyncedNotes and getUnsyncedNotes select on
        // inSync = 0, and swapAndSaveInSyncBean sets 1.
        noteBean.setInSync(0);

        noteBean.setIdCreator(UserSession.getUserId());

        // First we dig up and assign an note id in the database, then
        // cascade it to the rev and update.
        long idForNote = getNextNoteId(session);
        noteBean.setId(idForNote);
        // Only the current revision is linked to the new note id here. writeBeanToDB does not copy
        // the note id into any revision.
        noteBean.getCurrentRevision().setIdNote(idForNote);

        // The text and vector ids are taken in the same session, before the transaction starts.
        // writeBeanToDB assigns only ids that are still 0, so these are kept.
        if (noteBean.getCurrentRevision().getVectorsBean() != null) {
            long idForVectorsBean = getNextVectorId(session);
            noteBean.getCurrentRevision().getVectorsBean().setId(idForVectorsBean);
        }

        if (noteBean.getCurrentRevision().getTextBean() != null) {
            long idForTextBean = getNextTextId(session);
            noteBean.getCurrentRevision().getTextBean().setId(idForTextBean);
        }

        // Now we write the note bean to the database.
        // First, open a transaction on the session.
        Transaction tx = session.beginTransaction();

        // Now, attempt to write the new list into the database..
        writeBeanToDB(noteBean, session);

        // commit the transaction and we're done!
        tx.commit();
        SessionManager.closeSession();

        return noteBean.getId();
    }

    /**
     * Saves or updates a note, setting its in-sync flag to the given value. If no session is given, a new session and transaction are
     * opened, committed and closed here.
     */
    public static void saveOrUpdateLocalBean(FtNoteBean noteBean, Session existingSession, Transaction tx, int inSync) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.saveOrUpdateLocalBean() - invoked");

        // When a session is given, the tx argument is not touched and the caller commits. When the
        // session is null, the passed tx is replaced by a new one, which is committed before the
        // session is closed.
        boolean newSessionCreated = false;
        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
            tx = existingSession.beginTransaction();
        }
        noteBean.setInSync(inSync);

        // Now, attempt to write the new list into the database..
        writeBeanToDB(noteBean, existingSession);

        if (newSessionCreated) {
            tx.commit();
            SessionManager.closeSession();
        }
    }

    /**
     * Method to get last modified date for a project's notes.
     * 
     * @param idproject
     * @param session
     * @return the latest creation date of any revision, or null if there is none.
     */
    public static Date getLastModifiedDateForProject(final int idproject, Session session) {
        LOG.info("FT_NoteDAO.getLastModifiedDateForProject - invoked with project id: " + idproject);
        // Only visible notes the local user may view are counted. Sorting does not change the
        // result, which is the latest revision creation date, or null when there are no revisions.
        ArrayList<FtNoteBean> noteList = getNotesForProject(idproject, true, session);
        Date returnDate = null;

        for (FtNoteBean currentNote : noteList) {
            // The cast holds because the deep copy in executeNoteQuery sets an ArrayList as each
            // revision list.
            for (FtNoteRevBean rev : (ArrayList<FtNoteRevBean>) currentNote.getRevList()) {
                if (returnDate == null) {
                    returnDate = rev.getDateCreated();
                } else {
                    Date newRevDate = rev.getDateCreated();

                    Calendar newDate = new GregorianCalendar();
                    newDate.setTime(newRevDate);

                    Calendar currentDate = new GregorianCalendar();
                    currentDate.setTime(returnDate);

                    // Keeps the later of the two dates. On equal dates the one found first stays.
                    if (currentDate.before(newDate)) {
                        returnDate = rev.getDateCreated();
                    }
                }
            }
        }

        return returnDate;
    }

    /**
     * Get all of the visible notes for a sheet, deep copied with all of their revisions and filtered by the local user's view rights.
     * 
     * @param id_sheet
     * @return
     */
    public static ArrayList<FtNoteBean> getNotesForSheet(int id_sheet, Session existingSession) {

        boolean newSessionCreated = false;
        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
        }

        // Deep copied and filtered by view rights. The session is closed only if it was opened
        // here.
        Query query = existingSession
                .createQuery(" from FtNoteBean as noteBean where noteBean.idSheet = ? and noteBean.visible=0 ");
        query.setLong(0, id_sheet);

        ArrayList<FtNoteBean> notelist = executeNoteQuery(existingSession, query, true, true);

        if (newSessionCreated) {
            SessionManager.closeSession();
        }

        return notelist;

    }

    /**
     * Find the visible notes of a project by the project id.
     * 
     * @param parentProjId
     * @return
     */
    public static ArrayList<FtNoteBean> getProjectNotes(int parentProjId) {

        return getProjectNotesWithSession(parentProjId, null);

    }

    public static ArrayList<FtNoteBean> getProjectNotesWithSession(int parentProjId, Session existingSession) {

        return loadProjectNotes(parentProjId, existingSession, false);

    }

    public static ArrayList<FtNoteBean> loadProjectNotes(int parentProjId, Session existingSession, boolean parentOnly) {

        return loadSortedProjectNotes(parentProjId, existingSession, parentOnly, false);
    }

    public static ArrayList<FtNoteBean> loadSortedProjectNotes(int parentProjId, Session existingSession,
            boolean parentOnly, boolean sortByDate) {
        if (LOG.isInfoEnabled()) LOG.info("BookMarkDAO.retrieveBookmarksForProject() - invoked.");

        boolean newSessionCreated = false;

        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
        }

        // NOTE: this actually returns an arraylist already.
        Query query = existingSession
                .createQuery(" from FtNoteBean as noteBean where noteBean.idProj = ? and noteBean.visible=0");
        query.setInteger(0, parentProjId);

        // The notes are deep copied but not filtered by view rights, unlike getNotesForProject.
        ArrayList<FtNoteBean> noteList = executeNoteQuery(existingSession, query, true, false);

        if (newSessionCreated) {
            SessionManager.closeSession();
        }

        // Sorting runs after the session may have been closed. This works because the list holds
        // detached copies.
        if (sortByDate) {
            for (FtNoteBean note : noteList) {
                if (LOG.isInfoEnabled()) LOG.info("FT_MarkupDAO.getMarkupsForProject - [" + note.getId() + "]");
            }
            // newest modification first
            Collections.sort(noteList, new Comparator<FtNoteBean>() {
                @Override
                public int compare(FtNoteBean note1, FtNoteBean note2) {
                    // Comparing note2 to note1 gives newest-first order. Any exception, such as
                    // from a null modification date, is logged and the pair is treated as equal.
                    int compareDatResult = 0;
                    try {
                        compareDatResult = note2.getDate_last_modified().compareTo(note1.getDate_last_modified());
                    } catch (Exception e) {
                        LOG.error("FT_MarkupDAO.getMarkupsForProject - exception!!", e);
                    }
                    return compareDatResult;
                }
            });
            if (LOG.isInfoEnabled()) LOG.info("FT_MarkupDAO.getMarkupsForProject - after sort.");

            for (FtNoteBean note : noteList) {
                if (LOG.isInfoEnabled()) LOG.info("FT_MarkupDAO.getMarkupsForProject - [" + note.getId() + "]");
            }

        }
        
        return noteList;
    }

    /**
     * Retrieve the visible notes for a given project ID, deep copied with all of their revisions and filtered by the local user's view
     * rights.
     */
    public static ArrayList<FtNoteBean> getNotesForProject(int parentProjId, boolean sorted, Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.getNotesForProject() - invoked.");

        boolean newSessionCreated = false;
        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
        }

        // Load the entire project note list in a single hit.
        StringBuilder b = new StringBuilder();
        b.append(" from FtNoteBean as note where note.idProj = ? and note.visible=0 ");
        Query q = existingSession.createQuery(b.toString());

        q.setLong(0, new Long(parentProjId));

        ArrayList<FtNoteBean> noteList = executeNoteQuery(existingSession, q, true, true);

        // Uses FtNoteBean's own natural ordering.
        if (sorted) {
            Collections.sort(noteList);
        }

        if (newSessionCreated) {
            SessionManager.closeSession();
        }

        return noteList;
    }

    public static int countNotesForProject(int parentProjId) {
        if (LOG.isInfoEnabled()) LOG.info("BookMarkDAO.retrieveBookmarksCountForProject() - invoked.");

        Session session = SessionManager.openSession();

        // Counts every note of the project, visible or not, with no view-rights check.
        Query query = session.createQuery(" from FtNoteBean as noteBean where noteBean.idProj = ?");
        query.setInteger(0, parentProjId);

        ArrayList<FtNoteBean> noteRefList = executeNoteQuery(session, query, true, false);

        int beanCount = noteRefList.size();
        SessionManager.closeSession();

        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.retrieveBookmarksCountForProject - beanCount = [" + beanCount + "]");

        return beanCount;
    }

    /**
     * Get a count of all notes for a given project ID that are out of sync. This is a db round trip.
     * 
     * @param parentProjId
     *            - project ID of the parent project.
     * @return the number of out of sync notes.
     */
    public static int countUnsyncedNotes(int parentProjId) {
        Session session = SessionManager.openSession();
        ArrayList<FtNoteBean> noteRefList = new ArrayList<FtNoteBean>();

        // Counts out-of-sync notes of the project, invisible ones included, with no view-rights
        // check.
        Query query = session.createQuery(" from FtNoteBean as noteBean where noteBean.idProj = ? and noteBean.inSync = ? ");
        query.setInteger(0, parentProjId);
        query.setInteger(1, 0);
        noteRefList = executeNoteQuery(session, query, true, false);

        SessionManager.closeSession();
        return noteRefList.size();

    }

    /**
     * Get all notes for a given project ID that are out of sync. This is a db round trip.
     * 
     * @param parentProjId
     *            - project ID of the parent project.
     * @return a List of FtNoteBeans, or an empty list if none was retrievable.
     */
    public static ArrayList<FtNoteBean> getUnsyncedNotes(int parentProjId) {
        Session session = SessionManager.openSession();
        ArrayList<FtNoteBean> noteRefList = new ArrayList<FtNoteBean>();

        // Returns deep copies of out-of-sync notes, invisible ones included, with no view-rights
        // check. The list is empty when there are none.
        Query query = session.createQuery(" from FtNoteBean as noteBean where noteBean.idProj = ? and noteBean.inSync = ? ");
        query.setInteger(0, parentProjId);
        query.setInteger(1, 0);
        noteRefList = executeNoteQuery(session, query, true, false);
        SessionManager.closeSession();

        return noteRefList;

    }

    /**
     * Used for establishing a transfer of an out of sync note to an in sync note. Since this involves both deleting a note, and
     * inserting a new note, two different transactions are used. The id change is then recorded in the fast links.
     * 
     * @param oldBean
     *            - old bean to delete.
     * @param newBean
     *            - new bean to insert.
     */
    public static void swapAndSaveInSyncBean(FtNoteBean oldBean, FtNoteBean newBean) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.swapAndSaveInSyncBean() - invoked, old id=[" + oldBean.getId() + "], new id=["
                + newBean.getId() + "]");

        long oldId = 0;
        long newId = 0;
        // first delete the old out of sync note.
        Session session = SessionManager.openSession();
        Transaction tx = session.beginTransaction();
        oldId = oldBean.getId();
        newId = newBean.getId();
        
        deleteBeanFromDB(oldBean, session);
        
        // The delete is committed in its own transaction before the insert starts. If the insert
        // or the fast link update then fails, the old note stays deleted.
        tx.commit();
        SessionManager.closeSession();

        // now generate a new session and save the bean as inSync..
        Session newSession = SessionManager.openSession();
        tx = newSession.beginTransaction();
        newBean.setInSync(1);

        // Now, attempt to write the new list into the database..
        writeBeanToDB(newBean, newSession);

        // This runs inside the insert's transaction, so the fast links are repointed only when the
        // new note is committed as well.
        FastLinkDao.updateIdForFastlinkTarget(oldBean.getIdProj(), AppSettings.getNoteLinkType(), oldId, newId, newSession);
        tx.commit();
        SessionManager.closeSession();

    }

    /**
     * Helper method used for obtaining a non-conflicting ID for the note repository, this method looks only at the negative IDs since they are
     * assigned purely by the application and not by the database itself. As a result historical information is never overwritten.
     * 
     * @return the next free negative ID for the note table.
     */
    public static long getNextNoteId(Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.getNextIDForFTNoteTable() - invoked.");
        long returnId = -1;

        boolean newSessionCreated = false;
        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
        }

        Query query = existingSession
                .createQuery(" from FtNoteBean as noteBean where noteBean.id < 0 order by noteBean.id ");
        List list = query.list();

        // take the lowest negative id and go one below it.
        if (list.size() != 0) {
            // The query sorts ascending, so element 0 is the most negative id. With ids -1 and -5
            // present this gives -6. With no negative rows the method returns -1.
            long newId = ((FtNoteBean) list.get(0)).getId() - 1;
            // Subtracting one from Long.MIN_VALUE wraps to a positive value. In that case this
            // check falls back to -1, so the result is always negative.
            if (newId < 0) returnId = newId;
        }
        LOG.info("FT_NoteDAO.getNextIDForFTNoteTable() - returning [" + returnId + "]");
        if (newSessionCreated) {
            SessionManager.closeSession();
        }
        return returnId;
    }

    /**
     * Helper method used for obtaining a non-conflicting ID for the FTTextBean repository, this method looks only at the negative IDs since
     * they are assigned purely by the application and not by the database itself. As a result historical information is never overwritten.
     * 
     * @return the next opening ID for the FTTextBean repository
     */
    static long getNextTextId(Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_SnapshotDAO.getNextIDForFtTextTable() - invoked.");
        long returnId = -1;

        Query query = existingSession.createQuery(" from FtTextBean as textBean where textBean.id < 0 order by textBean.id ");
        List list = query.list();

        // take the lowest negative id and go one below it.
        if (list.size() != 0) {
            // Same lowest-minus-one rule as getNextNoteId. A lowest text id of -3 gives -4, and an
            // empty result gives -1. The caller's session is used and never closed here.
            long newId = ((FtTextBean) list.get(0)).getId() - 1;
            if (newId < 0) returnId = newId;
        }
        LOG.info("FT_SnapshotDAO.getNextIDForFtTextTable() - returning [" + returnId + "]");
        return returnId;
    }

    /**
     * Helper method used for obtaining a non-conflicting ID for the FTVectorsBean table, this method looks only at the negative IDs since they
     * are assigned purely by the application and not by the database itself. As a result historical information is never overwritten.
     * 
     * @return the next opening ID for the FTVectorsBean table
     */
    static long getNextVectorId(Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_SnapshotDAO.getNextIDForFtVectorTable() - invoked.");
        long returnId = -1;

        Query query = existingSession
                .createQuery(" from FtVectorsBean as vectorBean where vectorBean.id < 0 order by vectorBean.id ");
        List list = query.list();

        // take the lowest negative id and go one below it.
        if (list.size() != 0) {
            // Same lowest-minus-one rule as getNextNoteId. A lowest vector id of -7 gives -8, and
            // an empty result gives -1. The caller's session is used and never closed here.
            long newId = ((FtVectorsBean) list.get(0)).getId() - 1;
            if (newId < 0) returnId = newId;
        }
        LOG.info("FT_SnapshotDAO.getNextIDForFtVectorTable() - returning [" + returnId + "]");
        return returnId;
    }

    /**
     * Helper method used for obtaining a non-conflicting ID for the note revision table, this method looks only at the negative IDs since
     * they are assigned purely by the application and not by the database itself. As a result historical information is never overwritten.
     * 
     * @return the next opening ID for the note revision table
     */
    static long getNextRevId(Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.getNextIDForFtNoteRevisionTable() - invoked.");
        long returnId = -1;

        Query query = existingSession
                .createQuery(" from FtNoteRevBean as revbean where revbean.id < 0 order by revbean.id ");
        List list = query.list();

        // take the lowest negative id and go one below it.
        if (list.size() != 0) {
            // Same lowest-minus-one rule as getNextNoteId. A lowest revision id of -2 gives -3,
            // and an empty result gives -1. The caller's session is used and never closed here.
            long newId = ((FtNoteRevBean) list.get(0)).getId() - 1;
            if (newId < 0) returnId = newId;
        }
        LOG.info("FT_NoteDAO.getNextIDForFtNoteRevisionTable() - returning [" + returnId + "]");
        return returnId;
    }

    /**
     * Helper method to hold a database round trip execution of a note query return a list of matching objects.
     * 
     * @param existingSession
     * @param q
     * @param deepcopy
     *            - if true, detached copies of the notes and their revisions are returned, otherwise the raw query result.
     * @param runpermissions
     *            - if true, only notes the local user may view are returned (deep copy only).
     * @return
     */
    public static ArrayList<FtNoteBean> executeNoteQuery(Session existingSession, Query q, boolean deepcopy, boolean runpermissions) {
        // run the query and put the result in a list.
        ArrayList<FtNoteBean> noteList = new ArrayList<FtNoteBean>(); // to return to sender..
        List qList = q.list();

        // Copies are built while the session is still open. Lazily loaded revision lists and their
        // text and vector beans are therefore read before a caller closes the session.
        if (deepcopy) {

            // iterate through the list, thaw out the revision list of each one.
            // this has to be done explicitly since hibernate stuff is gonna be
            // dead
            // before this returns to it's destination, unless we load them.
            if (qList.size() > 0) {
                for (int idx = 0; idx < qList.size(); idx++) {
                    FtNoteBean incomingBean = (FtNoteBean) qList.get(idx);
                    FtNoteBean newNote = new FtNoteBean();

                    newNote.setId(incomingBean.getId());
                    newNote.setIdSheet(incomingBean.getIdSheet());
                    newNote.setIdProj(incomingBean.getIdProj());
                    newNote.setIdCreator(incomingBean.getIdCreator());
                    newNote.setTitle(incomingBean.getTitle());
                    newNote.setVisible(incomingBean.getVisible());
                    newNote.setViewRestricted(incomingBean.getViewRestricted());
                    newNote.setInSync(incomingBean.getInSync());

                    // load all of the revisions.
                    List revList = incomingBean.getRevList();
                    List<FtNoteRevBean> cloneList = new ArrayList<FtNoteRevBean>();
                    for (int idx2 = 0; idx2 < revList.size(); idx2++) {
                        FtNoteRevBean origRevBean = (FtNoteRevBean) revList.get(idx2);
                        FtNoteRevBean newRev = new FtNoteRevBean();

                        newRev.setId(origRevBean.getId());
                        newRev.setIdNote(origRevBean.getIdNote());
                        newRev.setIdAuthor(origRevBean.getIdAuthor());
                        newRev.setRevOrder(origRevBean.getRevOrder());
                        // A fresh Date keeps callers from changing the persistent bean's date. A
                        // revision with a null creation date throws here.
                        newRev.setDateCreated(new Date(origRevBean.getDateCreated().getTime()));
                        newRev.setNotePosX(origRevBean.getNotePosX());
                        newRev.setNotePosY(origRevBean.getNotePosY());
                        newRev.setNoteMagnification(origRevBean.getNoteMagnification());
                        newRev.setNoteWindowHeight(origRevBean.getNoteWindowHeight());
                        newRev.setNoteWindowWidth(origRevBean.getNoteWindowWidth());
                        newRev.setNoteWindowX(origRevBean.getNoteWindowX());
                        newRev.setNoteWindowY(origRevBean.getNoteWindowY());

                        if (origRevBean.getVectorsBean() != null) {
                            FtVectorsBean newBean = new FtVectorsBean();
                            newBean.setId(origRevBean.getVectorsBean().getId());
                            newBean.setVectors(origRevBean.getVectorsBean().getVectors());
                            newRev.setVectorsBean(newBean);
                        }

                        if (origRevBean.getTextBean() != null) {
                            FtTextBean newTextBean = new FtTextBean();
                            newTextBean.setId(origRevBean.getTextBean().getId());
                            newTextBean.setText(origRevBean.getTextBean().getText());
                            newRev.setTextBean(newTextBean);
                        }

                        cloneList.add(newRev);
                    }
                    newNote.setRevList(cloneList);

                    // Only deep copies are checked for rights. Notes that fail the view check are
                    // dropped, so the result can be shorter than the query result.
                    if (runpermissions) {
                        // check to see if the local user should be served up the record
                        // or not. If not, then don't add to the list.
                        if (UserSession.checkAccess(UserSession.AccessRight.view, newNote.getViewRestricted(),
                                new Long(newNote.getIdCreator()).intValue())) {
                            noteList.add(newNote);
                        }

                    } else {
                        noteList.add(newNote);
                    }

                }
            }

            return noteList;
        } else {
            // Without deep copy, the raw Hibernate result is cast to ArrayList. These beans stay
            // attached to the session, and the permission filter is not applied on this path.
            return (ArrayList<FtNoteBean>) qList;
        }

    }

    /**
     * This method writes a note bean and all of it's associated revisions to the database, assigning IDs where they are missing.
     * 
     * @param theNoteBean
     *            - note bean to write to the database.
     * @param existingSession
     *            - session to write with.
     * @return boolean value which it true if the write was successful.
     */
    public static boolean writeBeanToDB(FtNoteBean theNoteBean, Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.writeBeanToDB() - invoked.");
        // iterate through the beans revBean list
        // and write each revision with its text and vector beans, then the note.
        boolean returnValue = true;
        // Any exception is logged and reported as false. Nothing is rolled back here, so the
        // caller's transaction decides what is kept.
        try {

            List revList = theNoteBean.getRevList();
            for (int idx = 0; idx < revList.size(); idx++) {

                // Write the text bean first.
                if (((FtNoteRevBean) revList.get(idx)).getTextBean() != null) {

                    // write the bean, get id
                    if (((FtNoteRevBean) revList.get(idx)).getTextBean().getId() == 0) {
                        // IDs are generated on a per revision basis.
                        long newId = getNextTextId(existingSession);
                        ((FtNoteRevBean) revList.get(idx)).getTextBean().setId(newId);
                    }

                    // write the bean to the session!
                    existingSession.saveOrUpdate(((FtNoteRevBean) revList.get(idx)).getTextBean());
                    LOG.info("FT_NoteDAO.writeBeanToDB() - wrote text bean with id of[" + ((FtNoteRevBean) revList.get(idx)).getTextBean().getId()
                            + "]");
                }

                // write the vectors bean next..
                if (((FtNoteRevBean) revList.get(idx)).getVectorsBean() != null) {

                    // write the bean, get id
                    if (((FtNoteRevBean) revList.get(idx)).getVectorsBean().getId() == 0) {
                        long newId = getNextVectorId(existingSession);
                        ((FtNoteRevBean) revList.get(idx)).getVectorsBean().setId(newId);
                    }

                    // write the bean to the session!
                    existingSession.saveOrUpdate(((FtNoteRevBean) revList.get(idx)).getVectorsBean());
                    LOG.info("FT_NoteDAO.writeBeanToDB() - wrote vector bean with id of["
                            + ((FtNoteRevBean) revList.get(idx)).getVectorsBean().getId() + "]");
                }

                // finally write the rev bean..
                if (((FtNoteRevBean) revList.get(idx)).getId() == 0) {
                    // A revision id of 0 means none has been assigned yet. Any other id, positive
                    // or negative, is kept as it is.
                    long newId = getNextRevId(existingSession);

                    ((FtNoteRevBean) revList.get(idx)).setId(newId);
                }
                existingSession.saveOrUpdate(revList.get(idx));
                LOG.info("FT_NoteDAO.writeBeanToDB() - wrote rev bean with id of[" + ((FtNoteRevBean) revList.get(idx)).getId() + "]");
                // Flushing after every revision puts the ids just assigned into the database. The
                // next revision's getNextTextId, getNextVectorId and getNextRevId queries then see
                // them and step one further down, instead of handing out the same negative id
                // twice.
                existingSession.flush();
            }

            // A note id assigned here is not copied into the revisions' idNote, since the
            // revisions were already written above.
            if (theNoteBean.getId() == 0) {
                long newId = getNextNoteId(existingSession);
                theNoteBean.setId(newId);

            }

            // merge copies the note's state onto the session's persistent instance. The bean
            // passed in stays detached, but it keeps the id assigned above.
            existingSession.merge(theNoteBean);
            LOG.info("FT_NoteDAO.writeBeanToDB() - wrote rev bean with id of[" + theNoteBean.getId() + "]");

            existingSession.flush();

        } catch (HibernateException e) {
            if (LOG.isEnabledFor(Level.ERROR)) LOG.error("FT_SnapshotDAO.writeBeanToDB() - HibernateException caught, "
                    + "logging and returning false.", e);
            returnValue = false;
        } catch (Exception e) {
            if (LOG.isEnabledFor(Level.ERROR)) LOG.error("FT_SnapshotDAO.writeBeanToDB() - general exception caught, "
                    + "logging and returning false.", e);
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * This method writes a note bean and all of it's associated revisions to the database without assigning any IDs.
     * 
     * @param theNoteBean
     *            - note bean to write to the database.
     * @param existingSession
     *            - session to write with.
     * @return boolean value which it true if the write was successful.
     */
    public static boolean writeBeanToDBWithoutIds(FtNoteBean theNoteBean, Session existingSession) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.writeBeanToDB_withoutIDs - invoked.");

        boolean returnValue = true;

        try {

            // Ids are written exactly as they are on the beans, 0 included. The order is the same
            // as in writeBeanToDB: text, vectors, revision, a flush per revision, then the note.
            List revList = theNoteBean.getRevList();
            for (int idx = 0; idx < revList.size(); idx++) {

                // Write the text bean first.,
                if (((FtNoteRevBean) revList.get(idx)).getTextBean() != null) {
                    // write the bean to the session!
                    existingSession.saveOrUpdate(((FtNoteRevBean) revList.get(idx)).getTextBean());
                }

                // write the vectors bean next..
                if (((FtNoteRevBean) revList.get(idx)).getVectorsBean() != null) {
                    // write the bean to the session!
                    existingSession.saveOrUpdate(((FtNoteRevBean) revList.get(idx)).getVectorsBean());
                }

                // finally write the rev bean..
                existingSession.saveOrUpdate(revList.get(idx));

                existingSession.flush();
            }

            existingSession.merge(theNoteBean);

            existingSession.flush();

        } catch (HibernateException e) {
            if (LOG.isEnabledFor(Level.ERROR)) LOG.error("FT_SnapshotDAO.writeBeanToDB() - HibernateException caught, "
                    + "logging and returning false.", e);
            returnValue = false;
        } catch (Exception e) {
            if (LOG.isEnabledFor(Level.ERROR)) LOG.error("FT_SnapshotDAO.writeBeanToDB() - general exception caught, "
                    + "logging and returning false.", e);
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Deletes only the note entities the query returns. Unlike deleteBeanFromDB, it does not
     * delete revisions, text or vector beans itself. Nothing is flushed or committed here.
     */
    public static void deleteNotes(Session session, Query q) {
        List noteList = q.list();
        for (int idx = 0; idx < noteList.size(); idx++) {
            session.delete((FtNoteBean) noteList.get(idx));
        }
    }

    /**
     * Deletes the note, every revision, and their text and vector beans in the given session.
     * Flushing and committing are left to the caller, and any exception is logged and returned as
     * false.
     */
    public static boolean deleteBeanFromDB(FtNoteBean bean, Session incomingSession) {
        boolean returnValue = true;
        try {
            LOG.info("FT_NoteDAO.deleteBeanFromDB() - invoked with id of incoming bean = [" + bean.getRevList().size() + "]");
            // update reattaches the detached bean to this session so that its revisions can be
            // deleted through it.
            incomingSession.update(bean);
            // iterate through the beans revBean list
            for (int idx = 0; idx < bean.getRevList().size(); idx++) {

                // detach the revision from its note and delete it.
                ((FtNoteRevBean) bean.getRevList().get(idx)).setIdNote(0);
                // Each revision is deleted before the text and vector beans it refers to.
                incomingSession.delete(((FtNoteRevBean) bean.getRevList().get(idx)));

                // wipe out the text beans if they exist.
                if (((FtNoteRevBean) bean.getRevList().get(idx)).getTextBean() != null) {
                    incomingSession.delete(((FtNoteRevBean) bean.getRevList().get(idx)).getTextBean());
                }

                // wipe out the vector beans if they exist.
                if (((FtNoteRevBean) bean.getRevList().get(idx)).getVectorsBean() != null) {

                    incomingSession.delete(((FtNoteRevBean) bean.getRevList().get(idx)).getVectorsBean());

                }

            }

            incomingSession.delete(bean);

        } catch (HibernateException e) {
            e.printStackTrace();
            if (LOG.isEnabledFor(Level.ERROR)) LOG.error("FT_NoteDAO.deleteBeanFromDB() - HibernateException caught, "
                    + "logging and returning false.");
            returnValue = false;
        } catch (Exception e) {
            if (LOG.isEnabledFor(Level.ERROR)) LOG.error("FT_NoteDAO.deleteBeanFromDB() - general exception caught, "
                    + "logging and returning false.", e);
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Builds a test note with the given number of revisions, each of which has both a text and vector bean.
     * 
     * @param numDataBeans
     *            - the number of revisions to create.
     * @param theProjId
     *            - the project id that we are going to attach this note to.
     * @param theSheetId
     *            - the sheet id that we're going to attach this note to
     * @return a fully formed test note bean.
     */
    public static FtNoteBean generateTestNote(int numDataBeans, int theProjId, int theSheetId) {

        // Note, revision, text and vector ids are left at 0, so writeBeanToDB assigns negative ids
        // when the note is written. A count of 0 gives a note with an empty revision list.
        return generateTestNoteWithRevs(numDataBeans, theProjId, theSheetId, 0);
        
    }

    public static FtNoteBean generateTestNoteWithRevs(int numDataBeans, int theProjId, int theSheetId, int numRevsToGenerate) {
        if (LOG.isInfoEnabled()) LOG.info("FT_NoteDAO.generateTestData() - invoked.");

        // instantiate the collection of revision beans to attach to the note.
        List<FtNoteRevBean> dataBeans = new ArrayList<FtNoteRevBean>(numDataBeans);
        for (int idx = 0; idx < numDataBeans; idx++) {

            // create this bean and drop it in the array
            FtVectorsBean vectorBean = new FtVectorsBean();
            vectorBean.setVectors("vectors for rev bean #" + idx);

            FtTextBean textBean = new FtTextBean();
            textBean.setText("text for rev bean #" + idx);

            FtNoteRevBean revBean = new FtNoteRevBean();
            revBean.setIdAuthor(1);
            revBean.setRevOrder(idx); // rev order
            revBean.setNoteMagnification((float) .2);
            revBean.setNotePosX(2);
            revBean.setNotePosY(4);
            revBean.setNoteWindowHeight(56);
            revBean.setNoteWindowWidth(87);
            revBean.setNoteWindowX(21);
            revBean.setNoteWindowY(21);
            revBean.setRevOrder(idx);
            revBean.setDateCreated(new Date(System.currentTimeMillis()));
            revBean.setTextBean(textBean);
            revBean.setVectorsBean(vectorBean);

            dataBeans.add(revBean);
        }

        FtNoteBean bean = new FtNoteBean();
        bean.setIdSheet(theSheetId);
        bean.setIdProj(theProjId);
        bean.setIdCreator(1);
        bean.setTitle("Title");
        bean.setVisible(0);
        bean.setViewRestricted(0);
        bean.setRevList(dataBeans);

        return bean;
    }

    public static FtNoteBean getNoteById(int id, Session existingSession) {

        boolean newSessionCreated = false;
        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
        }

        StringBuilder b = new StringBuilder();
        b.append(" from FtNoteBean as noteBean where noteBean.id = ?");
        Query q = existingSession.createQuery(b.toString());

        q.setLong(0, new Long(id));

        // Deep copy with no view-rights check. Returns null when no note has this id.
        ArrayList<FtNoteBean> noteList = executeNoteQuery(existingSession, q, true, false);

        if (newSessionCreated) {
            SessionManager.closeSession();
        }

        if (noteList == null || noteList.size() == 0) {
            return null;
        } else {
            return (FtNoteBean) noteList.get(0);
        }

    }

	public static boolean purgeNotesForProject(final int projectID, Session sess) {
		try {
            // Deletes all notes of the project that have database assigned (positive) ids.
            StringBuilder b = new StringBuilder();
            // Only notes with positive ids are deleted. Notes with application-assigned negative
            // ids, such as those from createOutOfSyncNote, are kept.
            b.append(" from FtNoteBean as note where note.idProj = ? and note.id > 0 ");	
            Query q = sess.createQuery(b.toString());

            q.setLong(0, new Long(projectID));
            // Only HibernateException is caught and turned into false. Committing is left to the
            // caller.
            NoteDao.deleteNotes(sess, q);

		} catch (HibernateException e) {
			if (LOG.isInfoEnabled()) LOG.info("CategoryDAO.purgeCategories() - exception:", e);
			return false;
		}
		return true;
	}

    /**
     * Loads every note in the table, from all projects, and filters by sheet in memory. The beans
     * are the attached query results, so the merge works in the caller's session. Nothing is
     * committed here.
     */
    public static void moveNotesToSheet(int oldSheet, int newSheet, Session existingSession) {
        StringBuilder b = new StringBuilder();
        b.append(" from FtNoteBean as note ");
        Query noteQuery = existingSession.createQuery(b.toString());
        ArrayList<FtNoteBean> noteList = executeNoteQuery(existingSession, noteQuery, 
                false, false );

        for (FtNoteBean note : noteList ) {
            if (note.getIdSheet() == oldSheet) {
                note.setIdSheet(newSheet);
                existingSession.merge(note);
            }
        }
    }

    public static HashMap<String , ArrayList<FtNoteBean>> getNotesGroupedBySheet(int projectId) {
        return groupNotesBySheetNumber(projectId, null);
    }
    
    /**
     * Keys are drawing numbers, and notes whose drawing is not found are grouped under an empty
     * key. Only drawings that are found get cached in sheetNumbers. A missing drawing, or one in
     * the deleted set, is therefore looked up again for each of its notes.
     */
    public static HashMap<String , ArrayList<FtNoteBean>> groupNotesBySheetNumber(int projectId, Session existingSession) {
        boolean newSessionCreated = false;
        if (existingSession == null) {
            newSessionCreated = true;
            existingSession = SessionManager.openSession();
        }

        HashMap<String , ArrayList<FtNoteBean>> groupedNotes = new HashMap<String, ArrayList<FtNoteBean>>();
        HashMap<Long, String> sheetNumbers = new HashMap<Long, String>();
        
        // Notes arrive already limited to visible ones the local user may view.
        ArrayList<FtNoteBean> notes = getNotesForProject(projectId, false, existingSession);
        // The deleted set id comes from the current project in ProjectFacade, not from projectId.
        int deletedSetId = DrawingSetDAO.getSetIdForProject(ProjectFacade.getCurrentProjectId(), existingSession);
        for (FtNoteBean note : notes) {
            long sheetId = note.getIdSheet();
            String drawingNumber = "";
            if (sheetNumbers.containsKey(sheetId)) {
                    drawingNumber = sheetNumbers.get(sheetId);
            } else {
                FtDrawingBean drawing = DrawingDAO.findDrawingById((int) sheetId, existingSession);
                // notes on drawings of the deleted set are skipped
                if (drawing != null && drawing.getSet_id() == deletedSetId) {
                    continue;
                }
                if (drawing != null) {
                    drawingNumber = drawing.getNumber();
                    sheetNumbers.put(sheetId, drawingNumber);
                }
            }
            if (groupedNotes.containsKey(drawingNumber)) {
                groupedNotes.get(drawingNumber).add(note);
            } else {
                ArrayList<FtNoteBean> myNotes = new ArrayList<FtNoteBean>(); 
                myNotes.add(note);
                groupedNotes.put(drawingNumber, myNotes);
            }
        }
        if (newSessionCreated) {
            SessionManager.closeSession();
        }
        return groupedNotes;
    }

}
