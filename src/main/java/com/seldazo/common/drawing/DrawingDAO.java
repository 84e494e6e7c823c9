/*
 * Static Hibernate helpers for drawing records (FtDrawingBean) and their revisions: counting,
 * lookup by project, trade, set, grid neighbour or id, rewriting file paths, and saving with
 * negative ids generated here. Most methods come in pairs. The short form passes a null session,
 * and the long form, given null, opens a session through SessionManager and closes it before
 * returning, while a session the caller supplies is left open. Nearly all reads go through
 * queryDrawings, which in read-only mode returns detached field-by-field copies and returns null
 * rather than an empty list when nothing matches, so callers test for null. Writes go through
 * saveDrawing, which stores revisions before their drawing and takes new ids from getNextDrawingId
 * and getNextRevisionId.
 */
package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.beans.persist.DrawingSetBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.beans.wrappers.DrawingSetBeanWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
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

public class DrawingDAO {
    
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    
    private static Logger log = Logger.getLogger(DrawingDAO.class);
    
    /**
     * Gives the same result as countRevisions(idProj), since both delegate with a null session, so
     * the session is opened and closed inside findDrawingsForProject.
     */
    public static int countRevisions2(int idProj) {
        return countRevisions(idProj, null);
    }
    
    /**
     * Counts drawings whose getRevisionList holds more than one entry; for three drawings with 1,
     * 3 and 2 revisions the result is 2. A project with no drawings yields 0 because the read-only
     * lookup returns null, not an empty list.
     */
    public static int countMultiRevisionDrawings(int idProj, Session sqliteSession) {
        int count = 0;
        
        ArrayList<FtDrawingBean> drawings = findDrawingsForProject(idProj, sqliteSession);
        if (drawings == null) {
            return 0;
        }
        for (FtDrawingBean draw : drawings) {
            List<FtDrawingRevBean> allRevs = draw.getRevisionList();
            if (allRevs.size() > 1) {
                count++;
            }
        }
        
        
        return count;
    }
    
    
    /**
     * Counts revisions; does not count revisions with a rev order of zero.
     **/
    
