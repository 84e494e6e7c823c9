package com.seldazo.client.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.FastCatController;
import com.seldazo.common.ui.widgets.GlassPanel;

/**
 * Builds the buttons and text areas of the screens, folds and unfolds their trees, and shows the in-frame
 * message, confirm and input boxes: each box is laid over the main frame in a {@link GlassPanel} and blocks
 * until answered.
 * Callers that pass the current glass pane put it back themselves afterwards.
 */
public class WidgetFactory {

    private static final Logger logger = Logger.getLogger(WidgetFactory.class);

    private static final Font BUTTON_FONT = new Font("Arial", Font.BOLD, 12);
    private static final Font TEXT_FONT = new Font("Arial", Font.PLAIN, 16);

    /** Unfolds (expand) every row of a tree from the first row down, or folds every row from the last row up. */
    public static void expandAllRows(JTree tree, boolean expand) {
        if (expand) {
            // the rows an expansion adds lie below it, so the count is read again on each pass
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        } else {
            // Folding from the last row up keeps the indices still to visit valid, since
            // collapsing a row removes only rows below it.
            for (int row = tree.getRowCount() - 1; row >= 0; row--) {
                tree.collapseRow(row);
            }
        }
    }

    public static JButton createButton(String text) {
        return createButton(text, null);
    }

    /**
     * A button with the text under the icon.
     */
    public static JButton createButton(String text, Icon icon) {
        JButton button = new JButton(text, icon);
        button.setFont(BUTTON_FONT);
        // The small margin keeps the icon buttons compact.
        button.setMargin(new Insets(2, 2, 2, 2));
        button.setFocusPainted(false);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        return button;
    }

    /**
     * An editable, word-wrapping text area for typed messages.
     */
    public static JTextArea createTextArea() {
        JTextArea area = new JTextArea();
        area.setFont(TEXT_FONT);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }

    /**
     * A read-only, transparent, word-wrapping text area for instructions.
     */
    public static JTextArea createTextArea(String text) {
        JTextArea area = createTextArea();
        area.setText(text);
        area.setEditable(false);
        area.setFocusable(false);
        area.setOpaque(false);
        // With no border, background or focus, the area reads as plain text on its panel.
        area.setBorder(null);
        return area;
    }

    /**
     * A message box with an OK button, over the current glass pane.
     * With {@link MessageDialogs#GO_HOME_OPTION} it also offers "Go to Home" and answers
     * {@link MessageDialogs#GO_HOME} when that is chosen.
     */
    public static int showMessage(String message, String title, int messageType) {
        JFrame frame = FastCatController.getMainFrame();
        // Without a main frame a null glass pane is passed, and showOver then falls back to an
        // ordinary dialog.
        return showMessage(message, title, messageType, frame != null ? frame.getGlassPane() : null);
    }

    public static int showMessage(String message, String title, int messageType, Component glassPane) {
        if (messageType == MessageDialogs.GO_HOME_OPTION) {
            Object[] options = { "Go to Home", "OK" };
            JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                    null, options, options[1]);
            // Only index 0, "Go to Home", gives GO_HOME. Both OK and closing the box return
            // CLOSED_OPTION.
            return showOver(pane, title, glassPane) == 0 ? MessageDialogs.GO_HOME : JOptionPane.CLOSED_OPTION;
        }
        JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION);
        return showOver(pane, title, glassPane);
    }

    /**
     * @return the answer: YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION.
     */
    public static int showConfirm(String message, String title, int optionType, Component glassPane) {
        JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType);
        return showOver(pane, title, glassPane);
    }

    /**
     * Asks for a line of text; returns after the user answered.
     */
    public static InputDialog showInputDialog(String message, String title, int messageType, Component glassPane,
            String initialContent) {
        InputDialog dialog = new InputDialog(message, messageType, initialContent);
        // The typed text is read from the returned dialog, so the answer index is not needed here.
        showOver(dialog, title, glassPane);
        return dialog;
    }

    /**
     * Shows the option pane with its title over the main frame and waits for the answer.
     * @return the index of the chosen option (or the option type answer), CLOSED_OPTION if none.
     */
    private static int showOver(final JOptionPane pane, final String title, final Component glassPane) {
        logger.info("WidgetFactory - " + title);
        final JFrame frame = FastCatController.getMainFrame();
        Runnable show = new Runnable() {
            public void run() {
                // With no frame on screen there is nothing to lay the glass over, so an ordinary
                // modal dialog is shown and disposed after it returns.
                if (frame == null || !frame.isShowing()) {
                    JDialog dialog = pane.createDialog(frame, title);
                    dialog.setVisible(true);
                    dialog.dispose();
                    return;
                }
                final GlassPanel glass = new GlassPanel(glassPane);
                glass.setLayout(new GridBagLayout());
                glass.setOpaque(false);

                JLabel titleLabel = new JLabel(title);
                titleLabel.setFont(BUTTON_FONT);
                titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
                JPanel box = new JPanel(new BorderLayout());
                box.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10)));
                box.setBackground(pane.getBackground());
                box.add(titleLabel, BorderLayout.NORTH);
                box.add(pane, BorderLayout.CENTER);
                glass.add(box);

                // The box closes only on a real answer. JOptionPane also fires the value property
                // when the value is reset to UNINITIALIZED_VALUE, and that must not close it.
                pane.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if (JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())
                                && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                            glass.hideModal();
                        }
                    }
                });
                // The frame's glass pane is replaced and not put back here. Callers that passed
                // the current one restore it themselves.
                frame.setGlassPane(glass);
                glass.setVisible(true);
                glass.revalidate();
                // The initial value is selected once the pane is shown so that focus lands on the
                // default button.
                pane.selectInitialValue();
                // This blocks until hideModal() is called by the listener above.
                glass.showModal();
            }
        };
        // invokeAndWait throws when called on the event thread, so on that thread the box runs
        // directly.
        if (EventQueue.isDispatchThread()) {
            show.run();
        } else {
            try {
                EventQueue.invokeAndWait(show);
            } catch (Exception e) {
                logger.error("WidgetFactory.showOver - the dialog failed", e);
                // An interrupt or a failure while showing counts as an unanswered box.
                return JOptionPane.CLOSED_OPTION;
            }
        }
        // The value is read only after the box has closed, on either path above.
        return answerOf(pane);
    }

    private static int answerOf(JOptionPane pane) {
        Object value = pane.getValue();
        // Standard option types store an Integer answer. Custom options store the chosen object,
        // which is mapped back to its index. A null value or no match means the box was closed.
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        Object[] options = pane.getOptions();
        if (value != null && options != null) {
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(value)) {
                    return i;
                }
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }
}
