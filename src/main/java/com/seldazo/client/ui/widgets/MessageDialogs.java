package com.seldazo.client.ui.widgets;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.FastCatController;

/**
 * The application's message boxes. The int argument is the JOptionPane option type
 * (DEFAULT_OPTION/-1 shows OK only, YES_NO_OPTION etc. ask), or {@link #GO_HOME_OPTION}, which offers
 * "Go to Home" besides "OK" and answers {@link #GO_HOME} when the user picks it.
 */
public class MessageDialogs {

    private static final Logger logger = Logger.getLogger(MessageDialogs.class);

    public static final int GO_HOME_OPTION = 7171;
    public static final int GO_HOME = 437;

    /** An OK box: here the int is the JOptionPane message type (-1 plain, 0 error, 2 warning), or GO_HOME_OPTION. */
    public static int showMessage(String message, String title, int messageType) {
        if (messageType == GO_HOME_OPTION) {
            return show(message, title, GO_HOME_OPTION, JOptionPane.PLAIN_MESSAGE);
        }
        return show(message, title, JOptionPane.DEFAULT_OPTION, messageType);
    }

    public static int showError(String message, String title, int optionType) {
        return show(message, title, optionType, JOptionPane.ERROR_MESSAGE);
    }

    public static int showInfo(String message, String title, int optionType) {
        return show(message, title, optionType, JOptionPane.INFORMATION_MESSAGE);
    }

    public static int showConfirm(String message, String title, int optionType) {
        return show(message, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    private static int show(final String message, final String title, final int optionType, final int messageType) {
        logger.info("MessageDialogs - " + title + ": " + message);
        final int[] answer = new int[1];
        Runnable dialog = new Runnable() {
            public void run() {
                if (optionType == GO_HOME_OPTION) {
                    Object[] options = { "Go to Home", "OK" };
                    int choice = JOptionPane.showOptionDialog(FastCatController.getMainFrame(), message, title,
                            JOptionPane.DEFAULT_OPTION, messageType, null, options, options[1]);
                    answer[0] = choice == 0 ? GO_HOME : choice;
                } else {
                    answer[0] = JOptionPane.showConfirmDialog(FastCatController.getMainFrame(), message, title,
                            optionType, messageType);
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            dialog.run();
        } else {
            try {
                EventQueue.invokeAndWait(dialog);
            } catch (Exception e) {
                logger.error("MessageDialogs.show - the dialog failed", e);
                return JOptionPane.CLOSED_OPTION;
            }
        }
        return answer[0];
    }
}
