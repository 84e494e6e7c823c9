package com.seldazo.client.ui.widgets.panels;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that reports the progress of long work with one line of text.
 */
public class ProgressPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected final JLabel messageLabel = new JLabel(" ");

    public ProgressPanel() {
        super(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        add(messageLabel, BorderLayout.SOUTH);
    }

    public void setMessage(String message) {
        messageLabel.setText(message == null || message.length() == 0 ? " " : message);
    }
}
