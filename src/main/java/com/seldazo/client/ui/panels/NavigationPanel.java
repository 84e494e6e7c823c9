/*
 * Shows a titled panel with two labels for the current sheet's place and four arrow buttons around
 * a Close button. Each arrow first hides the navigation through the controller and then asks the
 * host's sheet manager for the sheet in its direction. The arrows start disabled and are switched
 * by setArrowStates. Both public setters hand their work to the event thread with invokeLater, so
 * they may be called from any thread.
 */
package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;

/**
 * The global navigation compass of a viewer: where the current sheet is (classifier and floor or sheet number), and
 * arrows to the neighbouring sheets that exist.
 */
public class NavigationPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Direction codes of SheetManager.loadNextSelectedSheet, in the order of the arrow states. */
    private static final int[] DIRECTIONS = { 1, 5, 3, 7 };
    /**
     * LABELS and DIRECTIONS share their indexes with the arrows array: index 0 is Up (code 1), 1
     * is Down (5), 2 is Previous (3) and 3 is Next (7).
     */
    private static final String[] LABELS = { "\u25B2 Up", "\u25BC Down", "\u25C0 Previous", "Next \u25B6" };

    private final String host;
    private final JButton[] arrows = new JButton[4];
    private final JLabel classifierLabel = new JLabel(" ", SwingConstants.CENTER);
    private final JLabel positionLabel = new JLabel(" ", SwingConstants.CENTER);

    public NavigationPanel(String host) {
        super(new BorderLayout(0, 6));
        this.host = host;
        setBorder(BorderFactory.createTitledBorder("Navigation"));
        classifierLabel.setFont(classifierLabel.getFont().deriveFont(Font.BOLD, 14f));
        JPanel labels = new JPanel(new GridLayout(2, 1));
        labels.add(classifierLabel);
        labels.add(positionLabel);
        add(labels, BorderLayout.NORTH);

        JPanel compass = new JPanel(new BorderLayout(4, 4));
        for (int i = 0; i < arrows.length; i++) {
            // The direction is copied into a final local so each button's listener keeps its own
            // code rather than the loop index.
            final int direction = DIRECTIONS[i];
            arrows[i] = new JButton(LABELS[i]);
            arrows[i].setEnabled(false);
            arrows[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Both calls use the host given at construction, so a viewer's panel moves
                    // only that viewer's sheets.
                    FastCatController.doUIAction(ClientAction.HIDE_GLOBAL_NAVIGATION, NavigationPanel.this.host, null);
                    FastCatController.getSheetManager(NavigationPanel.this.host)
                            .loadNextSelectedSheet(Integer.valueOf(direction));
                }
            });
        }
        compass.add(arrows[0], BorderLayout.NORTH);
        compass.add(arrows[1], BorderLayout.SOUTH);
        compass.add(arrows[2], BorderLayout.WEST);
        compass.add(arrows[3], BorderLayout.EAST);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.HIDE_GLOBAL_NAVIGATION, NavigationPanel.this.host, null);
            }
        });
        compass.add(close, BorderLayout.CENTER);
        add(compass, BorderLayout.CENTER);
    }

    /** Which neighbours exist: above, below, previous, next. */
    public void setArrowStates(final boolean[] states) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < arrows.length; i++) {
                    // A missing or short array disables the arrows it does not cover: with states
                    // {true, false}, Up is enabled and Down, Previous and Next are disabled.
                    arrows[i].setEnabled(states != null && i < states.length && states[i]);
                }
            }
        });
    }

    public void setStartingValues(final String classifier, final String floorOrSheetNumber) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A null value is shown as a single space, the same placeholder the labels start
                // with.
                classifierLabel.setText(classifier == null ? " " : classifier);
                positionLabel.setText(floorOrSheetNumber == null ? " " : floorOrSheetNumber);
            }
        });
    }
}
