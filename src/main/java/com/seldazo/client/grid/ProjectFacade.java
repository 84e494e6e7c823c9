/*
 * Holds the one currently open project for the client in static state and answers the screens'
 * questions about its drawing sets, trades, floors and sheets. loadProject clears every cache,
 * makes sure the project's feature editions exist locally, loads the trade list and project
 * wrapper, and builds the sheet navigation map. Most other lookups fill a static cache on first
 * use and return it afterwards, until clearAll resets it. Set types travel either as the int
 * constants 1 to 4 or as the names "designGrid", "designIndex", "shopGrid" and "shopIndex", and
 * getSetTypeId and getSetTypeName convert between the two. Database work goes through
 * SessionManager sessions, which most methods open and close themselves.
 */
package com.seldazo.client.grid;

import com.seldazo.client.session.UserSession;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.controller.FeatureGate;
import com.seldazo.common.lock.ProjectLockManager;
import com.seldazo.client.sync.DownloadManager;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.drawing.DocumentDao;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.drawing.EditionDao;
import com.seldazo.common.drawing.FastLinkDao;
import com.seldazo.common.drawing.FloorDao;
import com.seldazo.common.drawing.MarkupDAO;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.ProjectDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.drawing.SyncDao;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.drawing.TradesDAO;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.util.DateUtil;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.communicator.attachment.dao.FieldRequestDao;
import com.seldazo.common.beans.persist.DrawingSetBean;
import com.seldazo.common.beans.persist.EditionBean;
import com.seldazo.common.beans.persist.FloorBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.beans.persist.TradeBean;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseDrawingBean;
import com.seldazo.common.beans.wrappers.DrawingSetBeanWrapper;
import com.seldazo.common.beans.wrappers.ProjectBeanWrapper;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Every field and method is static, so the whole client shares one loaded project, and switching
 * projects relies on clearAll resetting each cache.
 */
public class ProjectFacade
{
	private static Logger log = Logger.getLogger(ProjectFacade.class);

	/**
	 * Set true only at the very end of loadProject, after the navigation map is built, and set
	 * false by clearAll; isProjectLoaded reports it.
	 */
	private static boolean					projectLoaded = false;
	/**
	 * Filled by loadProject; getSetIdForType, getBaseSheetForSetType, getProjectName and
	 * fillProjectDetails read it without a null check, so they need a loaded project, while
	 * getSetTypeName falls back to the DAO when it is null.
	 */
	private static ProjectBeanWrapper		project = null;

	/**
	 * Lazy caches for getTradeList and getFloorList, loaded for the current projectId on first
	 * call and reset by clearAll.
	 */
	private static TradeBean[] 				trades = null;
	private static FloorBean[] 				floors = null;
	
	/**
	 * Project id passed to every DAO query in this class; clearAll sets it back to 0 and
	 * loadProject sets it before any cache is filled.
	 */
	private static int projectId = 0;
	private static TradeBean[] 		tradeCache = null;
	
	/**
	 * Design index sheets keyed by trade key, filled one trade at a time by
	 * getDetailSheetsForTrade.
	 */
	private static HashMap<String, ArrayList<FtDrawingBean>> 	detailSheetsByTrade			= null;
	/**
	 * Sheet wrappers keyed by navigation key, built once per load by initSheetMap and read by
	 * isNavigationKeyValid and getNavigationSheet.
	 */
	private static HashMap<String, SheetBeanWrapper>			masterSheetMap				= null;
	
	/**
	 * Design grid sheets keyed by trade key, each list sorted by grid_y descending, filled by
	 * getGridSheetsForTrade.
	 */
	private static HashMap<String, ArrayList<FtDrawingBean>>	designGridSheetsByTrade		= null;
	/**
	 * Availability flags keyed by the set type constants DESIGN_GRID to SHOP_INDEX; null means not
	 * yet computed.
	 */
	private static HashMap<Integer, Boolean>					drawingSetAvailability		= null;
	/**
	 * Shop index sheets keyed by trade key, filled by getDetailSheetsForTrade.
	 */
	private static HashMap<String, ArrayList<FtDrawingBean>>	shopIndexSheetsByTrade		= null;
	/**
	 * Shop grid sheets keyed by trade key, sorted like the design grid map, filled by
	 * getGridSheetsForTrade.
	 */
	private static HashMap<String, ArrayList<FtDrawingBean>>	shopGridSheetsByTrade		= null;
	
	/**
	 * Holds the list most recently loaded by getGridSheetsForTrade, which is the same list object
	 * stored in the trade map.
	 */
	private static ArrayList<FtDrawingBean>	tempGridSheets	= null;
	/**
	 * Per-set-name trade arrays built by getTradesForDetails; each holds only the trades that have
	 * active drawings in that set.
	 */
	private static TradeBean[]				designGridTrades = null;
	private static TradeBean[]				shopGridTrades = null;
	private static TradeBean[]				designIndexTrades = null;
	private static TradeBean[]				shopIndexTrades = null;

	/**
	 * Tri-state caches for hasGridSheets and hasDetailsSheets: null means the count has not been
	 * run yet for this project.
	 */
	private static Boolean hasDesignGridSheets	= null;
	private static Boolean hasShopGridSheets	= null;
	private static Boolean hasDesignIndexSheets = null;
	private static Boolean hasShopIndexSheets	= null;
	
	/**
	 * Orders sheets by grid_y from high to low, so sheets with grid_y 1, 3 and 2 come out as 3, 2,
	 * 1.
	 */
	public static final Comparator<FtDrawingBean> sortByGridYDesc = new Comparator<FtDrawingBean>()
	{
		public int compare(FtDrawingBean a, FtDrawingBean b)
		{
			// Negating the ascending comparison is what reverses the order; it is the only
			// difference from sortByGridYAsc.
			return -( new Integer(a.getGrid_y()).compareTo(new Integer(b.getGrid_y())) );
		}
	};
	
