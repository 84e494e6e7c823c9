/*
 * Builds the frame overlay for a report: a bold title on top, the HTML in a read-only scrolling
 * editor pane, and one button at the bottom right. Subclasses keep their HTML until their own show
 * method passes it to setReport. The button reads Close when closable and OK otherwise, and both
 * call the main frame's closeAllOverlays.
 */
package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.seldazo.client.controller.FastCatController;

/**
 * An HTML report (sync or scan) over the frame, with a button that closes it and the progress shown before it.
 */
class ReportPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JEditorPane reportPane = new JEditorPane("text/html", "");

    ReportPanel(String title, boolean closable) {
        super(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setPreferredSize(new Dimension(720, 540));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
        add(titleLabel, BorderLayout.NORTH);
        reportPane.setEditable(false);
        add(new JScrollPane(reportPane), BorderLayout.CENTER);
        JButton close = new JButton(closable ? "Close" : "OK");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.getMainFrame().closeAllOverlays();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        add(buttons, BorderLayout.SOUTH);
    }

    protected void setReport(String html) {
        // A null report shows a short placeholder paragraph instead of an empty pane.
        reportPane.setText(html == null ? "<p>No report.</p>" : html);
        // Puts the caret at the start so the scroll pane shows the top of the report, not wherever
        // setText left the caret.
        reportPane.setCaretPosition(0);
    }
}
