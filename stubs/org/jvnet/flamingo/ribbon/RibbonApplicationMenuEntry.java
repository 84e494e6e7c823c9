// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntry (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.event.ActionListener;

import org.jvnet.flamingo.common.JCommandButton.CommandButtonKind;
import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * An entry of the application menu: icon, text, action and enabled state.
 */
public abstract class RibbonApplicationMenuEntry {

    protected final ResizableIcon icon;
    protected final String text;
    protected final ActionListener mainActionListener;
    /**
     * Never read in this stub, so entries act only as actions; in Flamingo the kind picks an
     * action area, a popup area or both.
     */
    protected final CommandButtonKind entryKind;
    protected String actionKeyTip;
    protected boolean enabled = true;

    public RibbonApplicationMenuEntry(ResizableIcon icon, String text, ActionListener mainActionListener,
            CommandButtonKind entryKind) {
        this.icon = icon;
        this.text = text;
        this.mainActionListener = mainActionListener;
        this.entryKind = entryKind;
    }

    public ResizableIcon getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public ActionListener getMainActionListener() {
        return mainActionListener;
    }

    public void setActionKeyTip(String actionKeyTip) {
        this.actionKeyTip = actionKeyTip;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
