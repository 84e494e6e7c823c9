// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.AbstractRibbonBand (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A titled group of controls in a ribbon task: the controls in a row, the title under them.
 */
public abstract class AbstractRibbonBand extends JPanel {

    /**
     * This band is a plain JPanel, while Flamingo's band is a JComponent drawn by its own UI
     * delegate.
     */
    protected final JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

    public AbstractRibbonBand(String title) {
        super(new BorderLayout());
        add(controlPanel, BorderLayout.CENTER);
        JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
        titleLabel.setEnabled(false);
        add(titleLabel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createEtchedBorder()));
    }
}
