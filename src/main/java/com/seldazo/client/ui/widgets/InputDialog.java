package com.seldazo.client.ui.widgets;

import javax.swing.JOptionPane;

/**
 * An option pane that asks for one line of text (OK / Cancel). Shown by
 * {@link WidgetFactory#showInputDialog(String, String, int, java.awt.Component, String)}.
 */
public class InputDialog extends JOptionPane {

    public InputDialog(String message, int messageType, String initialText) {
        super(message, messageType, JOptionPane.OK_CANCEL_OPTION);
        setWantsInput(true);
        setInitialSelectionValue(initialText);
    }

    /**
     * @return the text the user typed, or null when the dialog was not answered with OK.
     */
    @Override
    public String getInputValue() {
        Object input = super.getInputValue();
        return input instanceof String ? (String) input : null;
    }

    /**
     * @return the button the user chose: OK_OPTION, CANCEL_OPTION, or CLOSED_OPTION.
     */
    public int getSelectedOption() {
        Object value = getValue();
        return value instanceof Integer ? ((Integer) value).intValue() : CLOSED_OPTION;
    }
}
