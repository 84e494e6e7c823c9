package com.seldazo.common.beans.wrappers;

import java.io.Serializable;
import java.util.ArrayList;

import com.seldazo.common.beans.persist.DrawingSetBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.drawing.DrawingDAO;

/**
 * A drawing set of the loaded project.
 */
public class DrawingSetBeanWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private DrawingSetBean drawingSet;
    private transient SheetBeanWrapper baseSheet;

    public DrawingSetBeanWrapper(DrawingSetBean drawingSet) {
        this.drawingSet = drawingSet;
    }

    public int getId() {
        return drawingSet.getId();
    }

    public int getSet_type() {
        return drawingSet.getSet_type();
    }

    public String getName() {
        return drawingSet.getName();
    }

    /** The sheet a viewer of this set opens first: the set's first drawing, or null when it has none. */
    public SheetBeanWrapper getBaseSheet() {
        if (baseSheet == null) {
            ArrayList<FtDrawingBean> drawings = DrawingDAO.findDrawingsBySet(drawingSet.getId());
            if (drawings != null && !drawings.isEmpty()) {
                baseSheet = new SheetBeanWrapper(drawings.get(0));
            }
        }
        return baseSheet;
    }
}
