package com.seldazo.client.grid;

import java.awt.Point;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import com.seldazo.client.ui.panels.SheetInformationPanels;
import com.seldazo.client.ui.widgets.imageview.ImageView;
import com.seldazo.client.ui.widgets.imageview.ViewMode;
import com.seldazo.client.ui.widgets.notes.NoteFrame;
import com.seldazo.client.ui.widgets.notes.NoteFrameFactory;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtFastLinkBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;
import com.seldazo.common.drawing.NoteDao;
import com.seldazo.common.drawing.SnapshotDAO;
import com.seldazo.common.ui.widgets.canvas.CanvasAction;
import com.seldazo.common.ui.widgets.canvas.interaction.InteractionManager;

/**
 * The sheet viewing, navigation and markup work of one viewer host.
 */
public interface SheetManager {

    // ---- loading and navigation
    void loadSelectedSheet(Integer sheetID);

    void loadNextSelectedSheet(Integer direction);

    void loadSheetAndView(SheetBeanWrapper sheet, FtNoteBean note, FtSnapshotBean snapshot, FtMarkupBean markup);

    void loadFastLinkSheet(FtFastLinkBean fastLink, Point point, float scale);

    void loadFastLinkSheetRev(FtFastLinkBean fastLink);

    void resetAllPanels();

    SheetBeanWrapper getCurrentSheet();

    boolean[] getNavigationAvailability();

    boolean isSheetLoaded();

    void markSheetLoaded();

    void setSheetLoadedFlag(boolean sheetLoaded);

    void setSkipViewSave();

    String getHost();

    // ---- zoom and view
    void zoomFitSheet();

    void zoomFitWithMargin();

    void zoomStep(boolean in);

    void zoomAndScroll(float scale, boolean smoothScale, Point point, boolean useCenterPoint);

    void zoomAndScrollSheet(float factor, boolean smoothScale, Point point, boolean useCenterPoint, boolean updateRibbon);

    float getZoomFit();

    void startZoomBox();

    void setZoomBoxCursor(boolean zoomMode);

    boolean isZoomBoxActive();

    void setZoomBoxActive(boolean zoomBoxActive);

    void setCardState(int state);

    void setCardVisible(boolean visible);

    ImageView getCurrentView();

    JScrollPane getScrollPane();

    JViewport getViewport();

    SheetInformationPanels getSheetInfoPanels();

    // ---- modes and tools
    void chooseDefaultMode(boolean forceUpdate);

    void chooseMode(Boolean cloudMode, boolean forceUpdate);

    void chooseMode(Boolean cloudMode, boolean forceUpdate, boolean currentOnly);

    void setPrintMode(boolean value);

    void setViewMode(ViewMode mode);

    void applyViewMode(ViewMode mode, boolean layersOnly);

    void setFastLinkColor(Integer fastLinkColor);

    boolean isInteractive();

    void setInteractive(boolean interactive);

    void applyToolAction(CanvasAction action);

    // ---- markups
    void viewMarkup(FtMarkupBean markup);

    void viewMarkups(ArrayList<FtMarkupBean> markups, boolean zoomFit);

    void redisplayMarkups();

    void clearMarkups();

    void reloadMarkupList(int[] selectedIndices);

    void applySelectedLayers(int[] selectedIndices);

    void showAllLayers();

    void checkAllMarkups(boolean selected);

    boolean saveMarkup();

    boolean saveMarkupLayer(boolean cloudMode);

    void saveMarkups(ArrayList<FtMarkupBean> markups);

    ArrayList<FtMarkupBean> getMarkupList();

    void setMarkupList(ArrayList<FtMarkupBean> markupList);

    void setMarkupTitle(String title);

    /** The markup menu: a label over each markup layer of the sheet. */
    void showMarkupMenu();

    /** Takes the markup menu's layer labels away. */
    void removeLayerIcons();

    /**
     * Deletes markups: hidden (visible 1) and stored out of sync, so that the next sync sends the change.
     */
    default void removeMarkups(ArrayList<FtMarkupBean> markups) {
        // Every markup is marked before any is stored, so saveMarkups gets the whole batch in one
        // call. An empty list still reaches saveMarkups, and a null list throws at the loop.
        for (FtMarkupBean markup : markups) {
            markup.setVisible(1);
        }
        saveMarkups(markups);
    }

