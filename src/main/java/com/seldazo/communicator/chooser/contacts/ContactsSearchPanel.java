package com.seldazo.communicator.chooser.contacts;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The search line over a contact list: the text typed to look a contact up.
 */
public class ContactsSearchPanel extends JPanel {

    private final JTextField searchField = new JTextField(20);

    public ContactsSearchPanel() {
        super(new BorderLayout(6, 0));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JLabel label = new JLabel("Search:");
        label.setFont(new Font("Arial", Font.BOLD, 14));
        searchField.setFont(new Font("Arial", Font.PLAIN, 14));
        add(label, BorderLayout.WEST);
        add(searchField, BorderLayout.CENTER);
    }

    /**
     * Empties the search, for a newly loaded project.
     */
    public void reset() {
        searchField.setText("");
    }
}
