/*
 * Lays out a fixed-style title label across the top of a BorderLayout panel and the given content
 * in the centre. The label is kept in a field so setTitle can change its text afterwards.
 */
package com.seldazo.common.ui.widgets.panes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A content component under a title bar (optional icon and title text).
 */
public class TitledPane extends JPanel {

    private final JLabel titleLabel;

    public TitledPane(String title, Icon icon, Component content) {
        super(new BorderLayout());
        titleLabel = new JLabel(title, icon, JLabel.LEFT);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 16));
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setOpaque(true);
        titleLabel.setBackground(new Color(62, 72, 77));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        add(titleLabel, BorderLayout.NORTH);
        // With null content only the title bar is added and the centre stays empty.
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
