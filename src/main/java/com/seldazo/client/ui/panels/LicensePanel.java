/*
 * Builds a centred form for a licence key and runs the check when Submit is pressed or Enter is
 * typed in the key field. The trimmed key goes to the licence service inside a background task,
 * and while it runs the key field and Submit are disabled so that no second request starts. When
 * the task reaches its AWT part, the answer is unpacked, validated and stored, and only then is
 * the controller told LICENSE_VALID. Any earlier failure leaves a message in the red label and
 * keeps the form open for another try.
 */
package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.service.license.SeatLicenseService;
import com.seldazo.common.beans.persist.LicenseManagementBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseLicenseBean;

/**
 * The licence screen: the licence key goes to the licence server, and only a licence that server grants is stored
 * and lets the start go on (LICENSE_VALID). Every refusal is shown here.
 */
public class LicensePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(LicensePanel.class);

    private final JTextField keyField = new JTextField(32);
    private final JButton submitButton = new JButton("Submit");
    private final JButton exitButton = new JButton("Exit");
    private final JLabel answerLabel = new JLabel(" ");

    public LicensePanel() {
        // A GridBagLayout with one child and default constraints keeps the bordered box at its
        // preferred size, centred in the panel.
        super(new GridBagLayout());
        JPanel box = new JPanel(new BorderLayout(0, 12));
        box.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(24, 32, 24, 32)));
        JLabel title = new JLabel("Licence");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 22f));
        box.add(title, BorderLayout.NORTH);

        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        form.add(new JLabel("This copy of the program has no licence yet. Enter your licence key:"), c);
        // The three rows share one constraints object and only gridy and fill change, so the key
        // field and the message label stretch across the form while the prompt keeps its own
        // width.
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        keyField.setFont(keyField.getFont().deriveFont(16f));
        form.add(keyField, c);
        c.gridy = 2;
        answerLabel.setForeground(new Color(170, 0, 0));
        form.add(answerLabel, c);
        box.add(form, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(exitButton);
        buttons.add(submitButton);
        box.add(buttons, BorderLayout.SOUTH);
        add(box);

        ActionListener submit = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        };
        submitButton.addActionListener(submit);
        // A JTextField fires its action listeners on Enter, so typing the key and pressing Enter
        // submits just as the button does.
        keyField.addActionListener(submit);
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatApplication.exitApplication();
            }
        });
    }

    public void focusKeyField() {
        keyField.requestFocusInWindow();
    }

    /** Sends the key to the licence server and shows its answer. */
    private void submit() {
        final String key = keyField.getText().trim();
        // A key that is empty or only whitespace stops here with a prompt, and nothing is sent.
        if (key.length() == 0) {
            answerLabel.setText("Please enter a licence key.");
            return;
        }
        submitButton.setEnabled(false);
        keyField.setEnabled(false);
        answerLabel.setText("Checking the licence key with the licence server...");
        new BackgroundTask() {
            private ResponseBean response;

            @Override
            protected void runInBackground() throws RuntimeException {
                response = SeatLicenseService.requestLicense(key);
            }

            @Override
            protected void runInAwt() throws RuntimeException {
                submitButton.setEnabled(true);
                keyField.setEnabled(true);
                // The licence is taken only from a response of type 1 that is a
                // ResponseLicenseBean; any other answer, or no answer, leaves it null when it
                // reaches the validity check.
                LicenseManagementBean license = null;
                if (response != null && response.getResponseType() == 1 && response instanceof ResponseLicenseBean) {
                    license = ((ResponseLicenseBean) response).getLicenseBean();
                }
                if (!FastCatApplication.isLicenseValid(license)) {
                    String why = SeatLicenseService.getErrorMessage();
                    // The service's own error text is shown when it has one; a null or empty text
                    // falls back to the generic refusal.
                    answerLabel.setText(why == null || why.length() == 0
                            ? "The licence server did not grant a valid licence for this key." : why);
                    log.warn("LicensePanel.submit() - licence refused: " + answerLabel.getText());
                    return;
                }
                // A valid licence that cannot be stored does not let the start go on, because
                // LICENSE_VALID is sent only after storing succeeds.
                if (!FastCatApplication.storeLicense(license)) {
                    answerLabel.setText("The licence could not be stored on this computer.");
                    return;
                }
                answerLabel.setText(" ");
                FastCatController.doUIAction(ClientAction.LICENSE_VALID, null, license);
            }
        }.execute();
    }
}
