/*
 * Wraps one FtDrawingBean for display: grid position, number and name are read from the bean on
 * each call, the image path prefers the current revision, and the trade and floor names are looked
 * up in the database each time they are asked for. load builds a SheetView for that image and
 * unLoad releases it, so getView is non-null only between the two. The note, markup, snapshot and
 * fast-link lists are filled by callers through the setters.
 */
package com.seldazo.common.beans.wrappers;

import java.util.ArrayList;

import com.seldazo.client.core.view.ViewFactory;
import com.seldazo.client.core.view.ViewType;
import com.seldazo.client.ui.widgets.imageview.SheetView;
import com.seldazo.common.beans.persist.FloorBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.TradeBean;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.drawing.FloorDao;

/**
 * A sheet (drawing) with its notes, markups, snapshots and fast links, and its view once loaded.
 */
public class SheetBeanWrapper {

    private FtDrawingBean drawingbean;
    /**
     * The setters store the caller's list as is, and each list stays null until its setter is
     * called.
     */
    private ArrayList<FtNoteBean> noteList;
    private ArrayList<FtMarkupBean> markupBeanList;
    private ArrayList<FtSnapshotBean> snapshotList;
    private ArrayList<FtFastLinkBean> fastLinkList;
    /**
     * Null until load runs and again after unLoad; isLoaded and getView both read this field.
     */
    private SheetView view;

    public SheetBeanWrapper(FtDrawingBean drawingbean) {
        this.drawingbean = drawingbean;
    }

    public FtDrawingBean getDrawingbean() {
        return drawingbean;
    }

    /** Opens the view of the sheet's current image. */
    public void load() {
        // Goes through getFullPath, so the view shows the newest revision's image whenever that
        // revision has a path.
        view = ViewFactory.create(ViewType.IMAGE, getFullPath());
    }

    public void unLoad() {
        // Guarded so that calling unLoad on a sheet never loaded, or calling it twice, does
        // nothing.
        if (view != null) {
            view.unload();
            view = null;
        }
    }

    public boolean isLoaded() {
        return view != null;
    }

    public SheetView getView() {
        return view;
    }

    public int getSheetID() {
        return drawingbean.getId();
    }

    public int getGridX() {
        return drawingbean.getGrid_x();
    }

    public int getGridY() {
        return drawingbean.getGrid_y();
    }

    public int getGridZ() {
        return drawingbean.getGrid_z();
    }

    /** "x:y:z", the sheet's place on the grid. */
    public String getNavigationKey() {
        // Grid 2, 5, 0 gives 2:5:0; negative positions keep their sign, as in -1:0:0.
        return getGridX() + ":" + getGridY() + ":" + getGridZ();
    }

    public String getSheetNumber() {
        return drawingbean.getDrawingNumber();
    }

    public String getDrawingName() {
        return drawingbean.getDrawingName();
    }

    /** The image of the current (newest) revision, else the drawing's own. */
    public String getFullPath() {
        FtDrawingRevBean rev = drawingbean.getCurrentRevision();
        // A revision whose path is null falls back as well: revision path null and drawing path
        // /a/b.png give /a/b.png.
        if (rev != null && rev.getFullPath() != null) {
            return rev.getFullPath();
        }
        return drawingbean.getFullPath();
    }

    public String getRevisionNumber() {
        FtDrawingRevBean rev = drawingbean.getCurrentRevision();
        return rev == null ? null : rev.getRevNumber();
    }

    /** The name of the sheet's trade: the index viewers group sheets by it. */
    public String getSheetClassifier() {
        // Runs the query on every call with no caching; the result is null when no TradeBean has
        // the drawing's trade id.
        TradeBean trade = SessionManager.findFirst(" from TradeBean as tradebean where tradebean.id = ? ", null, drawingbean.getIdTrade());
        return trade == null ? null : trade.getName();
    }

    /** The name of the sheet's floor, or null when it is on none. */
    public String getFloorName() {
        // Fetches all floors of the drawing's project on each call and returns the first whose id
        // matches; null when getFloors gives null or nothing matches.
        FloorBean[] floors = FloorDao.getFloors(drawingbean.getIdProj());
        if (floors != null) {
            for (FloorBean floor : floors) {
                if (floor.getId() == drawingbean.getIdFloor()) {
                    return floor.getName();
                }
            }
        }
        return null;
    }

    public ArrayList<FtNoteBean> getNoteList() {
        return noteList;
    }

    public void setNoteList(ArrayList<FtNoteBean> noteList) {
        this.noteList = noteList;
    }

    public ArrayList<FtMarkupBean> getMarkupBeanList() {
        return markupBeanList;
    }

    public void setMarkupBeanList(ArrayList<FtMarkupBean> markupBeanList) {
        this.markupBeanList = markupBeanList;
    }

    public ArrayList<FtSnapshotBean> getSnapshotList() {
        return snapshotList;
    }

    public void setSnapshotList(ArrayList<FtSnapshotBean> snapshotList) {
        this.snapshotList = snapshotList;
    }

    public ArrayList<FtFastLinkBean> getFastLinkList() {
        return fastLinkList;
    }

    public void setFastLinkList(ArrayList<FtFastLinkBean> fastLinkList) {
        this.fastLinkList = fastLinkList;
    }
}
