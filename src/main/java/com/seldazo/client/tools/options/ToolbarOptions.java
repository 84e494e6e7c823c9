/*
 * Holds eight independent on/off flags that say which toolbar controls to offer. Each flag has a
 * plain getter and setter, no flag depends on another, and nothing here checks the order in which
 * they are set.
 */
package com.seldazo.client.tools.options;

/**
 * Which controls the markup and cloud toolbars offer while a markup is drawn or edited.
 */
public class ToolbarOptions {

    /**
     * Every flag is a primitive boolean, so a new instance offers no control at all until the
     * matching setters are called with true.
     */
    private boolean showPen;
    private boolean showGroup;
    private boolean showText;
    private boolean showWidth;
    private boolean showColor;
    private boolean showUndo;
    private boolean showClear;
    /**
     * A setter changes only this object, so code that reads the flags sees the change the next
     * time it calls the getters.
     */
    private boolean showCloud;

    public boolean isShowPen() {
        return showPen;
    }

    public void setShowPen(boolean showPen) {
        this.showPen = showPen;
    }

    public boolean isShowGroup() {
        return showGroup;
    }

    public void setShowGroup(boolean showGroup) {
        this.showGroup = showGroup;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isShowWidth() {
        return showWidth;
    }

    public void setShowWidth(boolean showWidth) {
        this.showWidth = showWidth;
    }

    public boolean isShowColor() {
        return showColor;
    }

    public void setShowColor(boolean showColor) {
        this.showColor = showColor;
    }

    public boolean isShowUndo() {
        return showUndo;
    }

    public void setShowUndo(boolean showUndo) {
        this.showUndo = showUndo;
    }

    public boolean isShowClear() {
        return showClear;
    }

    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    public boolean isShowCloud() {
        return showCloud;
    }

    public void setShowCloud(boolean showCloud) {
        this.showCloud = showCloud;
    }
}
