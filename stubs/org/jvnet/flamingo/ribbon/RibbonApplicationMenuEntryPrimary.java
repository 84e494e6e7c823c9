// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntryPrimary (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.jvnet.flamingo.common.JCommandButton.CommandButtonKind;
import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * A left-column entry of the application menu; its titled groups of secondary entries show beside it.
 */
public class RibbonApplicationMenuEntryPrimary extends RibbonApplicationMenuEntry {

    /**
     * Fills the secondary area when an entry without groups (or none) is under the mouse.
     */
    public interface PrimaryRolloverCallback {
        void menuEntryActivated(JPanel targetPanel);
    }

    private final Map<String, List<RibbonApplicationMenuEntrySecondary>> secondaryGroups =
            new LinkedHashMap<String, List<RibbonApplicationMenuEntrySecondary>>();
    private String popupKeyTip;

    public RibbonApplicationMenuEntryPrimary(ResizableIcon icon, String text, ActionListener mainActionListener,
            CommandButtonKind entryKind) {
        super(icon, text, mainActionListener, entryKind);
    }

    public void addSecondaryMenuGroup(String groupTitle, RibbonApplicationMenuEntrySecondary... entries) {
        secondaryGroups.put(groupTitle, Arrays.asList(entries));
    }

    public Map<String, List<RibbonApplicationMenuEntrySecondary>> getSecondaryGroups() {
        return secondaryGroups;
    }

    /**
     * Kept but never read in this stub, so no popup key tip is shown.
     */
    public void setPopupKeyTip(String popupKeyTip) {
        this.popupKeyTip = popupKeyTip;
    }
}
