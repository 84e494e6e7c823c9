package com.seldazo.common.ui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A glass pane that dims the frame, blocks the input to what lies below it and holds a modal
 * component (a dialog shown inside the frame). {@link #showModal()} returns after {@link #hideModal()}.
 */
public class GlassPanel extends JPanel {

    private static final Color SHADE = new Color(0, 0, 0, 96);

    private final Component previousGlassPane;
    private SecondaryLoop loop;

    public GlassPanel(Component previousGlassPane) {
        this.previousGlassPane = previousGlassPane;
        // swallow the input so that nothing below the pane is reached
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseAdapter() {});
        addKeyListener(new KeyAdapter() {});
        setFocusable(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(SHADE);
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }

    /**
     * Shows the pane and blocks the calling thread (the event thread keeps dispatching) until
     * {@link #hideModal()} is called.
     */
    public void showModal() {
        setVisible(true);
        requestFocusInWindow();
        loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        loop.enter();
    }

    /**
     * Ends {@link #showModal()}, hides the pane and puts the previous glass pane back.
     */
    public void hideModal() {
        Runnable hide = new Runnable() {
            public void run() {
                setVisible(false);
                JRootPane root = SwingUtilities.getRootPane(GlassPanel.this);
                if (root != null && previousGlassPane != null && root.getGlassPane() == GlassPanel.this) {
                    root.setGlassPane(previousGlassPane);
                }
                if (loop != null) {
                    loop.exit();
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            hide.run();
        } else {
            EventQueue.invokeLater(hide);
        }
    }
}
