package com.seldazo.communicator.chooser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.seldazo.fieldrequest.FieldRequestManager;

/**
 * Shows the project's contacts in the communicator.
 */
public class ShowContactsAction extends AbstractAction {

    /**
     * @param host the ribbon host the action's button sits in
     */
    public ShowContactsAction(String host) {
        super("Contacts");
        putValue(SHORT_DESCRIPTION, "Show the project's contacts");
        putValue(ACTION_COMMAND_KEY, host);
    }

    public void actionPerformed(ActionEvent e) {
        FieldRequestManager.getInstance().doAction(300, null);
    }
}
