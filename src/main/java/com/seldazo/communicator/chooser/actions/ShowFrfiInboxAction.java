package com.seldazo.communicator.chooser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.seldazo.fieldrequest.FieldRequestManager;

/**
 * Shows the field requests for information in the communicator.
 */
public class ShowFrfiInboxAction extends AbstractAction {

    /**
     * @param host the ribbon host the action's button sits in
     */
    public ShowFrfiInboxAction(String host) {
        super("FRFI Inbox");
        putValue(SHORT_DESCRIPTION, "Show the field requests for information");
        putValue(ACTION_COMMAND_KEY, host);
    }

    public void actionPerformed(ActionEvent e) {
        FieldRequestManager.getInstance().doAction(100, null);
    }
}
