// Stand-in for Flamingo 4.x org.jvnet.flamingo.common.JCommandButton (plain Swing ribbon stand-in).
package org.jvnet.flamingo.common;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * A ribbon command button: caption under its icon.
 */
public class JCommandButton extends JButton {

    public enum CommandButtonKind {
        ACTION_ONLY, ACTION_AND_POPUP_MAIN_ACTION
    }

    public JCommandButton(String title) {
        this(title, null);
    }

    public JCommandButton(String title, ResizableIcon icon) {
        super(title, icon);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setFocusable(false);
    }
}
