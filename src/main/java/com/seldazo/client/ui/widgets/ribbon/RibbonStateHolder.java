/*
 * Holds the enabled state of each view button as a plain flag. The feature settings write these
 * flags through the setters, and a card shown later reads them back through the getters. Every
 * flag starts false, so a button whose feature was never set reads as disabled. The one navigation
 * flag feeds two getters, and the navigation target is stored next to it.
 */
package com.seldazo.client.ui.widgets.ribbon;

/**
 * The enabled states that the project's features give the view buttons, kept so that a card
 * shown later gets them back.
 */
public class RibbonStateHolder {

    /**
     * Each button has its own field, so switching one zoom mode on leaves the other two as they
     * were.
     */
    private boolean zoomAdvancedEnabled;
    private boolean zoomFullEnabled;
    private boolean zoomActualEnabled;
    private boolean notesEnabled;
    private boolean markupEnabled;
    private boolean markupToolsEnabled;
    private boolean snapshotEnabled;
    private boolean fastLinksEnabled;
    private boolean navigationEnabled;
    private String navigationTarget;

    public boolean isZoomAdvancedEnabled() {
        return zoomAdvancedEnabled;
    }

    public void setZoomAdvancedEnabled(boolean zoomAdvancedEnabled) {
        this.zoomAdvancedEnabled = zoomAdvancedEnabled;
    }

    public boolean isZoomFullEnabled() {
        return zoomFullEnabled;
    }

    public void setZoomFullEnabled(boolean zoomFullEnabled) {
        this.zoomFullEnabled = zoomFullEnabled;
    }

    public boolean isZoomActualEnabled() {
        return zoomActualEnabled;
    }

    public void setZoomActualEnabled(boolean zoomActualEnabled) {
        this.zoomActualEnabled = zoomActualEnabled;
    }

    public boolean isNotesEnabled() {
        return notesEnabled;
    }

    public void setNotesEnabled(boolean notesEnabled) {
        this.notesEnabled = notesEnabled;
    }

    public boolean isMarkupEnabled() {
        return markupEnabled;
    }

    public void setMarkupEnabled(boolean markupEnabled) {
        this.markupEnabled = markupEnabled;
    }

    public boolean isMarkupToolsEnabled() {
        return markupToolsEnabled;
    }

    public void setMarkupToolsEnabled(boolean markupToolsEnabled) {
        this.markupToolsEnabled = markupToolsEnabled;
    }

    public boolean isSnapshotEnabled() {
        return snapshotEnabled;
    }

    public void setSnapshotEnabled(boolean snapshotEnabled) {
        this.snapshotEnabled = snapshotEnabled;
    }

    public boolean isFastLinksEnabled() {
        return fastLinksEnabled;
    }

    public void setFastLinksEnabled(boolean fastLinksEnabled) {
        this.fastLinksEnabled = fastLinksEnabled;
    }

    /**
     * The navigation compass follows the global navigation feature.
     */
    public boolean isNavCompassEnabled() {
        // Reads the same field as isNavigationEnabledFlag, so one setNavigationEnabled call
        // switches the compass and the navigation flag together.
        return navigationEnabled;
    }

    /**
     * Returns exactly what isNavCompassEnabled returns, since both read navigationEnabled.
     */
    public boolean isNavigationEnabledFlag() {
        return navigationEnabled;
    }

    /**
     * The only writer of navigationEnabled, so it controls both navigation getters at once.
     */
    public void setNavigationEnabled(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    /**
     * Stores the reference as given, null included, and leaves every enabled flag unchanged.
     */
    public void setNavigationTarget(String navigationTarget) {
        this.navigationTarget = navigationTarget;
    }
}