	/**
	 * Orders sheets by grid_y from low to high; getGridSheetsForDrawingSet depends on this order
	 * to fill floor columns left to right.
	 */
	public static final Comparator<FtDrawingBean> sortByGridYAsc = new Comparator<FtDrawingBean>()
	{
		public int compare(FtDrawingBean a, FtDrawingBean b)
		{
			return  new Integer(a.getGrid_y()).compareTo(new Integer(b.getGrid_y()));
		}
	};
	
	/**
	 * Set type ids, compared against the set_type of drawing sets and mapped to and from the set
	 * names by getSetTypeName and getSetTypeId.
	 */
	public static final int DESIGN_GRID		= 1;
	public static final int DESIGN_INDEX	= 2;
	public static final int SHOP_GRID		= 3;
	public static final int SHOP_INDEX		= 4;
	
	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	public static void loadProject(int id)
	{
		// Loads the project in a fixed order: clear all caches, reset the main frame, store the
		// id, ensure feature editions, set the pending flag, load trades, load the wrapper, build
		// the navigation map, then mark the project loaded. The id must be stored before
		// getTradeList and initSheetMap because both query by projectId.
		if(log.isEnabledFor(Level.WARN))
		{
			log.warn("ProjectFacade.loadProject() - invoked for projectID = [" + id + "]");
		}
		
		// Start time for the load duration logged at the end, reported in seconds, so 2350 ms is
		// logged as 2.35.
		long before = System.currentTimeMillis();
		
		//clear everything out before we start
		ProjectFacade.clearAll();
		
		//reinitialize our mainframe components
		FastCatController.getMainFrame().reset();
		
		//store projectID for quick access
		projectId = id;

		///////////////////////////////////////////////////////////////
		// Make sure that the features for this project are up to date
		EditionBean bean = EditionDao.getEditionBean(UserSession.getSession(), id, null);
		
		// Features are downloaded only when no edition bean exists locally or it has no feature
		// collection; an existing collection is used as is.
		if ((bean == null) || (bean.getFeatureEditionCollection() == null))
		{
			//get our features downloaded
			boolean success = DownloadManager.downloadFeatureEditionsForProject(id);
			if (!success)
			{
				// A failed feature download is fatal: the user sees an error dialog and the
				// process exits with status 1, so loading never continues without features.
				MessageDialogs.showError("Error refreshing features for your project, please contact \nAcme Customer Support", "Error Refeshing Features", -1);
				System.exit(1);
			}
		}
		
				
		//set the pending flag when the user has access to this project
		if (FtUserService.hasAccess(UserSession.getUserId(),projectId))
		{
			FastCatController.setPendingFlag(true);
		}
		
		//load the trade list for this project
		getTradeList();
		
		//load this project from the DB
		project = ProjectDao.getProjectWrapper(id, SessionManager.getSession());
		
		//build sheet map
		initSheetMap();
		
		//indicate that we have a project loaded
		projectLoaded = true;
		// Runs after projectLoaded is true and the trade list, wrapper and navigation map are in
		// place.
		FeatureGate.refresh();
		
		//initialize our field request manager
		FieldRequestManager.getInstance().initialize();
		
		long after = System.currentTimeMillis();
		
		// Closes the session that the project wrapper was loaded with, after the field request
		// manager is initialized.
		SessionManager.closeSession();
		if (log.isInfoEnabled())	log.info("ProjectFacade.loadProject() - project loaded in = [" + (((double)(after -before))/1000)  + "] seconds.");
	}

	/**
	 * Records one availability flag, creating the map on first use; a later call for the same set
	 * type replaces the earlier flag.
	 */
	public static void setDrawingSetAvailability(int setType, boolean flag)
	{
		if (log.isInfoEnabled()) log.info("ProjectFacade.setDrawingSetAvailability() -  drawing set = [" + setType + "] " + (flag == true ? "is" : "is -NOT-" ) + " available.");
		
		
		if (drawingSetAvailability == null)
		{
			drawingSetAvailability = new HashMap<Integer,Boolean>(5);
		}
		
		drawingSetAvailability.put(setType, flag);
	}
	
	public static void clearDrawingSetAvailability()
	{
		drawingSetAvailability = null;
	}
	/**
	 * Answers from the availability map, computing all four flags on the first call after a clear.
	 */
	public static boolean isDrawingSetAvailable(int setType)
	{
		// Only the four set type constants are accepted; any other value fails fast rather than
		// returning false.
		if ((setType != DESIGN_GRID) && (setType != DESIGN_INDEX) && (setType != SHOP_GRID) && (setType != SHOP_INDEX))
		{
			throw new IllegalArgumentException("Incorrect drawingType specified - [" + setType + "]"); 
		}
		
		// The map is filled only while it is null, using the cached sheet counts from
		// hasGridSheets and hasDetailsSheets.
		if (drawingSetAvailability == null)
		{
			//fill in our values here
			setDrawingSetAvailability(DESIGN_GRID,hasGridSheets("designGrid"));
			setDrawingSetAvailability(SHOP_GRID,hasGridSheets("shopGrid"));
			setDrawingSetAvailability(DESIGN_INDEX,hasDetailsSheets("designIndex"));
			setDrawingSetAvailability(SHOP_INDEX,hasDetailsSheets("shopIndex"));
		
		}
		
		// Unboxes the stored flag for the requested set type.
		return drawingSetAvailability.get(setType).booleanValue();
	}

	/**
	 * Unwraps the drawing bean and resolves it through the drawing-bean overload.
	 */
	public static String getSetTypeName(SheetBeanWrapper wrapper)
	{
		return getSetTypeName(wrapper.getDrawingbean());
	}
	
