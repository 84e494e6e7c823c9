// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.JRibbonBand (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.SwingConstants;

import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * A band of command buttons and wrapped components.
 */
public class JRibbonBand extends AbstractRibbonBand {

    public JRibbonBand(String title, ResizableIcon icon) {
        // The stub drops the icon, while Flamingo keeps it to show when the band is collapsed.
        super(title);
    }

    public void addCommandButton(AbstractButton button, RibbonElementPriority priority) {
        if (priority == RibbonElementPriority.TOP) {
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setPreferredSize(null);
            Dimension d = button.getPreferredSize();
            button.setPreferredSize(new Dimension(Math.max(d.width, 64), Math.max(d.height, 48)));
        } else {
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.TRAILING);
        }
        controlPanel.add(button);
    }

    public void addRibbonComponent(JRibbonComponent component) {
        controlPanel.add(component);
    }
}