    public static int countRevisions(int idProj) {
        return countRevisions(idProj, null);
    }
    
    
    /**
     * Let null session indicate that we need to build one;
     * Non-null assumes it is in use by parent.
     **/
    public static int countRevisions(int idProj, Session sqliteSession) {
        int count = 0;
        
        // Session handling is left to findDrawingsForProject, which opens and closes its own
        // session only when given null.
        ArrayList<FtDrawingBean> sheets = findDrawingsForProject(idProj, sqliteSession);
        if (sheets == null) {
            return 0;
        }
        
        Iterator<FtDrawingBean> iterSheets = sheets.iterator();
        while (iterSheets.hasNext()) {
            FtDrawingBean drawingBean = iterSheets.next();
            List<FtDrawingRevBean> allRevs = drawingBean.getRevisionList();
            for (FtDrawingRevBean rev : allRevs) {
                // Revisions with rev order 0 are skipped; a project whose revisions have orders 0,
                // 1, 2 and 0 gives 2.
                if (rev.getRevOrder() != 0) {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    
    /**
     * For each drawing of the project, copies the file at getFullPath to
     * FileStore.filePath(idProj, 100, id) and the file at buildThumbnailPath to
     * FileStore.buildThumbPath for the same values, then sets the new full path and updates the
     * bean through the session. The session must be non-null; it is neither opened nor closed
     * here. The first failed copy or any exception returns false at once, so drawings handled
     * earlier in the loop keep their new paths in the session.
     */
    public static boolean convertProjectPaths(int idProj, Session sqliteSession) {

        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? ");
        query.setInteger(0, idProj);
        // readOnly false returns the query's own result objects, so setFullPath and update act on
        // those instances rather than on detached copies, and the list is not null even when
        // empty.
        ArrayList<FtDrawingBean> beans = queryDrawings(sqliteSession, query, false);
        if (beans.size() > 0) {

            for (int i = 0; i < beans.size(); i++) {
                FtDrawingBean sheetBean = beans.get(i);
                try {
                    
                    String path100 = FileStore.filePath(idProj, 100, sheetBean.getId());
                    if (FileStore.copyFile(new File(sheetBean.getFullPath()), new File(path100)) == false) {
                        log.info("SheetDAO.convertProjectPaths - fail 100-01.");
                        return false;
                    }

                    
                    String path100Thumb = FileStore.buildThumbPath(idProj, 100, sheetBean.getId(), true);
                    String thumb200 = sheetBean.buildThumbnailPath();
                    // A missing old thumbnail is not a failure: the || short-circuits, no copy is
                    // tried and the path is still converted. Only an existing thumbnail whose copy
                    // returns false stops the conversion.
                    if ((new File(thumb200)).exists() == false || FileStore.copyFile(new File(thumb200), new File(path100Thumb)) == true) {
                        sheetBean.setFullPath(path100);
                        sqliteSession.update(sheetBean);
                    } else {
                        log.info("SheetDAO.convertProjectPaths - fail 100-02.");
                        return false;
                    }                   
                    

                } catch (Exception e) {
                    // The exception is neither logged nor rethrown; the caller only sees false.
                    return false;
                }
            }
        }
        
        return true;
    }
    
    
    public static int countDrawings(int idProj) {
        return countDrawings(idProj, null);
    }
    
    /**
     * Returns the number of drawings with this project id, or 0 when there are none, because the
     * read-only query gives null for no rows.
     */
    public static int countDrawings(int idProj, Session sqliteSession) {
        boolean sessionNull = false;
        
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }

        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? ");
        query.setInteger(0, idProj);
        ArrayList<FtDrawingBean> beans = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        return beans == null ? 0 : beans.size();
    }
    
    
    public static int countAllRevisions(int idProj) {
        return countAllRevisions(idProj, null);
    }
    
    /**
     * Unlike countRevisions, this sums every entry of getRevList, including revisions with rev
     * order 0, so a drawing with orders 0, 1 and 2 adds 3.
     */
    public static int countAllRevisions(int idProj, Session sqliteSession) {
        int count = 0;
        boolean sessionNull = false;
        
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }

        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? ");
        query.setInteger(0, idProj);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        // Closing the session before the loop works because queryDrawings returned plain copies
        // whose revision lists are ArrayLists built in memory.
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets == null) {
            return 0;
        }
        
        Iterator<FtDrawingBean> iterSheets = sheets.iterator();
        while (iterSheets.hasNext()) {
            FtDrawingBean sheet = iterSheets.next();
            count += sheet.getRevList().size();
        }
        
        return count;
    }
    
    
    public static boolean isProjectFullyDownloaded(int idProj) {
        return isProjectFullyDownloaded(idProj, null);
    }
    
    /**
     * Returns false when the project has no drawings, when any drawing outside the set given by
     * DrawingSetDAO.getSetIdForProject has a null or empty revision list, or when any revision's
     * full path does not exist on disk. Drawings in that set are skipped entirely. Each return
     * path closes the session only if it was opened here.
     */
    public static boolean isProjectFullyDownloaded(int idProj, Session sqliteSession) {
        boolean sessionNull = false;
        
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        int idSet = DrawingSetDAO.getSetIdForProject(idProj, sqliteSession);

        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? ");
        query.setInteger(0, idProj);
        ArrayList<FtDrawingBean> beans = DrawingDAO.queryDrawings(sqliteSession, query, true);

        if (beans == null) {
            if (sessionNull) {
                SessionManager.closeSession();
            }
            return false;
        }
        
        if (beans.size() > 0) {
            
            for (int i = 0; i < beans.size(); i++) {
                FtDrawingBean sheetBean = beans.get(i);
                
                if (sheetBean.getSet_id() == idSet) {
                    continue;
                }
                
                if (sheetBean.getRevisionList() == null || sheetBean.getRevisionList().size() == 0) {
                    if (sessionNull) {
                        SessionManager.closeSession();
                    }
                    return false;
                }
                
                List<FtDrawingRevBean> allRevs = sheetBean.getRevisionList();
                for (FtDrawingRevBean rev : allRevs) {
                    // An exception while checking one revision does not fail the whole check; it
                    // is logged at error level, but only when info logging is enabled, and the
                    // loop moves on to the next revision.
                    try {
                        File thumbnail = new File(rev.getFullPath());
                        if (thumbnail.exists() == false) {
                              if (log.isInfoEnabled()) {
                                  log.info("isProjectFullyDownloaded ---> FAIL beanID = [" + sheetBean.getId()
                                          + "], revID = [" + rev.getId() + "] path in db = [" + thumbnail.getAbsolutePath() + "]");
                              }
                            if (sessionNull) {
                                SessionManager.closeSession();
                            }
                            return false;
                        }
                    } catch (Exception e) {
                        if (log.isInfoEnabled()) {
                            log.error("SheetDAO.isProjectFullyThumbnailed - error searching for thumbnail... skipping over, ", e);
                        }
                    }
                }
                
            }

        }
        
        // Check thumbnails
        ArrayList<Integer> ids = DrawingDAO.getProjectThumbnailIds(idProj, sqliteSession);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        // The result is true only when getProjectThumbnailIds returns null; as shown that method
        // returns null, so any project that passes the revision checks above yields true.
        return ids == null;
    }
    
    
    public static ArrayList<Integer> getProjectThumbnailIds(int idProj) {
        return getProjectThumbnailIds(idProj, null);
    }
    
    /**
     * Logs the call and returns null without querying; the session argument is not read and may be
     * null.
     */
    public static ArrayList<Integer> getProjectThumbnailIds(int idProj, Session sqliteSession) {
        if (log.isInfoEnabled()) {
            log.info("SheetDAO.isProjectFullyThumbnailed() - invoked for project id = [" + idProj + "]");
        }
        
        return null;
    }
    
    
    
    /**
     * Updates the sheet count fields (per set type and countSheetTotal)
     * in the passed-in ProjectDetailsBean.
     */
    public static void updateSheetCounts(ProjectDetailsBean pd) {
        updateSheetCounts(pd, null);
    }
    
    /**
     * For each set of the project, counts the drawings whose idSet equals the set's id and writes
     * the count into the field chosen by set type: 1 to DG, 2 to DD, 3 to SG, 4 to SD. Sets of
     * other types are ignored and add nothing to the total. Fields for types with no set keep
     * their previous value, and when two sets share a type the later one overwrites the field
     * while both add to the total. Example: type 1 with 5 drawings, type 3 with 2 and type 7 with
     * 4 gives DG 5, SG 2 and a total of 7.
     */
    public static void updateSheetCounts(ProjectDetailsBean pd, Session sqliteSession) {
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        int totalSheets = 0;
        // The returned list is iterated directly, so it must not be null.
        ArrayList<DrawingSetBeanWrapper> sets = DrawingSetDAO.getSetsForProject(pd.getId(), sqliteSession);

        Iterator<DrawingSetBeanWrapper> iter = sets.iterator();
        while (iter.hasNext()) {
            DrawingSetBeanWrapper b = iter.next();
            
            Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idSet = ?");
            query.setInteger(0, b.getId());
            ArrayList<FtDrawingBean> sheets = queryDrawings(sqliteSession, query, true);
            int countSheets = sheets == null ? 0 : sheets.size();
            
            if (b.getSet_type() == 1) {
                pd.setCountSheetDG(countSheets);
                totalSheets += countSheets;
            }
            else if (b.getSet_type() == 2) {
                pd.setCountSheetDD(countSheets);
                totalSheets += countSheets;
            }
            else if (b.getSet_type() == 3) {
                pd.setCountSheetSG(countSheets);
                totalSheets += countSheets;
            }
             else if (b.getSet_type() == 4) {
                pd.setCountSheetSD(countSheets);
                totalSheets += countSheets;
            }
        }
        
        pd.setCountSheetTotal(totalSheets);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
    }

    
    public static HashMap<String, Integer> buildSheetNumberMap(ArrayList<Integer> setIds) {
        return buildSheetNumberMap(setIds, null); 
    }
    
    
    /**
     * Maps a label made of drawing number, " - " and name to the drawing id for all drawings in
     * the given sets. Rows are ordered by id, so when two drawings produce the same label the
     * later put wins and the higher id is kept.
     */
    public static HashMap<String, Integer> buildSheetNumberMap(ArrayList<Integer> setIds, Session sqliteSession) {
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        
        // Load up list of sheets
        StringBuilder sb = new StringBuilder();
        sb.append(" from FtDrawingBean as sheetbean where sheetbean.idSet in (");
        
        // This loop only writes one ? placeholder per set id, separated by commas; for ids [4, 9]
        // the clause becomes "in (?, ?".
        Iterator<Integer> iter = setIds.iterator();
        while (iter.hasNext()) {
            sb.append("?");
            int set_id = iter.next().intValue();
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }
        
        sb.append(" ) order by sheetbean.id ");
        
        Query query = sqliteSession.createQuery(sb.toString());
        int count = 0;
        // A fresh iterator walks setIds in the same order and binds each id to positions 0, 1 and
        // so on, so placeholder i receives the i-th id.
        iter = setIds.iterator();
        while (iter.hasNext()) {
            int set_id = iter.next().intValue();
            query.setInteger(count++, set_id);
        }
        
        ArrayList<FtDrawingBean> drawingBeans = queryDrawings(sqliteSession, query, true);
        
        // With no matching drawings the map is returned empty rather than null.
        if (drawingBeans != null) {
            for (int i = 0; i < drawingBeans.size(); i++) {
                FtDrawingBean drawingBean = drawingBeans.get(i);
                StringBuilder sbNum = new StringBuilder();
                sbNum.append(drawingBean.getNumber());
                sbNum.append(" - ");
                sbNum.append(drawingBean.getName());
                map.put(sbNum.toString(), drawingBean.getId());
            }
        }

        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        return map;
    }
    
    
    public static int countSheetsForSetType(int idProj, int drawingSetType) {
        return countSheetsForSetType(idProj, drawingSetType, null);
    }
    
    
    /**
     * Counts the drawings of only the first set that DrawingSetDAO.getSetsByType returns for this
     * project and type; further sets of that type are not counted. When there is no set of that
     * type the result is 0, and a session opened here is closed before that early return.
     */
    public static int countSheetsForSetType(int idProj, int drawingSetType, Session sqliteSession) {

        ArrayList<FtDrawingBean> sheets = null;
        int count = 0;
        int setID = -1;
        
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getSheetCountForDrawingSetType - projectID=[" + idProj + "], drawingSetType= [" + drawingSetType + "]");
        }

        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        DrawingSetBean[] sets = DrawingSetDAO.getSetsByType(idProj, drawingSetType, sqliteSession);
        if (sets == null || sets.length == 0) {
            if (sessionNull) {
                SessionManager.closeSession();
            }
            return 0;
        }

        setID = sets[0].getId();
        
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getSheetCountForDrawingSetType - [" + setID + "]");
        }
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idSet = ?");
        query.setInteger(0, setID);
        sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sheets != null) {
          count = sheets.size();
        }
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        return count;
    }
    
    
    
    /**
     * Returns true if any FtDrawingBean rows exist in the database
     * that reference the passed-in projectID and tradeID, and the floorID
     * value in the bean is set to zero.
     */
    public static boolean hasTradeDrawingsWithoutFloor(int idProj, int idTrade, Session sqliteSession) {
        boolean retVal = false;
        
        // A null session is replaced by one opened here and closed right after the query, before
        // the result is checked.
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        // Only an idFloor of exactly 0 matches; hasTradeDrawingsOnFloors covers ids above 0, so
        // drawings with a negative floor id satisfy neither method.
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idTrade = ? and sheetbean.idFloor = 0");
        query.setInteger(0, idProj);
        query.setInteger(1, idTrade);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null && sheets.size() > 0) {
            retVal = true;
        }
        
        return retVal;
    }
    
    
    public static boolean hasTradeDrawingsOnFloors(int idProj, int idTrade) {
        return hasTradeDrawingsOnFloors(idProj, idTrade, null);
    }
    
    /**
     * True when at least one drawing of this project and trade has an idFloor greater than 0. A
     * non-null read-only result always holds at least one row, so the size test only adds a guard.
     */
    public static boolean hasTradeDrawingsOnFloors(int idProj, int idTrade, Session sqliteSession) {
        boolean retVal = false;
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idTrade = ? and sheetbean.idFloor > 0");
        query.setInteger(0, idProj);
        query.setInteger(1, idTrade);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null && sheets.size() > 0) {
            retVal = true;
        }
        
        return retVal;
    }

    
    /**
     * True when any drawing matches all three ids; nothing else about the drawing is checked, and
     * the number of matches is logged at info level.
     */
    public static boolean hasActiveDrawingsForTradeSet(int idProj, int idTrade, int idSet, Session sqliteSession) {
        boolean retval = false;
        
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.doesTradeHaveActiveDrawingsForSet - idTrade = [" + idTrade + "], idSet = [" + idSet + "]");
        }
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idTrade = ? and sheetbean.idSet = ? ");
        query.setInteger(0, idProj);
        query.setInteger(1, idTrade);
        query.setInteger(2, idSet);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null && sheets.size() > 0) {
            retval = true;

            if (log.isInfoEnabled()) {
            	 log.info("FT_DrawingDAO.doesTradeHaveActiveDrawingsForSet --------------------> [" + sheets.size() + "]");
            }
        }
        
        return retval;
    }

    
    public static int getGridXForProject(int idProj) {
        return getGridXForProject(idProj, null);
    }
    
    /**
     * Returns grid_x of the first drawing the project query yields, or 0 when the project has
     * none. The query has no order by, so which drawing comes first is left to the database.
     * Indexing 0 is sound because the read-only query returns null instead of an empty list.
     */
    public static int getGridXForProject(int idProj, Session sqliteSession) {
        int gridX = 0;
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }

    
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ?");
        query.setInteger(0, idProj);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        if (sheets != null) {
            FtDrawingBean sheetBean = sheets.get(0);
            gridX = sheetBean.getGrid_x();
        }
        
        if (sessionNull) {
            SessionManager.closeSession();
        }

        return gridX;
    }
    
    public static FtDrawingBean findNextByGridX(FtDrawingBean beanCurrent) {
        return findNextByGridX(beanCurrent, null);
    }
    
    /**
     * Finds the nearest drawing to the right: same project, grid_y and grid_z, grid_x larger than
     * the current one, sorted ascending, first row taken. For a current x of 3 and candidates at 5
     * and 8 it returns the one at 5, and with none it returns null. beanCurrent must not be null.
     */
    public static FtDrawingBean findNextByGridX(FtDrawingBean beanCurrent, Session sqliteSession) {
        FtDrawingBean retVal = null;
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        int projectID = beanCurrent.getIdProj();
        int x = beanCurrent.getGrid_x();
        int y = beanCurrent.getGrid_y();
        int z = beanCurrent.getGrid_z();
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.grid_x > ? and sheetbean.grid_y = ? and sheetbean.grid_z = ? order by sheetbean.grid_x asc");
        query.setInteger(0, projectID);
        query.setInteger(1, x);
        query.setInteger(2, y);
        query.setInteger(3, z);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null) {
            retVal = sheets.get(0);
        }

        return retVal;
    }
    

    public static FtDrawingBean findPreviousByGridX(FtDrawingBean beanCurrent) {
        return findPreviousByGridX(beanCurrent, null);
    }
    

    /**
     * Mirror of findNextByGridX: grid_x smaller than the current one, sorted descending, so the
     * closest lower x wins; with a current x of 3 and candidates at 1 and 2 it returns the one at
     * 2, or null if there is none.
     */
    public static FtDrawingBean findPreviousByGridX(FtDrawingBean beanCurrent, Session sqliteSession) {
        FtDrawingBean retVal = null;
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        int projectID = beanCurrent.getIdProj();
        int x = beanCurrent.getGrid_x();
        int y = beanCurrent.getGrid_y();
        int z = beanCurrent.getGrid_z();
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.grid_x < ? and sheetbean.grid_y = ? and sheetbean.grid_z = ? order by sheetbean.grid_x desc ");
        query.setInteger(0, projectID);
        query.setInteger(1, x);
        query.setInteger(2, y);
        query.setInteger(3, z);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null) {
            retVal = sheets.get(0);
        }

        return retVal;
    }
    

    public static FtDrawingBean findPreviousByGridY(FtDrawingBean beanCurrent) {
        return findPreviousByGridY(beanCurrent, null);
    }
    

    /**
     * Holds grid_x and grid_z fixed and takes the largest grid_y below the current one, so a
     * current y of 4 with candidates at 1 and 3 returns the one at 3; null when none.
     */
    public static FtDrawingBean findPreviousByGridY(FtDrawingBean beanCurrent, Session sqliteSession) {
        FtDrawingBean retVal = null;
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        int projectID = beanCurrent.getIdProj();
        int x = beanCurrent.getGrid_x();
        int y = beanCurrent.getGrid_y();
        int z = beanCurrent.getGrid_z();
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.grid_x = ? and sheetbean.grid_y < ? and sheetbean.grid_z = ? order by sheetbean.grid_y desc");
        query.setInteger(0, projectID);
        query.setInteger(1, x);
        query.setInteger(2, y);
        query.setInteger(3, z);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null) {
            retVal = sheets.get(0);
        }

        return retVal;
    }
    

    public static FtDrawingBean findNextByGridY(FtDrawingBean beanCurrent) {
        return findNextByGridY(beanCurrent, null);
    }
    

    /**
     * Holds grid_x and grid_z fixed and takes the smallest grid_y above the current one, so a
     * current y of 4 with candidates at 6 and 9 returns the one at 6; null when none.
     */
    public static FtDrawingBean findNextByGridY(FtDrawingBean beanCurrent, Session sqliteSession) {
        FtDrawingBean retVal = null;
        
        boolean sessionNull = false;
        if (sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        int projectID = beanCurrent.getIdProj();
        int x = beanCurrent.getGrid_x();
        int y = beanCurrent.getGrid_y();
        int z = beanCurrent.getGrid_z();
        
        Query query = sqliteSession.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.grid_x = ? and sheetbean.grid_y > ? and sheetbean.grid_z = ? order by sheetbean.grid_y asc ");
        query.setInteger(0, projectID);
        query.setInteger(1, x);
        query.setInteger(2, y);
        query.setInteger(3, z);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(sqliteSession, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null) {
            retVal = sheets.get(0);
        }

        return retVal;
    }

    
    
    
    /**
     * Ordered by drawing number ascending. Unlike queryDrawings, this never returns null and gives
     * an empty list when nothing matches.
     */
    public static ArrayList<FtDrawingBean> findDrawingsByProjectTradeSet(int idProj, int idTrade, int idSet, Session session) {
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }

        Query query = session.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idTrade = ? and sheetbean.idSet = ?  order by sheetbean.drawingNumber");
        query.setInteger(0, idProj);
        query.setInteger(1, idTrade);
        query.setInteger(2, idSet);
        ArrayList<FtDrawingBean> beans = queryDrawings(session, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (beans == null) {
            beans = new ArrayList<FtDrawingBean>();
        }
        return beans;
    }
    
    
    
    public static ArrayList<FtDrawingBean> findDesignGridDrawings(int idProj, int idTrade, int idSet) {
        return findDesignGridDrawings(idProj, idTrade, idSet, null);
    }
    
    
     /**
      * Same filter as findDrawingsByProjectTradeSet but ordered by grid_y descending, so the
      * highest grid_y comes first; it also returns an empty list, not null, when nothing matches.
      */
     public static ArrayList<FtDrawingBean> findDesignGridDrawings(int idProj, int idTrade, int idSet, Session session) {
         if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getDesignGridDrawingsForTrade() - invoked for project id = [" + idProj + "]"
                    + " and trade = [" + idTrade + "], idSet = [" + idSet + "]");
        }
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }

        Query query = session.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idTrade = ? and sheetbean.idSet = ? order by grid_y desc");
        query.setInteger(0, idProj);
        query.setInteger(1, idTrade);
        query.setInteger(2, idSet);
        ArrayList<FtDrawingBean> beans = queryDrawings(session, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (beans == null) {
            beans = new ArrayList<FtDrawingBean>();
        }
        
        return beans;
    }
     
     
     public static ArrayList<FtDrawingBean> findDrawingsByTradeAndSet(int idTrade, int idSet) {
         return findDrawingsByTradeAndSet(idTrade, idSet, null);
     }
    
     
     /**
      * Returns a list of drawing beans for the passed-in tradeID and setID.
      */
     public static ArrayList<FtDrawingBean> findDrawingsByTradeAndSet(int idTrade, int idSet, Session session) {
         boolean sessionNull = false;
         if (session == null) {
             sessionNull = true;
             session = SessionManager.openSession();
         }
         
         // There is no project filter, so drawings from any project with this trade and set match.
         // The result is passed through unchanged and is null when nothing matches.
         Query query = session.createQuery(" from FtDrawingBean as drawingBean where drawingBean.idTrade = ? and drawingBean.idSet = ? order by grid_y desc");
         query.setInteger(0, idTrade);
         query.setInteger(1, idSet);
         ArrayList<FtDrawingBean> drawings = DrawingDAO.queryDrawings(session, query, true);
         
         if (sessionNull) {
             SessionManager.closeSession();
         }

         return drawings;
    }
     
     
     
     /**
      * Returns a list of all FT_drawing beans in the db for the passed-in set ID.
      */
      public static ArrayList<FtDrawingBean> findDrawingsBySet(int idSet) {
          return findDrawingsBySet(idSet, null);
      }
      
      
      /**
       * Returns a list of all FT_drawing beans in the db for the passed-in set ID.
       */
       public static ArrayList<FtDrawingBean> findDrawingsBySet(int idSet, Session session) {
           boolean sessionNull = false;
           if (session == null) {
               sessionNull = true;
               session = SessionManager.openSession();
           }
           
           Query query = session.createQuery(" from FtDrawingBean as drawingBean where drawingBean.idSet = ? ");
           query.setInteger(0, idSet);
           // Returns null rather than an empty list when the set has no drawings.
           ArrayList<FtDrawingBean> drawings = DrawingDAO.queryDrawings(session, query, true);
           
           if (sessionNull) {
               SessionManager.closeSession();
           }

           return drawings;
      }

     
    public static ArrayList<FtDrawingBean> findDrawingsByProjectTrade(int idProj, int idTrade) {
        return findDrawingsByProjectTrade(idProj, idTrade, null);
    }
    
    
    /**
     * Sorted by drawing number descending; a null query result is replaced by an empty list before
     * returning.
     */
    public static ArrayList<FtDrawingBean> findDrawingsByProjectTrade(int idProj, int idTrade, Session session) {
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getDesignGridDrawingsForTrade() - invoked for project id = [" + idProj + "]"
                    + " and trade = [" + idTrade + "]");
        }
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }

        Query query = session.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idTrade = ?  order by sheetbean.drawingNumber desc");
        query.setInteger(0, idProj);
        query.setInteger(1, idTrade);
        ArrayList<FtDrawingBean> beans = queryDrawings(session, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (beans == null) {
            beans = new ArrayList<FtDrawingBean>();
        }
        return beans;
    }

    public static FtDrawingBean findDrawingById(int drawingId) {
        return findDrawingById(drawingId, null);
    }
    
    
    /**
     * Takes the first row matching the id and returns null when no drawing has it.
     */
    public static FtDrawingBean findDrawingById(int idDrawing, Session session) {
        FtDrawingBean drawingBean = null;
        
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }
        
        Query query = session.createQuery(" from FtDrawingBean as sheetbean where sheetbean.id = ?");
        query.setInteger(0, idDrawing);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(session, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (sheets != null) {
            drawingBean = sheets.get(0);
        }

        return drawingBean;
    }
    
    
    
    public static ArrayList<FtDrawingBean> findDrawingsBySetIds(ArrayList<Integer> setIDs) {
        return findDrawingsBySetIds(setIDs, null);
    }
    
    
    
    /**
     * Unlike buildSheetNumberMap, the set ids are written straight into the query text rather than
     * bound as parameters; for [4, 9] the text ends "in (4, 9 ) order by drawingBean.id". Returns
     * null when no drawing matches.
     */
    public static ArrayList<FtDrawingBean> findDrawingsBySetIds(ArrayList<Integer> setIDs, Session session) {
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }
        
        // Load up list of sheets
        StringBuilder sb = new StringBuilder();
        sb.append(" from FtDrawingBean as drawingBean "
                + "where drawingBean.idSet in (");
        
        Iterator<Integer> iter = setIDs.iterator();
        while (iter.hasNext()) {
            Integer set_id = iter.next();
            sb.append(set_id);
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }
        
        sb.append(" ) order by drawingBean.id ");
        Query query = session.createQuery(sb.toString());
        ArrayList<FtDrawingBean> drawings = DrawingDAO.queryDrawings(session, query, true);

        if (sessionNull) {
            SessionManager.closeSession();
        }

        return drawings;
    }
    
    
    /**
     * Retrieves a list of all drawing beans that reside
     * inside the passed-in projectId.
     */
    public static ArrayList<FtDrawingBean> findDrawingsForProject(int idProj) {
        return findDrawingsForProject(idProj, null);
    }
    
    public static ArrayList<FtDrawingBean> findDrawingsForProject(int idProj, Session sqliteSession) {
        return findDrawingsForProject(idProj, sqliteSession, true);
    }
    
    
    /**
     * The two shorter overloads pass readOnly true and get detached copies; readOnly false returns
     * the query's own result objects. With readOnly true the result is null when the project has
     * no drawings.
     */
    public static ArrayList<FtDrawingBean> findDrawingsForProject(int idProj, Session session, boolean readOnly) {
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getDrawingsForProject() - invoked for project id = [" + idProj + "]");
        }
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }

        Query query = session.createQuery(" from FtDrawingBean as drawingBean where drawingBean.idProj = ? ");
        query.setInteger(0, idProj);
        ArrayList<FtDrawingBean> beans = queryDrawings(session, query, readOnly);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }

        return beans;
    }
    
    
    /**
     * Returns the project's drawings whose idSet differs from the id
     * DrawingSetDAO.getSetIdForProject gives. That id is an int concatenated into the query text,
     * while the project id is bound. Null when none match.
     */
    public static ArrayList<FtDrawingBean> findDrawingsOutsideSet(int idProj, Session session) {
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }
        
        int idSet = DrawingSetDAO.getSetIdForProject(idProj, session);
        Query query = session.createQuery(" from FtDrawingBean as sheetbean where sheetbean.idProj = ? and sheetbean.idSet <> " + idSet);
        query.setInteger(0, idProj);
        ArrayList<FtDrawingBean> sheets = DrawingDAO.queryDrawings(session, query, true);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        return sheets;
    }
    
    
    
    /**
     * Returns the most recent date for the drawings related to the given projectID.
     */
    public static Date getLastModifiedDate(int idProj, Session session) {
        Date retDate = null;
        
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getDrawingsForProject() - invoked for project id = [" + idProj + "]");
        }
        boolean sessionNull = false;
        if (session == null) {
            sessionNull = true;
            session = SessionManager.openSession();
        }
        
        Query query = session.createQuery(" from "
                + "FtDrawingBean as drawingBean "
                + "where drawingBean.idProj = ? order by drawingBean.dateLastModified desc");
        query.setInteger(0, idProj);
        // readOnly false returns the query's own list, which can be empty rather than null, so
        // both cases are checked below. Rows are sorted on dateLastModified, newest first, and the
        // value returned is getDate_last_modified of the first row.
        ArrayList<FtDrawingBean> drawings = queryDrawings(session, query, false);
        
        if (sessionNull) {
            SessionManager.closeSession();
        }
        
        if (drawings != null && !drawings.isEmpty()) {
            FtDrawingBean drawingBean = drawings.get(0);
            retDate = drawingBean.getDate_last_modified();
        }
        
        return retDate;
    }
    
    
    /**
     * When readOnly is true, builds a new FtDrawingBean for each row and a new FtDrawingRevBean
     * for each of its revisions, copying the listed fields one by one and cloning each Date, so
     * later changes to the copies do not touch the session's objects. In this mode zero rows give
     * null, not an empty list, which is why callers test for null. With readOnly false the raw
     * query list is cast to ArrayList and returned as is, even when empty.
     */
    public static ArrayList<FtDrawingBean> queryDrawings(Session session, Query query, boolean readOnly) {
        ArrayList<FtDrawingBean> beans = null;
        List qryList = query.list();
        if (readOnly) {
        
            if (qryList.size() > 0) {
                beans = new ArrayList<FtDrawingBean>();
                FtDrawingBean drawingBean = null;

                FtDrawingBean drawingBeanToCopy = null;
                FtDrawingRevBean drawingRevBean = null;
                FtDrawingRevBean drawingRevBeanToCopy = null;

                for (int i = 0; i < qryList.size(); i++) {
                    drawingBeanToCopy = (FtDrawingBean)qryList.get(i);
                    drawingBean = new FtDrawingBean();
                    drawingBean.setId(drawingBeanToCopy.getId());
                    drawingBean.setIdProj(drawingBeanToCopy.getIdProj());
                    drawingBean.setIdSet(drawingBeanToCopy.getIdSet());
                    drawingBean.setIdFloor(drawingBeanToCopy.getIdFloor());
                    drawingBean.setIdTrade(drawingBeanToCopy.getIdTrade());
                    drawingBean.setDrawingName(drawingBeanToCopy.getDrawingName());
                    drawingBean.setDrawingNumber(drawingBeanToCopy.getDrawingNumber());
                    drawingBean.setDrawingDesc(drawingBeanToCopy.getDrawingDesc());
                    drawingBean.setGrid_x(drawingBeanToCopy.getGrid_x());
                    drawingBean.setGrid_y(drawingBeanToCopy.getGrid_y());
                    drawingBean.setGrid_z(drawingBeanToCopy.getGrid_z());
                    // The created and last-modified dates must be non-null, since getTime is
                    // called on them; the same holds for each revision's last-modified date below.
                    drawingBean.setDateCreated(new Date(drawingBeanToCopy.getDateCreated().getTime()));
                    drawingBean.setDateLastModified(new Date(drawingBeanToCopy.getDateLastModified().getTime()));
                    drawingBean.setInSync(drawingBeanToCopy.getInSync());

                    // Revisions come from getRevList, and each copy is added in source order, so
                    // positions match the original list.
                    List srcList = drawingBeanToCopy.getRevList();
                    List destList = new ArrayList();
                    for (int j = 0; j < srcList.size(); j++) {
                        drawingRevBeanToCopy = (FtDrawingRevBean)srcList.get(j);
                        drawingRevBean = new FtDrawingRevBean();
                        drawingRevBean.setId(drawingRevBeanToCopy.getId());
                        drawingRevBean.setIdProj(drawingRevBeanToCopy.getIdProj());
                        drawingRevBean.setIdSheet(drawingRevBeanToCopy.getIdSheet());
                        drawingRevBean.setRevHistory(drawingRevBeanToCopy.getRevHistory());
                        drawingRevBean.setFilename(drawingRevBeanToCopy.getFilename());
                        drawingRevBean.setFullPath(drawingRevBeanToCopy.getFullPath());
                        drawingRevBean.setDateLastModified(new Date(drawingRevBeanToCopy.getDateLastModified().getTime()));
                        drawingRevBean.setRevNumber(drawingRevBeanToCopy.getRevNumber());
                        drawingRevBean.setRevDesc(drawingRevBeanToCopy.getRevDesc());
                        drawingRevBean.setRevOrder(drawingRevBeanToCopy.getRevOrder());
                        drawingRevBean.setInSync(drawingRevBeanToCopy.getInSync());
                        drawingRevBean.setDeadCenterX(drawingRevBeanToCopy.getDeadCenterX());
                        drawingRevBean.setDeadCenterY(drawingRevBeanToCopy.getDeadCenterY());
                        destList.add(drawingRevBean);
                    }
                    drawingBean.setRevList(destList);
                    beans.add(drawingBean);
                }
            }
        } else {
            beans = (ArrayList<FtDrawingBean>)qryList;
        }
        return beans;
    }

    
    /**
     * Writes a single markupBean to the db.
     */
    public static boolean saveMarkup(FtMarkupBean markupBean, Session session) {
        if (log.isInfoEnabled()) {
            log.info("FT_MarkupDAO.writeNewRevBeanToDB() - invoked.");
        }
        boolean upsertSuccess = true;
        
        try {
            session.merge(markupBean);
            
        } catch (HibernateException he) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeNewRevBeanToDB() - HibernateException caught, logging and returning false.", he);
            }
            upsertSuccess = false;
            
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeNewRevBeanToDB() - general exception caught, logging and returning false.", e);
            }
            upsertSuccess = false;
        }
        
        return upsertSuccess;
    }
    
    
    
    /**
     * Saves every revision before the drawing, then merges the drawing. Revisions and drawings
     * with id 0 count as new and get the next negative id. Any exception is logged and returns
     * false, and revisions saved before the failure stay in the session.
     */
    public static boolean saveDrawing(FtDrawingBean drawingBean, Session session) {
        boolean writeSuccess = true;
        
        boolean embeddedSession = false;
        if (session == null) {
            session = SessionManager.openSession();
            embeddedSession = true;
        }
        
        try {
            // Revisions, first
            List revList = drawingBean.getRevList();
            for (int i = 0; i < revList.size(); i++) {
                
                // If revision has zero id, it gets a new one
                if (((FtDrawingRevBean)revList.get(i)).getId() == 0) {
                    // getNextRevisionId runs on this same session; if the lowest existing revision
                    // id is -3, the first new revision gets -4 and the next one -5.
                    int rev_id = getNextRevisionId(session);
                    ((FtDrawingRevBean)revList.get(i)).setId(rev_id);
                }
                session.saveOrUpdate(revList.get(i));
                // Flushing after each revision makes the saved row visible to the next
                // getNextRevisionId query, so two new revisions in one list do not get the same
                // negative id.
                session.flush();
            }

            
            // New drawings have zero id - give them a new one.
            if (drawingBean.getId() == 0) {
                // getNextDrawingId receives the non-null session chosen above, so it does not open
                // or close one of its own.
                int drawing_id = getNextDrawingId(session);
                drawingBean.setId(drawing_id);
            }
            
            // merge copies the drawing's state onto the session's instance; the id assigned above
            // lives on the bean passed in.
            session.merge(drawingBean);
            session.flush();
            
        } catch (HibernateException he) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_DrawingDAO.writeBeanToDB() - HibernateException caught, logging and returning false.", he);
            }
            return false;
            
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_DrawingDAO.writeBeanToDB() - general exception caught, logging and returning false.", e);
            }
            return false;
        }
        
        if (embeddedSession) {
            SessionManager.closeSession();
        }
        
        return writeSuccess;
    }
    
    
    
    /**
     * Same save order and error handling as saveDrawing, but no ids are generated: every revision
     * and the drawing are written with the ids they already hold, including 0.
     */
    public static boolean saveDrawingRaw(FtDrawingBean drawingBean, Session session) {
        boolean writeSuccess = true;
        
        boolean embeddedSession = false;
        if (session == null) {
            session = SessionManager.openSession();
            embeddedSession = true;
        }
        
        try {
            // Revisions, first
            List revList = drawingBean.getRevList();
            for (int i = 0; i < revList.size(); i++) {
                session.saveOrUpdate(revList.get(i));
                session.flush();
            }
            
            session.merge(drawingBean);
            session.flush();
            
        } catch (HibernateException he) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeBeanToDB() - HibernateException caught, logging and returning false.", he);
            }
            return false;
            
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FT_MarkupDAO.writeBeanToDB() - general exception caught, logging and returning false.", e);
            }
            return false;
        }
        
        if (embeddedSession) {
            SessionManager.closeSession();
        }
        
        return writeSuccess;
    }
      
    
    /**
     * Returns the latest last-modified date among the drawings
     * for the given projectId.
     */
    public static Date getMaxLastModifiedDate(int idProj) {
        return getMaxLastModifiedDate(idProj, null);
    }
    
    /**
     * Scans the read-only copies from findDrawingsForProject and keeps the latest
     * getDateLastModified. The kept value is replaced only when it is strictly before the
     * candidate, so on a tie the earlier drawing's Date is kept. Timestamps 300, 900 and 700 give
     * 900. Returns null when the project has no drawings.
     */
    public static Date getMaxLastModifiedDate(int idProj, Session sqliteSession) {
        Date retDate = null;
        
        if (log.isInfoEnabled()) {
            log.info("FT_DrawingDAO.getLastModifiedDateForProject - invoked with project id = [" + idProj + "]");
        }
        
        ArrayList<FtDrawingBean> drawingBeans = DrawingDAO.findDrawingsForProject(idProj, sqliteSession);
        if (drawingBeans == null || drawingBeans.size() == 0) {
            return retDate;
            
        }
        
        Iterator<FtDrawingBean> iterBeans = drawingBeans.iterator();
        while (iterBeans.hasNext()) {
            FtDrawingBean bean = iterBeans.next();
            // The first drawing seeds the result, so only later drawings are compared.
            if (retDate == null) {
                retDate = bean.getDateLastModified();
            }
            else {
                Date dateCheck = bean.getDateLastModified();
                
                Calendar calLarger = new GregorianCalendar();
                calLarger.setTime(dateCheck);
                
                Calendar calSmaller = new GregorianCalendar();
                calSmaller.setTime(retDate);
                
                boolean b = calSmaller.before(calLarger);
                
                if (b) {
                    retDate = bean.getDateLastModified();
                }
            }
        }

        return retDate;
    }
    
    
    
    /**
     * Points each revision's full path at FileStore.filePath(project id, 100, revision id), then
     * saves the drawing through markInSync, which also sets InSync to 1. With a null session,
     * markInSync opens and closes a session once per drawing.
     */
    public static void updateFullPaths(ArrayList<FtDrawingBean> beans, Session session) {
        
        Iterator<FtDrawingBean> iterBeans = beans.iterator();
        
        while (iterBeans.hasNext()) {
            FtDrawingBean dBean = iterBeans.next();
            
            for (int i = 0; i < dBean.getRevList().size(); i++) {
                String revFullPath = FileStore.filePath(dBean.getIdProj(), 100, dBean.getRevList().get(i).getId());
                dBean.getRevList().get(i).setFullPath(revFullPath);
            }

            markInSync(dBean, session);
        }
    }
    
    
    /**
     * Sets the InSync property in a drawingBean to 1 and saves it.
     */
    public static void markInSync(FtDrawingBean drawingBean) {
        markInSync(drawingBean, null);
    }
    
    
    /**
     * Sets the InSync property in a drawingBean to 1 and saves it.
     */    
    public static void markInSync(FtDrawingBean drawingBean, Session sqliteSession) {
        boolean sessionNull = false;
        if(sqliteSession == null) {
            sessionNull = true;
            sqliteSession = SessionManager.openSession();
        }
        
        drawingBean.setInSync(1);
        // saveDrawing runs on the session chosen here, so it does not open a second one.
        saveDrawing(drawingBean, sqliteSession);
        
        if(sessionNull) {
            SessionManager.closeSession();
        }
    }
     
    
    /**
     * New drawings get negative ids counting down from -1. The query sorts ids below 0 ascending,
     * so the first row holds the most negative id, and the result is one less: existing -1 and -4
     * give -5, and no negative ids give -1. If the lowest id is Integer.MIN_VALUE, subtracting one
     * wraps to Integer.MAX_VALUE, which is not negative, so the result falls back to -1.
     */
    public static int getNextDrawingId(Session session) {
        boolean localSession = false;
        if (session == null) {
            localSession = true;
            session = SessionManager.openSession();
        }

        int newID = -1;
        
        Query query = session.createQuery(" from FtDrawingBean as drawingBean where drawingBean.id < 0 order by drawingBean.id ");
        List results = query.list();
        if (results.size() != 0) {
            FtDrawingBean drawingBean = (FtDrawingBean)results.get(0);
            newID = drawingBean.getId();
            newID--;
            if (newID >= 0) {
                newID = -1;
            }
        }
        
        if (localSession) {
            SessionManager.closeSession();
        }
        
        return newID;
    }
    
    /**
     * Same countdown as getNextDrawingId, over revision ids, but the session must be non-null
     * because none is opened here.
     */
    public static int getNextRevisionId(Session session){
        int newID = -1;
        
        Query query = session.createQuery(" from FtDrawingRevBean as revbean where revbean.id < 0 order by revbean.id ");
        List results = query.list();
        if (results.size() != 0) {
            FtDrawingRevBean drawingBean = (FtDrawingRevBean)results.get(0);
            newID = drawingBean.getId();
            newID--;
            if (newID >= 0) {
                newID = -1;
            }
        }
        
        return newID;
    }
}
