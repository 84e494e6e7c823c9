/*
 * Lays out a Send/Receive button and a status line above the field request split pane. A press of
 * the button goes to the controller as the SEND_RECEIVE action from the "communicator" host, and
 * callers switch the button with the sync flag.
 */
package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.fieldrequest.FieldRequestManager;

/**
 * The Communicator screen: the field request inboxes of the FieldRequestManager, with Send/Receive.
 */
public class CommunicatorPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JButton sendReceiveButton = new JButton("Send / Receive");
    private final JLabel syncLabel = new JLabel(" ");

    public CommunicatorPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(sendReceiveButton);
        top.add(syncLabel);
        add(top, BorderLayout.NORTH);
        // A Swing component has only one parent, so adding the shared split pane here takes it out
        // of any container that held it before.
        add(FieldRequestManager.getInstance().getSplitPane(), BorderLayout.CENTER);
        sendReceiveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.SEND_RECEIVE, "communicator", null);
            }
        });
    }

    /** Send/Receive is offered only while sync is on for this run. */
    public void refreshSyncState() {
        boolean disabled = FastCatController.isSyncDisabled();
        // Until this method is first called the button stays enabled, as every new JButton is.
        sendReceiveButton.setEnabled(!disabled);
        // The single-space text keeps the label's height when there is no message.
        syncLabel.setText(disabled ? "Synchronisation is off until the software update is installed." : " ");
    }
}