	public static String getSetTypeName(FtDrawingBean drawingbean)
	{
	    // Finds the set type of the drawing's set by matching its set id, then maps the type to
	    // its set name.
	    int setId = drawingbean.getIdSet();
	    int setType = -1;
	    
	    // With no project loaded, the drawing sets are read through DrawingSetDAO for the
	    // drawing's own project id; otherwise the loaded wrapper's sets are searched.
	    if( project == null ){
	        for( DrawingSetBean ds : DrawingSetDAO.getDrawingSets(drawingbean.getIdProj()) ){
	            if( ds.getId() == setId ){
	                setType = ds.getSet_type();
	                break;
	            }
	        }
	    } else {
    		for (DrawingSetBeanWrapper s : project.getDrawingSets())
    		{
    			if (s.getId() == setId)
    			{
    				setType = s.getSet_type();
    				break;
    			}
    		}
	    }
	    
		// Writes the resolved type to standard output on every call.
		System.out.println("SET TYPE: " + setType);
		
		// A set id that matches no set leaves setType at -1, and that or any type outside 1 to 4
		// falls through to null.
		switch(setType)
		{
			case DESIGN_GRID:
				return "designGrid";
			case DESIGN_INDEX:
				return "designIndex";
			case SHOP_GRID:
				return "shopGrid";
			case SHOP_INDEX:
				return "shopIndex";
		};
		
		return null;
	}
	
	/**
	 * Inverse of getSetTypeName using exact, case-sensitive string matches; any other name gives
	 * 0.
	 */
	public static int getSetTypeId(String hostType)
	{
		if (hostType.equals("designGrid"))
		{
			return DESIGN_GRID;
		}
		else if (hostType.equals("designIndex"))
		{
			return DESIGN_INDEX;
		}
		else if (hostType.equals("shopGrid"))
		{
			return SHOP_GRID;
		}
		else if (hostType.equals("shopIndex"))
		{
			return SHOP_INDEX;
		}
		return 0;
	}
	
