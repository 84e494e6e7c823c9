/*
 * Wraps one content component in a dark-edged border and, when de-emphasised, paints a
 * half-transparent grey wash over it.
 */
package com.seldazo.client.ui.widgets;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The frame around a panel shown over the main screen (the "visor"); it can be drawn de-emphasised.
 */
public class OverlayPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private boolean deemphasized;
    private final JComponent content;

    public OverlayPanel(JComponent content) {
        super(new BorderLayout());
        this.content = content;
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(60, 70, 80), 2),
                BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        add(content, BorderLayout.CENTER);
    }

    public JComponent getContent() {
        return content;
    }

    /**
     * This only stores the flag, so the panel changes look at its next repaint, which this method
     * does not request.
     */
    public void setDeemphasized(boolean deemphasized) {
        this.deemphasized = deemphasized;
    }

    @Override
    protected void paintChildren(Graphics g) {
        // Children are painted before the wash so the grey lies over the content and the border
        // alike. The wash is drawn on a copy of the Graphics so its composite does not reach later
        // painting.
        super.paintChildren(g);
        if (deemphasized) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2.setColor(Color.GRAY);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
        }
    }
}
