/*
 * Holds the FtDrawingBean list of a ResponseBean; setDrawingBeanList keeps the caller's list
 * reference and getDrawingBeanList returns it, so later edits on either side reach the other;
 * unset, it is null.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.FtDrawingBean;
import java.util.ArrayList;

/**
 * Drawings with their revisions (15006).
 */
public class ResponseDrawingBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<FtDrawingBean> drawingBeanList;

    public ArrayList<FtDrawingBean> getDrawingBeanList() {
        return drawingBeanList;
    }

    public void setDrawingBeanList(ArrayList<FtDrawingBean> drawingBeanList) {
        this.drawingBeanList = drawingBeanList;
    }
}
