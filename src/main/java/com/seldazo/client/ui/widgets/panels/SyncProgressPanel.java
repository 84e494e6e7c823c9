/*
 * Shows a multi-step job as a bordered panel, with a bold title and a status line on top, a
 * progress bar in the middle and Open Project and Close buttons on the right. A caller calls reset
 * to put the bar in indeterminate mode and hide both buttons. It then reports each finished step
 * through advance and any text through setStatus, and ends with markComplete or markFailed. The
 * end states show Close (and, on completion, Open Project) and ask the main frame to reload its
 * project list whenever a project is set.
 */
package com.seldazo.client.ui.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.beans.persist.ProjectDetailsBean;
import com.seldazo.common.drawing.ProjectDao;

/**
 * The progress of a project download or scan: a title, the steps done, the current status, and at the end whether
 * it worked (a downloaded project can then be opened).
 */
public class SyncProgressPanel extends ProgressPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel(" ");
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();
    private final JButton openButton = new JButton("Open Project");
    private final JButton closeButton = new JButton("Close");
    /**
     * The project that Open Project selects; when it is null, markComplete keeps Open hidden and
     * neither end state reloads the project list.
     */
    private final ProjectDetailsBean project;
    /**
     * Step and failure counters, zeroed by reset and changed only inside advance's runnable, which
     * builds the bar text from them.
     */
    private int steps;
    private int failures;

    /**
     * Builds an empty bean, then fills in its id and takes its name from the project that
     * ProjectDao returns for that id.
     */
    public SyncProgressPanel(int projectId) {
        this(new ProjectDetailsBean());
        project.setId(projectId);
        project.setName(ProjectDao.getProject(projectId, null, null).getName());
    }

    public SyncProgressPanel(ProjectDetailsBean project) {
        this.project = project;
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel top = new JPanel(new BorderLayout(8, 0));
        top.add(titleLabel, BorderLayout.WEST);
        top.add(statusLabel, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        bar.setStringPainted(true);
        add(bar, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttons.add(openButton);
        buttons.add(closeButton);
        openButton.setVisible(false);
        closeButton.setVisible(false);
        add(buttons, BorderLayout.EAST);
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The panel is removed before the project is selected, so it is gone by the time
                // the controller acts.
                close();
                FastCatController.doUIAction(ClientAction.SELECT_PROJECT, null, SyncProgressPanel.this.project);
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
    }

    private void close() {
        // Removing the panel and then validating and repainting the parent closes the gap it
        // leaves; the overlay is closed even when the panel has no parent.
        java.awt.Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            parent.validate();
            parent.repaint();
        }
        FastCatController.getMainFrame().closeOverlay(this);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void reset() {
        steps = 0;
        failures = 0;
        bar.setIndeterminate(true);
        bar.setString("Starting...");
        statusLabel.setText(" ");
        openButton.setVisible(false);
        closeButton.setVisible(false);
    }

    /** One step is done, with or without success. */
    public void advance(final boolean success) {
        Runnable r = new Runnable() {
            public void run() {
                steps++;
                if (!success) {
                    failures++;
                }
                // For example, three successful steps followed by one failed step give "Step 4 (1
                // failed)"; the bar stays indeterminate, so only this text shows progress.
                bar.setString("Step " + steps + (failures > 0 ? " (" + failures + " failed)" : ""));
            }
        };
        // On the event thread the runnable runs at once, so the counts change in call order; from
        // any other thread it is queued there.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void setStatus(final String status) {
        // The text is always queued, even on the event thread, so the label changes only after the
        // current event finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(status);
            }
        });
    }

    public void markComplete() {
        bar.setIndeterminate(false);
        // With indeterminate mode off, setting the maximum value fills the bar.
        bar.setValue(bar.getMaximum());
        bar.setString("Complete");
        statusLabel.setText(" ");
        openButton.setVisible(project != null);
        closeButton.setVisible(true);
        revalidate();
        if (project != null) {
            FastCatController.getMainFrame().reloadProjectList();
        }
    }

    public void markFailed() {
        bar.setIndeterminate(false);
        bar.setValue(0);
        bar.setString("Failed");
        statusLabel.setText("The work could not be completed; please try again.");
        // Open Project keeps whatever visibility reset or an earlier call left it with.
        closeButton.setVisible(true);
        revalidate();
        if (project != null) {
            FastCatController.getMainFrame().reloadProjectList();
        }
    }
}
