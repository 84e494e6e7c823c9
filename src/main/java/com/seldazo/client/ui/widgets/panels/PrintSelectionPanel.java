package com.seldazo.client.ui.widgets.panels;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;

/**
 * The print choices of a viewer: print the part of the sheet in view (through the print preview), or cancel.
 */
public class PrintSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final String host;

    public PrintSelectionPanel(String host) {
        super(new GridLayout(0, 1, 6, 6));
        this.host = host;
        setBorder(BorderFactory.createTitledBorder("Print"));
        add(button("Print Preview...", ClientAction.PRINT_PREVIEW_LAUNCH));
        add(button("Cancel", null));
    }

    private JButton button(String text, final ClientAction action) {
        JButton b = new JButton(text);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.hideVisor();
                FastCatController.disposePrintPanel();
                if (action != null) {
                    FastCatController.doUIAction(action, host, null);
                }
            }
        });
        return b;
    }
}
