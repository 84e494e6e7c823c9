package com.seldazo.client.ui.panels;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;

/**
 * The markup menu of a viewer (the ribbon's "Markups"): start a line markup or a cloud, or close the menu; each
 * takes the menu's labels over the markup layers away.
 */
public class MarkupMenuPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public MarkupMenuPanel(final String host) {
        super(new FlowLayout(FlowLayout.CENTER, 8, 8));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(new JLabel("New markup:"));
        add(button("Line Markup", host, ClientAction.TOOLS_MARKUP));
        add(button("Cloud", host, ClientAction.CLOUD_START));
        add(button("Close", host, ClientAction.MARKUP_MENU_CANCEL));
    }

    private static JButton button(String text, final String host, final ClientAction action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            FastCatController.getMainFrame().hideVisor();
            FastCatController.getSheetManager(host).removeLayerIcons();
            FastCatController.doUIAction(action, host, null);
        });
        return button;
    }
}
