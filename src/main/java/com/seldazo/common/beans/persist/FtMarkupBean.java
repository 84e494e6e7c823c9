package com.seldazo.common.beans.persist;

import com.seldazo.common.ui.widgets.markup.CloudBox;
import com.seldazo.common.ui.widgets.markup.Line;
import com.seldazo.common.ui.widgets.markup.VectorParser;
import java.util.ArrayList;
import java.util.Date;

public class FtMarkupBean extends FtSheetItemBean<FtMarkupRevBean> {

    private static final long serialVersionUID = 1L;

    private Date date_created;
    private Date date_last_modified;
    /**
     * Transient: lines and box are not serialized and read back as null. lines is rebuilt by
     * getLines(float); getLines() may return null.
     */
    private transient ArrayList<Line> lines;
    private transient Object box;

    public FtMarkupBean() {
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public Date getDate_last_modified() {
        return date_last_modified;
    }

    public void setDate_last_modified(Date date_last_modified) {
        this.date_last_modified = date_last_modified;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    public void setLines(ArrayList<Line> lines) {
        this.lines = lines;
    }

    public Object getBox() {
        return box;
    }

    public void setBox(Object box) {
        this.box = box;
    }

    public FtMarkupRevBean getRevision(int index) {
        return getRevList().get(index);
    }

    /** Appends a new revision holding the title text and the encoded drawing data. */
    public void setRevision(String text, String encodedData, int authorId) {
        FtTextBean textBean = new FtTextBean();
        textBean.setText(text);
        FtVectorsBean vectorsBean = new FtVectorsBean();
        vectorsBean.setVectors(encodedData);
        FtMarkupRevBean rev = new FtMarkupRevBean();
        rev.setIdMarkup(getId());
        rev.setIdAuthor(authorId);
        // The order is the count before adding, so appended revisions get 0, 1, 2, ... For
        // example, the third revision gets 2.
        rev.setRevOrder(getRevList().size());
        rev.setDateCreated(new Date());
        rev.setTextBean(textBean);
        rev.setVectorsBean(vectorsBean);
        getRevList().add(rev);
        // Drops the cached lines so the next getLines(float) parses the vectors of the revision
        // just added.
        lines = null;
    }

    /** The text of the newest revision. */
    public String getText() {
        FtMarkupRevBean rev = getCurrentRevision();
        if (rev == null || rev.getTextBean() == null) {
            return null;
        }
        return rev.getTextBean().getText();
    }

    /** The lines of the newest revision (parsed once from its vectors), set to draw at the given zoom. */
    public ArrayList<Line> getLines(float zoom) {
        // Parsed only on the first call after a new revision. The same list is returned every
        // time.
        if (lines == null) {
            lines = VectorParser.toLines(getVectors());
        }
        // The zoom is set on the shared cached lines, so every holder of the list sees the last
        // zoom asked for.
        for (Line line : lines) {
            line.setZoom(zoom);
        }
        return lines;
    }

    /** The cloud of the newest revision, set to draw at the given zoom. */
    public CloudBox getCloudBox(float zoom) {
        // Not cached: the vectors are parsed again on each call.
        return VectorParser.toCloudBox(getVectors(), zoom);
    }

    /** The encoded drawing of the newest revision. */
    public String getVectors() {
        FtMarkupRevBean rev = getCurrentRevision();
        // Null when there is no revision or the newest one has no vectors bean.
        return (rev == null || rev.getVectorsBean() == null) ? null : rev.getVectorsBean().getVectors();
    }
}
