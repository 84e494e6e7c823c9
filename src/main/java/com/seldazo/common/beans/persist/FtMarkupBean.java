package com.seldazo.common.beans.persist;

import com.seldazo.common.ui.widgets.markup.CloudBox;
import com.seldazo.common.ui.widgets.markup.Line;
import com.seldazo.common.ui.widgets.markup.VectorParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FtMarkupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long idSheet;
    private long idProj;
    private long idCreator;
    private String title;
    private int visible;
    private int viewRestricted;
    private int inSync;
    private Date date_created;
    private Date date_last_modified;
    private List<FtMarkupRevBean> revList = new ArrayList<FtMarkupRevBean>();
    private transient ArrayList<Line> lines;
    private transient Object box;

    public FtMarkupBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdSheet() {
        return idSheet;
    }

    public void setIdSheet(long idSheet) {
        this.idSheet = idSheet;
    }

    public long getIdProj() {
        return idProj;
    }

    public void setIdProj(long idProj) {
        this.idProj = idProj;
    }

    public long getIdCreator() {
        return idCreator;
    }

    public void setIdCreator(long idCreator) {
        this.idCreator = idCreator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getViewRestricted() {
        return viewRestricted;
    }

    public void setViewRestricted(int viewRestricted) {
        this.viewRestricted = viewRestricted;
    }

    public int getInSync() {
        return inSync;
    }

    public void setInSync(int inSync) {
        this.inSync = inSync;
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

    public List<FtMarkupRevBean> getRevList() {
        return revList;
    }

    public void setRevList(List<FtMarkupRevBean> revList) {
        this.revList = revList;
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


    /** The newest revision (the last of the list), or null. */
    public FtMarkupRevBean getCurrentRevision() {
        if (revList == null || revList.isEmpty()) {
            return null;
        }
        return revList.get(revList.size() - 1);
    }

    public FtMarkupRevBean getRevision(int index) {
        return revList.get(index);
    }

    /** Appends a new revision holding the title text and the encoded drawing data. */
    public void setRevision(String text, String encodedData, int authorId) {
        FtTextBean textBean = new FtTextBean();
        textBean.setText(text);
        FtVectorsBean vectorsBean = new FtVectorsBean();
        vectorsBean.setVectors(encodedData);
        FtMarkupRevBean rev = new FtMarkupRevBean();
        rev.setIdMarkup(id);
        rev.setIdAuthor(authorId);
        rev.setRevOrder(revList.size());
        rev.setDateCreated(new Date());
        rev.setTextBean(textBean);
        rev.setVectorsBean(vectorsBean);
        revList.add(rev);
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
        if (lines == null) {
            lines = VectorParser.toLines(getVectors());
        }
        for (Line line : lines) {
            line.setZoom(zoom);
        }
        return lines;
    }

    /** The cloud of the newest revision, set to draw at the given zoom. */
    public CloudBox getCloudBox(float zoom) {
        return VectorParser.toCloudBox(getVectors(), zoom);
    }

    /** The encoded drawing of the newest revision. */
    public String getVectors() {
        FtMarkupRevBean rev = getCurrentRevision();
        return (rev == null || rev.getVectorsBean() == null) ? null : rev.getVectorsBean().getVectors();
    }

    public String toString() {
        return "FtMarkupBean[id=" + id + ", sheet=" + idSheet + ", project=" + idProj + ", title=" + title
                + ", inSync=" + inSync + ", revisions=" + (revList == null ? 0 : revList.size()) + "]";
    }
}