    /** The spell check of a cloud's text ended: the checked text becomes the cloud's title. */
    default void hideSpellCheck(String searchText) {
        ImageView view = getCurrentView();
        // instanceof is false for null, so this test also covers a view with no interaction
        // manager. A null text leaves the title as it was.
        if (searchText != null && view != null && view.getInteractionManager() instanceof InteractionManager) {
            setMarkupTitle(searchText);
        }
    }

    // ---- notes
    void viewNote(FtNoteBean note, String hostName);

    void expandBookmark();

    void refreshBookmark();

    void collapseBookmark();

    void hideBookmark();

    void restoreBookmark();

    boolean saveBookmark();

    boolean saveBookmarkBean(FtNoteBean note);

    void removeExistingBookmarks();

    /**
     * Deletes a note: hidden (visible 1) and stored out of sync, so that the next sync sends the change; the
     * sheet's lists follow.
     */
    default void removeNote(FtNoteBean note) {
        note.setVisible(1);
        // The note is stored before the list is read back, so the list below already carries the
        // change.
        NoteDao.saveOrUpdateLocalBean(note, null, null, 0);
        SheetBeanWrapper sheet = getCurrentSheet();
        // With no sheet open only the stored note changes, and the panels are not refreshed.
        if (sheet != null) {
            // The list is read again from the store rather than edited in place, so it matches
            // what was just saved.
            sheet.setNoteList(NoteDao.getNotesForSheet(sheet.getSheetID(), null));
            getSheetInfoPanels().setSelectedDrawing(sheet, true, true);
        }
    }

    /** Note tool: draw on the open note. */
    default void startNoteDrawing() {
        withOpenNote(frame -> frame.setDrawMode(true));
    }

    /** Note tool: type on the open note. */
    default void startNoteText() {
        withOpenNote(frame -> frame.setDrawMode(false));
    }

    /** Note tool: wipe the drawing of the open note. */
    default void clearNote() {
        withOpenNote(frame -> frame.clearDrawing());
    }

    /** Note tool: take back the last stroke on the open note. */
    default void undoNote() {
        withOpenNote(frame -> frame.undo());
    }

    /** Note tool: spell-check the open note's text. */
    default void spellCheckNote() {
        withOpenNote(frame -> frame.spellCheck());
    }

    /* the note tools work on the open note, if one is open */
    private static void withOpenNote(Consumer<NoteFrame> tool) {
        // With no note open the tool does nothing and gives no sign of it.
        NoteFrame frame = NoteFrameFactory.getOpenFrame();
        if (frame != null) {
            tool.accept(frame);
        }
    }

    // ---- snapshots
    void viewSnapshot(FtSnapshotBean snapshot, JFrame frame);

    void createSnapshotForCurrentSheet(JFrame frame, String absolutePath);

    void setSnapshotFrameVisible(boolean visible);

    boolean saveSnapshotCurrent(boolean fromFieldRequest);

    boolean saveSnapshot(FtSnapshotBean snapshot, boolean fromFieldRequest);

    boolean mergeSnapshot(FtSnapshotBean snapshot);

    boolean isSnapshotDirty();

    /**
     * Deletes a snapshot: hidden (visible 1) and stored out of sync, so that the next sync sends the change; the
     * sheet's lists follow.
     */
    default void removeSnapshot(FtSnapshotBean snapshot) {
        snapshot.setVisible(1);
        // Same order as removeNote: store first, then read the sheet's list back so it holds the
        // change.
        SnapshotDAO.saveOrUpdateLocalBean(snapshot, null, null, 0, true);
        SheetBeanWrapper sheet = getCurrentSheet();
        if (sheet != null) {
            sheet.setSnapshotList(SnapshotDAO.getSnapshotsForSheet(sheet.getSheetID(), null));
            getSheetInfoPanels().setSelectedDrawing(sheet, true, true);
        }
    }

    // ---- FastLinks
    void viewFastLink(FtFastLinkBean fastLink);

    void viewFastLinks(ArrayList<FtFastLinkBean> fastLinks, boolean zoomFit);

    boolean saveFastLink(FtFastLinkBean fastLink);

    boolean saveFastLinkChoice(FtFastLinkBean fastLink, boolean forceSave);

    boolean saveFastLinkToSheet(FtFastLinkBean fastLink, boolean forceSave, Integer sheetIdOverride);

    void removeFastLinks(ArrayList<FtFastLinkBean> fastLinks);

    boolean isFastLinkDirty();

    // ---- revisions
    void viewSheetRevision(FtDrawingRevBean revision);

    void reloadSheet();

    FtDrawingRevBean getCurrentRevision();
}
