// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.RibbonTask, with setEnabled and its tab button (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A ribbon tab: its toggle button in the task bar and its bands side by side.
 */
public class RibbonTask {

    private final String title;
    private final AbstractRibbonBand[] bands;
    private final JToggleButton toggleButton;
    private final JPanel bandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0) {
        private static final long serialVersionUID = 1L;

        /** The bands in rows as wide as the ribbon: those that don't fit go to the next row. */
        @Override
        public Dimension preferredLayoutSize(Container target) {
            int width = target.getParent() == null ? 0 : target.getParent().getWidth();
            if (width <= 0) {
                return super.preferredLayoutSize(target);
            }
            int rowWidth = 0;
            int rowHeight = 0;
            int height = 0;
            for (Component band : target.getComponents()) {
                Dimension size = band.getPreferredSize();
                if (rowWidth > 0 && rowWidth + size.width > width) {
                    height += rowHeight;
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += size.width;
                rowHeight = Math.max(rowHeight, size.height);
            }
            return new Dimension(width, height + rowHeight);
        }
    });

    public RibbonTask(String title, AbstractRibbonBand... bands) {
        if (bands == null || bands.length == 0) {
            throw new IllegalArgumentException("Cannot have empty ribbon task");
        }
        this.title = title;
        this.bands = bands;
        toggleButton = new JToggleButton(title);
        toggleButton.setFocusable(false);
    }

    public String getTitle() {
        return title;
    }

    public JToggleButton getJRibbonTaskToggleButton() {
        return toggleButton;
    }

    public void setEnabled(boolean enabled) {
        toggleButton.setEnabled(enabled);
    }

    JPanel getBandPanel() {
        return bandPanel;
    }

    /**
     * Puts this task's bands into its panel; a band shared with another task moves here.
     */
    void gatherBands() {
        bandPanel.removeAll();
        for (AbstractRibbonBand band : bands) {
            bandPanel.add(band);
        }
    }
}
