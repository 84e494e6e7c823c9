/*
 * Builds the Home screen of the loaded project: a title and a grid of nine buttons, each of which
 * calls the controller to open a viewer or a screen or to start an action. The six viewer and
 * screen buttons are fields because refresh enables or disables them from the project's state and
 * the edition's feature gates. Project Details, Scan Project and Choose Project are locals that
 * this class never disables. Until refresh is first called, every button is enabled and the title
 * is blank.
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

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.controller.FeatureGate;
import com.seldazo.common.drawing.DocumentDao;
import com.seldazo.client.grid.ProjectFacade;

/**
 * The Home screen of the loaded project: its name and the ways into its viewers.
 */
public class ProjectHomePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel(" ");
    private final JButton designGrid = new JButton("Design Grid");
    private final JButton designIndex = new JButton("Design Details");
    private final JButton shopGrid = new JButton("Shop Grid");
    private final JButton shopIndex = new JButton("Shop Details");
    private final JButton documents = new JButton("Documents");
    private final JButton communicator = new JButton("Communicator");

    public ProjectHomePanel() {
        super(new BorderLayout(0, 20));
        setBorder(BorderFactory.createEmptyBorder(40, 80, 40, 80));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 24f));
        add(titleLabel, BorderLayout.NORTH);
        // GridLayout keeps the two rows and works out the columns from the button count, so the
        // nine buttons are laid out as two rows of five with the last cell empty.
        JPanel buttons = new JPanel(new GridLayout(2, 4, 12, 12));
        JButton details = new JButton("Project Details");
        JButton scan = new JButton("Scan Project");
        JButton choose = new JButton("Choose Project");
        for (JButton b : new JButton[] { designGrid, designIndex, shopGrid, shopIndex, documents, communicator,
                details, scan, choose }) {
            // Each button keeps its font family and style and only grows to 16 points.
            b.setFont(b.getFont().deriveFont(16f));
            buttons.add(b);
        }
        add(buttons, BorderLayout.CENTER);
        designGrid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showDesignGrid(true);
            }
        });
        designIndex.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showDesignIndex(true);
            }
        });
        shopGrid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showShopGrid(true);
            }
        });
        shopIndex.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showShopIndex(true);
            }
        });
        documents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showDocuments();
            }
        });
        communicator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showCommunicator();
            }
        });
        details.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.showProjectDetails();
            }
        });
        scan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.SCAN_PROJECT, null, null);
            }
        });
        choose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.PROJECT_CHOICE, null, null);
            }
        });
    }

    /** Reads the loaded project again: its name and which viewers have sheets or documents and are in its edition. */
    public void refresh() {
        // When no project is loaded the title becomes a single space, and because && stops at the
        // first false, no sheet, document or feature check runs.
        boolean loaded = ProjectFacade.isProjectLoaded();
        titleLabel.setText(loaded ? ProjectFacade.getProjectName() : " ");
        // Each viewer button needs three things: a loaded project, sheets or documents of its own,
        // and its feature enabled. The Communicator needs only the first and the last.
        designGrid.setEnabled(loaded && ProjectFacade.hasGridSheets("designGrid") && FeatureGate.isEnabled(ClientAction.FEATURE_DESIGN_GRID));
        designIndex.setEnabled(loaded && ProjectFacade.hasDetailsSheets("designIndex") && FeatureGate.isEnabled(ClientAction.FEATURE_DESIGN_DETAILS));
        shopGrid.setEnabled(loaded && ProjectFacade.hasGridSheets("shopGrid") && FeatureGate.isEnabled(ClientAction.FEATURE_SHOP_GRID));
        shopIndex.setEnabled(loaded && ProjectFacade.hasDetailsSheets("shopIndex") && FeatureGate.isEnabled(ClientAction.FEATURE_SHOP_DETAILS));
        documents.setEnabled(loaded && hasDocuments() && FeatureGate.isEnabled(ClientAction.FEATURE_DOCUMENTS));
        communicator.setEnabled(loaded && FeatureGate.isEnabled(ClientAction.FEATURE_COMMUNICATOR));
    }

    public boolean hasDocuments() {
        // The loaded check is repeated here so the method can also be called on its own; the count
        // is read only for a loaded project, and a count of zero means no documents.
        return ProjectFacade.isProjectLoaded() && DocumentDao.countDocuments(ProjectFacade.getProjectId()) > 0;
    }
}
