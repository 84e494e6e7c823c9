// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntrySecondary (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.event.ActionListener;

import org.jvnet.flamingo.common.JCommandButton.CommandButtonKind;
import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * An entry in a titled group beside a primary entry, with a line of description.
 */
public class RibbonApplicationMenuEntrySecondary extends RibbonApplicationMenuEntry {

    private String descriptionText;

    public RibbonApplicationMenuEntrySecondary(ResizableIcon icon, String text, ActionListener mainActionListener,
            CommandButtonKind entryKind) {
        super(icon, text, mainActionListener, entryKind);
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }
}
