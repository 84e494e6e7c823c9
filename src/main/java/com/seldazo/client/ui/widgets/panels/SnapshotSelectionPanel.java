/*
 * Offers three stacked buttons: snapshot of the view, snapshot of an image file, and cancel. Every
 * button hides the visor. The first two then fire TOOLS_SNAPSHOT for the host, passing null for
 * the view or the chosen file's absolute path. Built with fromFile, only the file and cancel
 * buttons are enabled.
 */
package com.seldazo.client.ui.widgets.panels;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;

/**
 * How a snapshot is taken: of the area in view, or of an image file chosen on disk.
 */
public class SnapshotSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setHost. It is passed as the target of the snapshot action.
     */
    private String host;

    public SnapshotSelectionPanel(boolean fromFile) {
        super(new GridLayout(0, 1, 6, 6));
        setBorder(BorderFactory.createTitledBorder("Snapshot"));
        JButton view = new JButton("Snapshot of the View");
        view.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The visor is hidden before the snapshot action fires.
                FastCatController.hideVisor();
                FastCatController.doUIAction(ClientAction.TOOLS_SNAPSHOT, host, null);
            }
        });
        JButton file = new JButton("Snapshot of an Image File...");
        file.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // The filter goes by file extension only.
                chooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "gif", "tif",
                        "tiff"));
                // Cancelling the file chooser does nothing, and the visor stays shown.
                if (chooser.showOpenDialog(FastCatController.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                    File f = chooser.getSelectedFile();
                    FastCatController.hideVisor();
                    // A path argument marks a file snapshot; the view button passes null instead.
                    FastCatController.doUIAction(ClientAction.TOOLS_SNAPSHOT, host, f.getAbsolutePath());
                }
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.hideVisor();
            }
        });
        add(view);
        add(file);
        add(cancel);
        if (fromFile) {
            view.setEnabled(false);
        }
    }

    public void setHost(String host) {
        this.host = host;
    }
}