	public static int getSetIdForType(String type)
	{
		// Returns the id of the first drawing set in the loaded project whose type matches the
		// name, or 0 when no set has that type.
		int setType = getSetTypeId(type);
		
		for (DrawingSetBeanWrapper set : project.getDrawingSets())
		{
			if (set.getSet_type() == setType)
			{
				return set.getId();
			}
		}
		
		return 0;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	public static void clearAll()
	{
		// Resets every static cache and flag so the next lookups reload for whichever project is
		// loaded next; loadProject calls this first.
		if (log.isInfoEnabled())	log.info("ProjectFacade.clearALL()");
	
		project			= null;
		trades			= null;
		floors			= null;
		projectId = 0;
		project = null;
		designGridTrades = null;
		shopGridTrades = null;
		designIndexTrades = null;
		shopIndexTrades = null;
		tradeCache = null;
		detailSheetsByTrade = null;
		designGridSheetsByTrade = null;
		masterSheetMap = null;
		
		projectLoaded = false;
		
		
		
		shopIndexSheetsByTrade = null;
		shopGridSheetsByTrade = null;
		tempGridSheets = null;
		
		hasDesignGridSheets	= null;
		hasShopGridSheets	= null;
		hasDesignIndexSheets = null;
		hasShopIndexSheets	= null;
		
		// Dropping the map makes isDrawingSetAvailable recompute all four flags on its next call.
		clearDrawingSetAvailability();
	}
	
	/////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////
	public static ArrayList<SheetBeanWrapper> retrieveAllEditedSheets() 
	{
		// Collects every sheet that carries at least one markup, note or snapshot, excluding
		// sheets in the set that DrawingSetDAO.getSetIdForProject returns, each wrapped with its
		// notes, markups, snapshots and fast links.
		ArrayList<SheetBeanWrapper> results = new ArrayList<SheetBeanWrapper>();
		
		if (log.isInfoEnabled()) log.info("DatabaseFacade.retreiveAllEditedSheet() - invoked.");
		
		ArrayList<FtMarkupBean> markups	= MarkupDAO.loadMarkupsForProject(projectId);
		ArrayList<FtNoteBean> notes 	= NoteDao.getProjectNotes(projectId);
		ArrayList<FtSnapshotBean> shots = SnapshotDAO.getSnapshotsForProjectDefault(projectId);
		
		// A TreeSet drops duplicate sheet ids, so a sheet with both notes and markups is queried
		// once, and keeps the ids in ascending order.
		TreeSet<Integer> sheetSet	= new TreeSet<Integer>();
		
		for (FtMarkupBean m : markups) 	
		{
			sheetSet.add(new Integer((int)m.getIdSheet()));
		}
		
		for (FtNoteBean n : notes) 		
		{
			sheetSet.add(new Integer((int)n.getIdSheet()));
		}
		
		for (FtSnapshotBean s : shots) 	
		{
			// Snapshot sheet ids are narrowed from long to int to fit the same set as the other
			// ids.
			sheetSet.add(new Long(s.getIdSheet()).intValue());
		}
		
		//nothing to do
		if (sheetSet.size() == 0)
		{
			// Returning early avoids building a query with an empty in-list when nothing has been
			// edited.
			return results;
		}
		
		StringBuilder buff = new StringBuilder();
		buff.append("from FtDrawingBean as sheetbean where sheetbean.id in (");
		
		// Joins the ids with commas and no trailing comma; ids 4, 7 and 9 give "in (4,7,9) ".
		for(Iterator<Integer> it = sheetSet.iterator();it.hasNext();)
		{
			buff.append(it.next());
			if (it.hasNext())
			{
				buff.append(",");
			}
		}
		buff.append(") ");
		// Sheets in this set are left out of the result by the "idSet <>" condition.
		String baseSetId = Integer.toString(DrawingSetDAO.getSetIdForProject(projectId, null));
		buff.append("and sheetbean.idSet <> ");
		buff.append(baseSetId);
		buff.append(" order by sheetbean.id");
		
		
		if (log.isInfoEnabled()) log.info("DatabaseFacade.retreiveAllEditedSheet() - sql to execute = [" + buff.toString() + "]");
		
		// One session serves the drawing query and all per-sheet lookups below, and is closed once
		// after the loop.
		Session session 		= SessionManager.getSession();		
		Query query 			= session.createQuery(buff.toString());
		ArrayList<FtDrawingBean> idList	= DrawingDAO.queryDrawings(session, query, true);
		
		if (log.isInfoEnabled()) log.info("DatabaseFacade.retreiveAllEditedSheet() - sheet count containing something = [" + idList.size() + "]");
		
		FtDrawingBean temp 	= null;
		ArrayList<FtMarkupBean> tempMarkups = null;
		ArrayList<FtNoteBean> tempNotes = null;
		ArrayList<FtSnapshotBean> tempSnaps = null;
		SheetBeanWrapper wrap = null;
		
		for (int i = 0; i < idList.size(); i++)
		{
			temp = idList.get(i);
			
			wrap = new SheetBeanWrapper(temp);
			tempNotes = NoteDao.getNotesForSheet(temp.getId(),session);
			wrap.setNoteList(tempNotes);
			
			tempMarkups = MarkupDAO.getMarkupsForSheet(temp.getId(),session);
			wrap.setMarkupBeanList(tempMarkups);
			tempSnaps = SnapshotDAO.getSnapshotsForSheet(temp.getId(), session);
			wrap.setSnapshotList(tempSnaps);
			wrap.setFastLinkList(FastLinkDao.getFastLinksForSheet(temp.getId(), session));
			results.add(wrap);
		}
		
		SessionManager.closeSession();
		
		if (log.isInfoEnabled()) log.info("DatabaseFacade.retreiveAllEditedSheet() - returning sheets list with size = [" + results.size() + "]");
		
		return results;
	}
	
	private static void initSheetMap()
	{
		// Rebuilds the navigation map from every drawing of the current project; a null drawing
		// list leaves the map empty rather than null.
		masterSheetMap = new HashMap<String, SheetBeanWrapper>();
		// every sheet of the project under its grid place "x:y:z", for the neighbour navigation
		ArrayList<FtDrawingBean> drawings = DrawingDAO.findDrawingsForProject(projectId);
		for (int i = 0; drawings != null && i < drawings.size(); i++)
		{
			// Each drawing is reloaded through getSingleSheet, which opens and closes its own
			// session and attaches notes, markups, snapshots and fast links.
			SheetBeanWrapper sheet = getSingleSheet(drawings.get(i).getId());
			// When two sheets share a navigation key, the first one in DAO order is kept and later
			// ones are ignored.
			if (!masterSheetMap.containsKey(sheet.getNavigationKey())) masterSheetMap.put(sheet.getNavigationKey(), sheet);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public static ArrayList<ProjectDetailsBean> getProjectListForCurrentUser()
	{
		// Builds one details bean per project of the current user; it does not need a loaded
		// project and does not touch the static caches.
		if (log.isInfoEnabled()) log.info("ProjectFacade.getProjectListForCurrentUser() - invoked.");
		
		ArrayList<ProjectDetailsBean> list = new ArrayList<ProjectDetailsBean>();
		
		// The login comes from a system property, which must be set before this call for the DAO
		// lookup to find the user's projects.
		String currentUser = System.getProperty("current.user.login");
		ArrayList<ProjectBean> projectList = ProjectDao.getProjectsForUser(currentUser);
		
		ProjectDetailsBean temp 	= null;
		
		for (ProjectBean  p: projectList)
		{
			temp = new ProjectDetailsBean();
			
			if (log.isInfoEnabled()) log.info("ProjectFacade.getProjectListForCurrentUser - checking on project [" + p.getName() + "]");
			
			temp.setId(p.getId());
			temp.setName(p.getName());
			temp.setDesription(p.getDesription());
			temp.setOwner(p.getOwner());
			temp.setArchitect(p.getArchitect());
			
			// A project counts as local only when its folder exists in the file store and it is
			// not locked by ProjectLockManager.
			String pathToProject = FileStore.getProjectPath(p.getId());			
			//is project downloaded already?
			temp.setLocal(new File(pathToProject).exists() && !ProjectLockManager.isProjectLocked(p.getId()));

			if (temp.isLocal())
			{
				// A local project with no drawing sets is marked repaired; getProjectStatus later
				// turns that flag into status 3.
				if (DrawingSetDAO.getDrawingSets(temp.getId()) == null || DrawingSetDAO.getDrawingSets(temp.getId()).length == 0)
				{
					temp.setRepaired(true);
				}
				else
				{
					// Local projects with drawing sets get zero counts here; real counts are
					// filled only by fillProjectDetails for the loaded project.
					temp.setCountSheetTotal(0);
					temp.setCountNotes(0);
					temp.setCountMarkups(0);
					temp.setCountSnapshots(0);
					temp.setCountFRFIs(0);
				}
			}
			list.add(temp);
		}
		
		return list;
	}
	
	public static boolean isNavigationKeyValid(String keyToTest)
	{
		// The map is null until loadProject has run, so this must only be called with a project
		// loaded.
		if (log.isInfoEnabled()) log.info("ProjectFacade.isNavigationKeyValid - keyToTest = [" + keyToTest + "] with masterSheetMap = [" + (masterSheetMap == null ? "null" : "not null") + "]");
		return masterSheetMap.containsKey(keyToTest);
	}
	
	public static SheetBeanWrapper getNavigationSheet(String key)
	{
		// Returns null for a key with no sheet; callers can check first with isNavigationKeyValid.
		SheetBeanWrapper sheet = masterSheetMap.get(key);
				
		return sheet;
	}
	
	public static String getProjectName()
	{
		// Reads the loaded wrapper, so a project must be loaded.
		return project.getName();
	}
	
	public static int getProjectId()
	{
		return projectId;
	}
	
	public static TradeBean[] getTradeList()
	{
		if (log.isInfoEnabled()) log.info("ProjectFacade.getTradeListForProject() - invoked.");
		
		// Loads once per project; clearAll nulls the array so the next call queries for the new
		// projectId.
		if (trades == null)
		{
			trades = TradesDAO.getTradesForProject(projectId);
		}
			
		return trades;
	}
	
	public static FloorBean[] getFloorList()
	{
		// Loaded once per project; its length sets the column count of the grid matrix in
		// getGridSheetsForDrawingSet.
		if (floors == null)
		{
			floors = FloorDao.getFloors(projectId);
		}
		
		return floors;
	}
	
	public static SheetBeanWrapper getBaseSheetForSetType(int setType)
	{
		// Returns the base sheet of the first drawing set with the given type constant, or null
		// when the project has no such set.
		for (DrawingSetBeanWrapper set : project.getDrawingSets())
		{
			if(set.getSet_type() == setType)
			{
				return set.getBaseSheet();
			}
		}
		
		return null;
	}
	
	/////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////
	public static ArrayList<FtDrawingBean> getSheetsForProject(int projectId, Session session, Transaction tx)
	{
		if (log.isInfoEnabled()) log.info("ProjectFacade.getSheetsForProject() - invoked.");
		
		if (!(ProjectFacade.isProjectLoaded()))
		{
			if (log.isEnabledFor(Level.WARN)) log.warn("ProjectFacade.getSheetsForProject() - method invoked without a project loaded in memory.");
			return null;
		}
		
		return null;
	}
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public static SheetBeanWrapper getSingleSheet(int sheetId)
	{		
		// Loads one drawing by id in a fresh session and attaches its notes, markups, snapshots
		// and fast links, then closes the session before returning.
		if (log.isInfoEnabled()) log.info("ProjectFacade.getSingleSheetForID() - invoked, looking for = [" + sheetId + "]");
		
		Session session = SessionManager.getSession();
		FtDrawingBean dwgBean = DrawingDAO.findDrawingById(sheetId, session);
		SheetBeanWrapper wrapper =  new SheetBeanWrapper(dwgBean);
		
		wrapper.setNoteList(NoteDao.getNotesForSheet(dwgBean.getId(),session));
		wrapper.setMarkupBeanList(MarkupDAO.getMarkupsForSheet(dwgBean.getId(),session));
		wrapper.setSnapshotList(SnapshotDAO.getSnapshotsForSheet(dwgBean.getId(), session));
		wrapper.setFastLinkList(FastLinkDao.getFastLinksForSheet(dwgBean.getId(), session));
		
		SessionManager.closeSession();
				
		return wrapper;
	}
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public static int getRandomSheetId()
	{
		if (log.isInfoEnabled()) log.info("ProjectFacade.getRandomSheetID() - invoked");
		
		// Returns the id of the first drawing the DAO lists for the project, or 0 when the DAO
		// returns no list.
		ArrayList<FtDrawingBean> sheets = DrawingDAO.findDrawingsForProject(projectId);
		return (sheets != null) ? sheets.get(0).getId() : 0;
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public static TradeBean[] getTradesForDetails(String setType)
	{
		// Caches one trade array per set name; the first call for a name keeps only trades with
		// active drawings in that set, and any other name returns null.
		if (log.isInfoEnabled()) log.info("ProjectFacade.getTradeListForDetails() - invoked.");
		ArrayList<TradeBean> tradeList = null;
		
		if (setType.equals("designGrid"))
		{
			if (designGridTrades != null)
			{
				return designGridTrades;
			}
			else
			{
				// The set id for the name, not the type constant, is what getTradesForGrid
				// receives and passes to the DAO.
				tradeList = getTradesForGrid(getSetIdForType(setType));
				designGridTrades = new TradeBean[tradeList.size()];
				for (int i=0; i < designGridTrades.length; i++)
				{
					designGridTrades[i] = tradeList.get(i);
				}				
			}
			
			
			return designGridTrades;
			
		}
		else if (setType.equals("shopGrid"))
		{
			if (shopGridTrades != null) return shopGridTrades;			
			
			tradeList = getTradesForGrid(getSetIdForType(setType));
			shopGridTrades = new TradeBean[tradeList.size()];
			for (int i=0; i < shopGridTrades.length; i++)
			{
				shopGridTrades[i] = tradeList.get(i);
			}	
			
			return shopGridTrades;
		}
		else if (setType.equals("designIndex"))
		{
			if (designIndexTrades != null) return designIndexTrades;
								
			tradeList = getTradesForGrid(getSetIdForType(setType));
			designIndexTrades = new TradeBean[tradeList.size()];
			for (int i=0; i < designIndexTrades.length; i++)
			{
				designIndexTrades[i] = tradeList.get(i);
			}				
			return designIndexTrades;
		}
		else if (setType.equals("shopIndex"))
		{
			if (shopIndexTrades != null) return shopIndexTrades;
			
			if (log.isInfoEnabled()) log.info("ProjectFacade.getTradeListForSet - looking for trades with drawing for host= [" + setType + "]");
								
			tradeList = getTradesForGrid(getSetIdForType(setType));
			shopIndexTrades = new TradeBean[tradeList.size()];
			for (int i=0; i < shopIndexTrades.length; i++)
			{
				shopIndexTrades[i] = tradeList.get(i);				
			}			
			return shopIndexTrades;
		}
		
		return null;
	}
	
	private static ArrayList<TradeBean> getTradesForGrid(int setType)
	{
		// Filters the project's trade list to those for which DrawingDAO reports active drawings
		// in the given set, keeping the trade list's order.
		Session session = SessionManager.getSession();
		ArrayList<TradeBean> result = new ArrayList<TradeBean>();
		
		for (TradeBean t : getTradeList())
		{
			if (log.isInfoEnabled()) log.info("ProjectFacade.getTradeListForGrid - checking trade = [" + t.getName() + "]");
			if (DrawingDAO.hasActiveDrawingsForTradeSet(projectId, t.getId(), setType,session))
			{
				result.add(t);
			}
		}
		
		return result;
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public static FtDrawingBean[][] getGridSheetsForDrawingSet(String setType)
	{
		// Builds a matrix with one row per trade that has drawings in the set and one column per
		// floor; cell [row][i] holds the sheet whose grid_y is i+1, or null.
		if (log.isInfoEnabled()) log.info("ProjectFacade.getGridSheetsForDrawingSet() - host = [" + setType + "]");
		FtDrawingBean[][] sheetArray = null;
		// Both dimensions come from cached arrays, so the second getTradesForDetails call below
		// returns the same trades in the same order and rows line up.
		sheetArray = new FtDrawingBean[ getTradesForDetails(setType).length ][ getFloorList().length ];
		
		int counter = 0;
		ArrayList<FtDrawingBean> gridList = null;
		int row = 0;
		Session session = SessionManager.getSession();
		for (TradeBean t : getTradesForDetails(setType)) {

            // The set id is the same for every trade and is looked up again on each pass.
            int setId = getSetIdForType(setType);
            gridList = DrawingDAO.findDesignGridDrawings(projectId, t.getId(), setId, session);
			
			//trap for null
			if (gridList == null) 
			{
				// A null DAO result becomes an empty list so the sort and the floor loop still
				// run, leaving the whole row null.
				gridList = new ArrayList<FtDrawingBean>();
			}
			
			//sort them
			Collections.sort(gridList, sortByGridYAsc);
			
			// The counter points at the next unplaced sheet in the ascending list and moves only
			// when a sheet is placed. For grid_y values 1 and 3 with three floors: column 0 takes
			// the first sheet, column 1 sees 3 not equal to 2 and stays null, column 2 takes the
			// second sheet.
			counter = 0;
			for (int i=0; i < getFloorList().length; i++)
			{
				if ((gridList == null) || (gridList.size() == 0))
				{
					sheetArray[row][i] = null;
				}
				else
				{
					boolean gridListNotEmpty	= false;
					boolean sheetNotNull		= false;
					boolean floorMatches		= false;
					
					// Once every sheet is placed, gridList.get(counter) throws; the catch leaves
					// the flags false so the remaining columns become null.
					try
					{
						gridListNotEmpty	= (gridList.size() > counter) 							? true : false ;
						sheetNotNull		= (gridList.get(counter) != null) 						? true : false ;
						floorMatches		= (gridList.get(counter).getGrid_y() == (i+1)) 			? true : false;
					}
					catch (Exception e)
					{
						
					}
					
					// A sheet whose grid_y never equals the current column number is never placed
					// and holds back every later sheet in that row, so those columns stay null as
					// well.
					if ((gridListNotEmpty) && ((sheetNotNull) && (floorMatches)))
					{
						sheetArray[row][i] = gridList.get(counter);
						counter = counter + 1;
					}
					else
					{
						sheetArray[row][i] = null;
					}
							
				}
			}
			
			row = row + 1;
		}
		
		SessionManager.closeSession();
		return sheetArray;
	}

	/**
	 * Returns the grid sheets of one trade for the design or shop grid set, sorted by grid_y
	 * descending, loading them once per trade key and serving them from the matching map
	 * afterwards.
	 */
	public static ArrayList<FtDrawingBean> getGridSheetsForTrade(String tradeKey, String hostType)
	{
		int setType = 0;
		HashMap<String, ArrayList<FtDrawingBean>> tempMap = null;
		
		if (hostType.equals("designGrid"))
		{
			setType = DESIGN_GRID;
			if (designGridSheetsByTrade == null) designGridSheetsByTrade = new HashMap<String, ArrayList<FtDrawingBean>>();
			tempMap = designGridSheetsByTrade;
			
			log.info("ProjectFacade.getGridSheetsForTrade() - tmp map is the design grid map.");
		}
		else if (hostType.equals("shopGrid"))
		{
			setType = SHOP_GRID;
			if (shopGridSheetsByTrade == null) shopGridSheetsByTrade = new HashMap<String, ArrayList<FtDrawingBean>>();
			tempMap = shopGridSheetsByTrade;
			
			log.info("ProjectFacade.getGridSheetsForTrade() - tmp map is the shop grid map.");
		}
		else
		{
			// Only the two grid set names are accepted; index names belong to
			// getDetailSheetsForTrade.
			throw new IllegalArgumentException("Host name must be of type HOST_DESIGN_GRID or HOST_SHOP_GRID");
		}
		
		
		//load the sheets for this trade only once, then serve them from the map
		if (tempMap.get(tradeKey) == null)
		{
				
			Session session 			= SessionManager.getSession();
			DrawingSetBean[] beans 		= DrawingSetDAO.getDrawingSets(projectId, session, null);
			
			// Takes the id of the first drawing set with the wanted type; it stays 0 when the
			// project has no such set.
			int setId = 0;
			
            for (DrawingSetBean bean : beans) {
                if (bean.getSet_type() == setType) {
                    setId = bean.getId();
                    break;
                }
            }
			
			// The trade key is turned into a trade id through TradesDAO before the drawing query.
			int tradeId 				= TradesDAO.getTradeID(tradeKey,session);
						
			tempGridSheets = DrawingDAO.findDesignGridDrawings(projectId,tradeId,setId,session);
			
			// Descending order puts the highest grid_y first, the reverse of the matrix built by
			// getGridSheetsForDrawingSet.
			Collections.sort(tempGridSheets, sortByGridYDesc);
			
			SessionManager.closeSession();

			// The session is closed before caching, so later calls for this trade return the
			// stored list without a database query.
			tempMap.put(tradeKey, tempGridSheets);	
		}
		else
		{
			if (log.isInfoEnabled()) log.info(".doWorkOutsideAWT() - found array with size = [" + tempMap.get(tradeKey).size() + "]");
		}
		
		return tempMap.get(tradeKey);
	}
	
	/**
	 * Counts sheets of the grid set type once per project and caches the result as a Boolean, so
	 * later calls skip the count.
	 */
	public static boolean hasGridSheets(String hostType)
	{
		if (log.isInfoEnabled()) log.info("ProjectFacade.hasGridSheets - host = [" + hostType + "]");
		
		if (hostType.equals("designGrid"))
		{
			//check to see if we have any design grid sheets
			if (hasDesignGridSheets == null)
			{
				// The count is keyed by the type constant, not by a set id.
				if (DrawingDAO.countSheetsForSetType(projectId, DESIGN_GRID) > 0)
				{
					hasDesignGridSheets = new Boolean(true);
				}
				else
				{
					hasDesignGridSheets = new Boolean(false);
				}
			}
			
			return hasDesignGridSheets;
			
		}
		else if (hostType.equals("shopGrid"))
		{
			//check for shop grid sheets
			if (hasShopGridSheets == null)
			{
				if (DrawingDAO.countSheetsForSetType(projectId, SHOP_GRID) > 0)
				{
					hasShopGridSheets = new Boolean(true);
				}
				else
				{
					hasShopGridSheets = new Boolean(false);
				}
			}
			return hasShopGridSheets;
		}
		else
		{
			// Any name other than the two grid names is rejected, including the index names.
			throw new IllegalArgumentException("Host name must be of type HOST_DESIGN_GRID or HOST_SHOP_GRID");
		}
	}
	
	/**
	 * Same one-time counting as hasGridSheets, for the design and shop index sets.
	 */
	public static boolean hasDetailsSheets(String hostType)
	{
		if (log.isInfoEnabled()) log.info("ProjectFacade.hasDetailsSheets - host = [" + hostType + "]");
		
		if (hostType.equals("designIndex"))
		{
			//check to see if we have any design index sheets
			if (hasDesignIndexSheets == null)
			{
				if (DrawingDAO.countSheetsForSetType(projectId, DESIGN_INDEX) > 0)
				{
					hasDesignIndexSheets = new Boolean(true);
				}
				else
				{
					hasDesignIndexSheets = new Boolean(false);
				}
			}
			
			return hasDesignIndexSheets;
			
		}
		else if (hostType.equals("shopIndex"))
		{
			//check for shop index sheets
			if (hasShopIndexSheets == null)
			{
				if (DrawingDAO.countSheetsForSetType(projectId, SHOP_INDEX) > 0)
				{
					hasShopIndexSheets = new Boolean(true);
				}
				else
				{
					hasShopIndexSheets = new Boolean(false);
				}
			}
			return hasShopIndexSheets;
		}
		else
		{
			throw new IllegalArgumentException("Host name must be of type HOST_DESIGN_DETAILS or HOST_SHOP_DETAILS");
		}
	}
	
	/**
	 * Returns the index sheets of one trade for the design or shop index set, loaded once per
	 * trade key; unlike the grid lists they are kept in the DAO's order without sorting.
	 */
	public static ArrayList<FtDrawingBean> getDetailSheetsForTrade(String tradeKey, String hostType)
	{
		int setType = 0;
		HashMap<String, ArrayList<FtDrawingBean>> tempMap = null;
		
		if (hostType.equals("designIndex"))
		{
			setType = DESIGN_INDEX;
			if (detailSheetsByTrade == null) detailSheetsByTrade = new HashMap<String, ArrayList<FtDrawingBean>>();
			tempMap = detailSheetsByTrade;
		}
		else if (hostType.equals("shopIndex"))
		{
			setType = SHOP_INDEX;
			if (shopIndexSheetsByTrade == null) shopIndexSheetsByTrade = new HashMap<String, ArrayList<FtDrawingBean>>();
			tempMap = shopIndexSheetsByTrade;
		}
		else
		{
			throw new IllegalArgumentException("Host name must be of type HOST_DESIGN_DETAILS or HOST_SHOP_DETAILS");
		}
		
		
		//load the sheets for this trade only once, then serve them from the map
		if (tempMap.get(tradeKey) == null)
		{
			Session session 			= SessionManager.getSession();
			DrawingSetBean[] beans		= DrawingSetDAO.getDrawingSets(projectId, session, null);
			
			// Stays 0 when the project has no drawing set of the wanted type, and that 0 is passed
			// on to the drawing query.
			int setId = 0;
			
			for (DrawingSetBean bean : beans)
			{
				if (bean.getSet_type() == setType)
				{
					setId = bean.getId();
					break;
				}
			}
			
			int tradeId 				= TradesDAO.getTradeID(tradeKey,session);
			
			if (log.isInfoEnabled()) log.info("ProjectFacade.getDetailSheetsForTrade - set = [" + setId + "]" + "trade = [" + tradeId + "]");
			
			// The DAO result is stored as returned, so a null result is not cached and the next
			// call queries again.
			tempMap.put(tradeKey, DrawingDAO.findDrawingsByProjectTradeSet(projectId,tradeId,setId,session));
			
			SessionManager.closeSession();
		}
		
		
		return tempMap.get(tradeKey);
	}
	
	public static HashMap<String, Integer> selectSheetNumbersForProject()
	{
		if (log.isInfoEnabled()) log.info("DatabaseFacade.selectSheetNumbersForProject() - invoked.");
		//collect the IDs of every set except the holding set
		
		ArrayList<DrawingSetBeanWrapper> sets = DrawingSetDAO.getSetsForProject(projectId, null);
		// Despite its name, the list collects drawing set ids, which buildSheetNumberMap turns
		// into the returned map.
		ArrayList<Integer> sheetNumbers = new ArrayList<Integer>();

        for (DrawingSetBeanWrapper set : sets) {
            // The name check ignores case, so a set named "HOLDING" or "holding" is also left out.
            if (!(set.getName().equalsIgnoreCase("Holding"))) {
                sheetNumbers.add(set.getId());
            }
        }
		
		return DrawingDAO.buildSheetNumberMap(sheetNumbers);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	public static boolean isProjectLoaded()
	{
		return ProjectFacade.projectLoaded;
	}
	
	/**
	 * Returns the same value as getProjectId.
	 */
	public static int getCurrentProjectId()
	{
		return projectId;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////
	public static void fillProjectDetails(ProjectDetailsBean details)
	{
		// Copies identity fields from the loaded project wrapper, then fills sheet, revision,
		// note, snapshot, fast link, markup, field request, document and sync counts through the
		// DAOs; a project must be loaded.
		details.setId(project.getId());
		details.setName(project.getName());
		details.setDesription(project.getDesription());
		details.setOwner(project.getOwner());
		details.setArchitect(project.getArchitect());
		
		//include count info here too
		DrawingDAO.updateSheetCounts(details);
		
		details.setCountRevsTotal(DrawingDAO.countRevisions(project.getId()));
		details.setCountRevsDistinct(DrawingDAO.countMultiRevisionDrawings(project.getId(), null));
		
		details.setCountNotes(NoteDao.countNotesForProject(project.getId()));
		details.setCountSnapshots(SnapshotDAO.getSnapshotsCountForProject(project.getId()));
		details.setCountFastlinks(FastLinkDao.getFastLinkCountForProject(project.getId()));
		MarkupDAO.updateMarkupCounts(project.getId(), details);
		
		details.setCountFRFIs(FieldRequestDao.countFRFIs(project.getId()));
		details.setCountDocuments(DocumentDao.countDocuments(project.getId()));
		
		// Last sync time as text from getLastSyncDateText, with "never" when no sync date is
		// stored.
		details.setLastSyncDate(getLastSyncDateText());
		details.setTotalSyncCount(SyncDao.getTotalSyncCount(project.getId()));
	}
	
	private static String getLastSyncDateText()
	{
		StringBuilder buff = new StringBuilder();
		
		// Month is always two digits, day has no padding, and two spaces separate the date from
		// the 24-hour time.
		SimpleDateFormat format = new SimpleDateFormat("MM/d/yy  HH:mm:ss");
		java.util.Date last = DateUtil.getLastSyncDate(getCurrentProjectId()); // null: never synced since the download
		buff.append(last == null ? "never" : format.format(last));
		
		return buff.toString();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	public static boolean convertSheetsToDrawings(int projectId, Session session)
	{
		
		// Asks the server for the project's drawings, copies file names and paths from the
		// matching local drawings into each returned drawing's revisions, then saves them all in
		// one transaction. It returns true only when every save succeeds and the transaction
		// commits.
		if (log.isInfoEnabled()) log.info("ProjectFacade.convertSheetsToDrawings - invoked for projectID = [" + projectId + "]");
		RequestGeneralInitBean req = new RequestGeneralInitBean();
		req.setRequestType(15006);
		req.setArgument(projectId);

		// The server address comes from a system property that must be set before this call.
		ResponseBean bean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), req, null);

		switch (bean.getResponseType())
		{
			// Response type 0 is the server's error answer; nothing local is changed.
			case 0:
				if (log.isEnabledFor(Level.ERROR))		log.info("ProjectFacade.convertSheetsToDrawings - error occurred reteiving floors.");
				return false;
			// Response type 1 carries the drawing list; any other type reaches the default branch
			// and returns false.
			case 1:
	
				ArrayList<FtDrawingBean> returnSheets 	= ((ResponseDrawingBean)bean).getDrawingBeanList();
				FtDrawingBean returnDrawing	= null;
				FtDrawingBean currentFromLocal	= null;
				
				
				// All saves share this transaction, so one failure undoes every drawing already
				// saved in this call.
				Transaction tran = session.beginTransaction();
				try
				{
					
					for(Iterator<FtDrawingBean> it = returnSheets.iterator(); it.hasNext();)
					{
						returnDrawing = it.next();
						
						// A returned drawing is matched to the local drawing with the same id,
						// which must exist locally; otherwise the exception path rolls everything
						// back.
						int localId = returnDrawing.getId();
						
						if (log.isInfoEnabled()) log.info("ProjectFacade.convertSheetsToDrawings - working on id = [" + localId + "]");
						currentFromLocal = DrawingDAO.findDrawingById(localId, session);
					
					
						if ((currentFromLocal.getRevisionList()) != null && currentFromLocal.getRevisionList().size() != 0)
						{
							log.info("ProjectFacade.convertSheetsToDrawings ----> [" + currentFromLocal.getRevisionList().size() + "] rev(s) in sheet, [" + returnDrawing.getRevList().size() + "] revs in drawing.");
							
							// Revisions are paired by index, the local revision i with the
							// returned revision i, so the returned drawing must have at least as
							// many revisions as the local one or the call rolls back.
							for (int i=0; i < currentFromLocal.getRevisionList().size(); i++)
							{
								//a rev path may be empty; then fall back to the sheet bean's file info
								if ((currentFromLocal.getRevisionList().get(i).getFullPath() != null) && (!(currentFromLocal.getRevisionList().get(i).getFullPath().trim().length() == 0)))
								{
									log.info("ProjectFacade.convertSheetsToDrawings -------> rev [" + i + "], using path from sheet rev bean");
									returnDrawing.getRevList().get(i).setFilename(currentFromLocal.getRevisionList().get(i).getFilename());
									returnDrawing.getRevList().get(i).setFullPath(currentFromLocal.getRevisionList().get(i).getFullPath());
								}
								else
								{
									log.info("ProjectFacade.convertSheetsToDrawings -------> rev [" + i + "], path is null so using info from sheet bean");
									returnDrawing.getRevList().get(i).setFilename(currentFromLocal.getFilename());
									returnDrawing.getRevList().get(i).setFullPath(currentFromLocal.getFullPath());
								}
							}					
						}
						else 
						{
							// When the local drawing has no revisions, only the first returned
							// revision gets the local drawing's file name and path, and any
							// further ones are left as returned.
							log.info("ProjectFacade.convertSheetsToDrawings ----> no rev list in sheet ");
							//use the local drawing to locate the right path
							returnDrawing.getRevList().get(0).setFilename(currentFromLocal.getFilename());
							returnDrawing.getRevList().get(0).setFullPath(currentFromLocal.getFullPath());
						}
														
						// A false result from saveDrawingRaw rolls back the whole transaction and
						// ends the conversion at once.
						if(!DrawingDAO.saveDrawingRaw(returnDrawing, session))
						{
							tran.rollback();
							return false;
						}
					}
				}
				catch(Exception e)
				{
					// Any exception, such as a missing local drawing or a revision index out of
					// range, rolls back and returns false.
					if (log.isEnabledFor(Level.ERROR)) 	log.error("ProjectFacade.convertSheetsToDrawings - exception:",e);
					tran.rollback();
					return false;
				}
				
				// The commit happens only after every returned drawing has been saved.
				tran.commit();
				return true;
				
			default:
				return false;		
		}			
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	public static int getProjectStatus(ProjectDetailsBean details)
	{
		//determine if the project is local
		if (!details.isLocal())
		{
			// Maps the details flags to a status code: not local gives 1, local and repaired gives
			// 3, and local otherwise gives 4.
			return 1;
		}
		else
		{
			//determine if the project has been repaired
			if (details.isRepaired())
			{
				return 3;
			}
		}
		return 4;
	}
	
    /**
     * Writes only a log line; the session parameter is not used.
     */
    public static void removeAllUserCreatedContent(Session session){
        if (log.isInfoEnabled())
            log.info("ProjectFacade.removeAllUserCreatedContent ---> invoked.");
        
    }
}
