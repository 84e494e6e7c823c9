package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.seldazo.client.controller.FastCatController;

/**
 * Modal dialog that asks for the name of a new snapshot, note or FastLink, proposing one, and (when the
 * project allows private items) whether the item is visible to everyone.
 * The privacy is the item's view restriction: 0 = visible to everyone, 1 = private.
 */
public class NameDialog {

    private final String title;
    private final boolean allowCancel;
    private final Component parent;
    private final JTextField nameField;
    private final JCheckBox publicBox;
    private final JPanel panel;
    private boolean cancelled = true;
    private String name;

    public NameDialog(String title, String prompt, String proposedName, Component parent, boolean displayPrivacy) {
        this(title, prompt, proposedName, parent, true, true, displayPrivacy);
    }

    /**
     * @param allowCancel    whether a Cancel button is offered besides OK
     * @param openVisibility whether "visible to everyone" is ticked at first
     */
    public NameDialog(String title, String prompt, String proposedName, Component parent, boolean allowCancel,
            boolean openVisibility, boolean displayPrivacy) {
        this.title = title;
        this.parent = parent;
        this.allowCancel = allowCancel;
        JLabel promptLabel = new JLabel(prompt);
        promptLabel.setFont(new Font("Arial", Font.BOLD, 14));
        nameField = new JTextField(proposedName, 30);
        nameField.setFont(new Font("Arial", Font.PLAIN, 14));
        nameField.selectAll();
        publicBox = new JCheckBox("Visible to everyone on the project", openVisibility);
        publicBox.setVisible(displayPrivacy);
        panel = new JPanel(new BorderLayout(0, 6));
        panel.add(promptLabel, BorderLayout.NORTH);
        panel.add(nameField, BorderLayout.CENTER);
        panel.add(publicBox, BorderLayout.SOUTH);
    }

    public void setPrivacyVisible(boolean visible) {
        publicBox.setVisible(visible);
    }

    /**
     * Shows the dialog and returns once the user has answered.
     */
    public void showDialog() {
        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE,
                allowCancel ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION) {
            @Override
            public void selectInitialValue() {
                nameField.requestFocusInWindow();
            }
        };
        JDialog dialog = pane.createDialog(parent != null ? parent : FastCatController.getMainFrame(), title);
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        cancelled = !(value instanceof Integer) || ((Integer) value).intValue() != JOptionPane.OK_OPTION;
        name = nameField.getText();
    }

    /**
     * @return the name entered (the proposed name if the dialog was not shown).
     */
    public String getName() {
        return name != null ? name : nameField.getText();
    }

    public int getPrivacy() {
        return publicBox.isSelected() ? 0 : 1;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
