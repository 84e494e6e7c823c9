package com.seldazo.communicator.chooser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.seldazo.fieldrequest.FieldRequestManager;

/**
 * Shows the superintendent requests in the communicator.
 */
public class ShowSrInboxAction extends AbstractAction {

    /**
     * @param host the ribbon host the action's button sits in
     */
    public ShowSrInboxAction(String host) {
        super("SR Inbox");
        putValue(SHORT_DESCRIPTION, "Show the superintendent requests");
        putValue(ACTION_COMMAND_KEY, host);
    }

    public void actionPerformed(ActionEvent e) {
        FieldRequestManager.getInstance().doAction(200, null);
    }
}
