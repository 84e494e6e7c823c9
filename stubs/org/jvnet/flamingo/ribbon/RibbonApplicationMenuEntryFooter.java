// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntryFooter (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.event.ActionListener;

import org.jvnet.flamingo.common.JCommandButton.CommandButtonKind;
import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * A button at the bottom of the application menu.
 */
public class RibbonApplicationMenuEntryFooter extends RibbonApplicationMenuEntry {

    public RibbonApplicationMenuEntryFooter(ResizableIcon icon, String text, ActionListener mainActionListener) {
        super(icon, text, mainActionListener, CommandButtonKind.ACTION_ONLY);
    }
}
