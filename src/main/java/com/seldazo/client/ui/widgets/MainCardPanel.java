package com.seldazo.client.ui.widgets;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The main frame's body: one card per screen, and a status line with the status text, the progress and the
 * zoom factor.
 */
public class MainCardPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private final Map<String, JComponent> cardsByKey = new HashMap<String, JComponent>();
    private final JLabel statusLabel = new JLabel(" ");
    private final JLabel progressLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel zoomLabel = new JLabel(" ");
    private String currentKey;

    public MainCardPanel() {
        super(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);

        JPanel statusBar = new JPanel(new BorderLayout(8, 0));
        statusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
        JPanel progress = new JPanel(new BorderLayout(4, 0));
        progress.setOpaque(false);
        progress.add(progressLabel, BorderLayout.CENTER);
        progress.add(progressBar, BorderLayout.EAST);
        progressBar.setVisible(false);
        statusBar.add(statusLabel, BorderLayout.WEST);
        statusBar.add(progress, BorderLayout.CENTER);
        statusBar.add(zoomLabel, BorderLayout.EAST);
        add(statusBar, BorderLayout.SOUTH);
    }

    /** Shows the card of the given key, adding the component first if it is new or replaced. */
    public void showCard(String key, JComponent component) {
        addCard(key, component);
        cards.show(cardPanel, key);
        currentKey = key;
        cardPanel.revalidate();
        cardPanel.repaint();
    }

    /** Adds the component as the card of the key (replacing an earlier one) and lays it out at once, shown or not. */
    public void addCard(String key, JComponent component) {
        JComponent old = cardsByKey.get(key);
        if (old != component) {
            if (old != null) {
                cardPanel.remove(old);
            }
            cardPanel.add(component, key);
            cardsByKey.put(key, component);
            cardPanel.validate();
        }
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public void removeAllCards() {
        cardPanel.removeAll();
        cardsByKey.clear();
        currentKey = null;
    }

    public void setStatusText(String text) {
        statusLabel.setText(text == null || text.length() == 0 ? " " : text);
    }

    public void setZoomFactor(float zoom) {
        zoomLabel.setText(Math.round(zoom * 100f) + "%");
    }

    public void setProgressText(String text) {
        progressLabel.setText(text == null || text.length() == 0 ? " " : text);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
