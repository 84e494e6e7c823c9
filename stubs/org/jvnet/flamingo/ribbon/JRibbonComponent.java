// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.JRibbonComponent (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wraps any Swing component for a place in a ribbon band.
 */
public class JRibbonComponent extends JPanel {

    public JRibbonComponent(JComponent mainComponent) {
        super(new BorderLayout());
        setOpaque(false);
        add(mainComponent, BorderLayout.CENTER);
    }
}
