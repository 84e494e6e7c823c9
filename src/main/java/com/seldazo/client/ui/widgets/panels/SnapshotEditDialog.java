/*
 * Shows a snapshot image, scaled to fit, with an editable title and a row of action buttons.
 * Without an owner chooser, save, fast send and cancel become controller actions addressed to the
 * host viewer. With one, save gives the titled snapshot to the chooser and cancel just closes the
 * panel and its glass-panel modal. Print and export read the snapshot's base image and run in
 * background tasks. getSnapshot writes the title back, adding a revision when needed.
 */
package com.seldazo.client.ui.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.seldazo.chooser.FilteringProjectComponentChooser;
import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.session.UserSession;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtSnapshotRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;
import com.seldazo.common.ui.print.PrintUtils;
import com.seldazo.common.ui.widgets.GlassPanel;

/**
 * A snapshot with its title, shown over the frame: saved or cancelled for the viewer it was taken in, printed or
 * exported to a PDF file, or (for an external image of a field request) handed to the chooser that asked for it.
 */
public class SnapshotEditDialog extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Mode of a snapshot taken from an external image file. */
    public static final int MODE_EXTERNAL = 3;

    private final JLabel headerLabel = new JLabel(" ");
    private final JLabel imageLabel = new JLabel();
    private final JTextField titleField = new JTextField(30);
    private final JButton saveButton = new JButton("Save");
    private final JButton fastSendButton = new JButton("Fast Send");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton printButton = new JButton("Print");
    private final JButton exportButton = new JButton("Export PDF...");
    /**
     * Null until setSnapshot. The print and export buttons read it.
     */
    private FtSnapshotBean snapshot;
    private String host;
    /**
     * When set, save and cancel work with this chooser instead of the controller.
     */
    private FilteringProjectComponentChooser ownerChooser;
    private GlassPanel glassPanel;
    /**
     * Starts false, so getSnapshot leaves the title untouched until setEditMode(true).
     */
    private boolean editable;

    public SnapshotEditDialog(JFrame owner, boolean editable, String title) {
        // Mode 0 is not external, so this form shows every button.
        this(owner, 0, title);
        setEditMode(editable);
    }

    public SnapshotEditDialog(JFrame owner, int mode, String title) {
        super(new BorderLayout(0, 6));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        setPreferredSize(new Dimension(760, 560));
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD, 16f));
        headerLabel.setText(mode == MODE_EXTERNAL ? "External Image" : "Snapshot");
        JPanel top = new JPanel(new BorderLayout(6, 0));
        top.add(headerLabel, BorderLayout.NORTH);
        top.add(new JLabel("Title:"), BorderLayout.WEST);
        top.add(titleField, BorderLayout.CENTER);
        titleField.setText(title == null ? "" : title);
        add(top, BorderLayout.NORTH);
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        add(new JScrollPane(imageLabel), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // External images get no print, export or fast send. The remaining buttons sit
        // right-aligned as print, export, cancel, fast send, save.
        if (mode != MODE_EXTERNAL) {
            buttons.add(printButton);
            buttons.add(exportButton);
        }
        buttons.add(cancelButton);
        if (mode != MODE_EXTERNAL) {
            buttons.add(fastSendButton);
        }
        buttons.add(saveButton);
        add(buttons, BorderLayout.SOUTH);

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (ownerChooser != null) {
                    // getSnapshot applies the typed title before the chooser receives the
                    // snapshot.
                    ownerChooser.addSnapshot(getSnapshot());
                    close();
                } else {
                    FastCatController.doUIAction(ClientAction.SNAPSHOT_SAVE, host, null);
                }
            }
        });
        fastSendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.doUIAction(ClientAction.FAST_SEND, host, null);
            }
        });
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The image and trimmed title are read on the event thread, before the background
                // task starts.
                final BufferedImage image = snapshot.getBaseImage();
                final String title = titleField.getText().trim();
                new BackgroundTask() {
                    protected void runInBackground() {
                        PrintUtils.printSnapshot(image, title);
                    }

                    // Nothing in the panel changes after printing.
                    protected void runInAwt() {
                    }
                }.execute();
            }
        });
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final BufferedImage image = snapshot.getBaseImage();
                new BackgroundTask() {
                    protected void runInBackground() {
                        File png = null;
                        try {
                            // saveAsPdf takes a file, so the image is first written to a temporary
                            // PNG. The finally block deletes it whether or not the export
                            // succeeds.
                            png = File.createTempFile("snapshot", ".png");
                            ImageIO.write(image, "png", png);
                            PrintUtils.saveAsPdf(png);
                        } catch (IOException ex) {
                            // runInBackground declares no checked exceptions, so the IOException
                            // is wrapped.
                            throw new RuntimeException("Cannot write the snapshot image", ex);
                        } finally {
                            if (png != null) {
                                png.delete();
                            }
                        }
                    }

                    protected void runInAwt() {
                    }
                }.execute();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (ownerChooser != null) {
                    close();
                } else {
                    FastCatController.doUIAction(ClientAction.SNAPSHOT_CANCEL, host, null);
                }
            }
        });
    }

    private void close() {
        // Hides the panel, then releases the glass panel's modal state if one was given.
        setVisible(false);
        if (glassPanel != null) {
            glassPanel.hideModal();
        }
    }

    public void setHeaderText(String text) {
        headerLabel.setText(text);
    }

    public void setSnapshot(FtSnapshotBean snapshot) {
        this.snapshot = snapshot;
        titleField.setText(snapshot.getTitle() == null ? "" : snapshot.getTitle());
        BufferedImage image = snapshot.getBaseImage();
        if (image != null) {
            int width = Math.min(image.getWidth(), 720);
            // Width is capped at 720 and height follows the aspect ratio in integer arithmetic:
            // 1440x900 becomes 720x450, while 600x400 is kept. Math.max keeps the divisor at least
            // 1.
            int height = image.getHeight() * width / Math.max(image.getWidth(), 1);
            imageLabel.setIcon(new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH)));
        } else {
            // A snapshot without an image clears the previous picture.
            imageLabel.setIcon(null);
        }
    }

    /** Sets the snapshot; with newSnapshot its title is to be given here. */
    public void setSnapshot(FtSnapshotBean snapshot, boolean newSnapshot) {
        setSnapshot(snapshot);
        if (newSnapshot) {
            // New snapshots start with the cursor in the title field.
            titleField.requestFocusInWindow();
        }
    }

    /**
     * The snapshot, with the title as it stands in the field. A new snapshot gets its first revision here; a
     * renamed saved one a new revision (the DAO stores a revision only when its text differs from the one before).
     */
    public FtSnapshotBean getSnapshot() {
        // A null or non-editable snapshot is returned unchanged.
        if (snapshot != null && editable) {
            String title = titleField.getText().trim();
            FtSnapshotRevBean current = snapshot.getCurrentRevision();
            if (current == null) {
                // The new revision is built with empty vectors, the title as its text and the
                // current user's name.
                snapshot.setSnapshotVectorsAndText("", title, UserSession.getCurrentUserName());
            } else if (current.getId() != 0 && !title.equals(snapshot.getTitle())) {
                FtSnapshotRevBean edit = new FtSnapshotRevBean();
                edit.setVectorsBean(new FtVectorsBean());
                edit.getVectorsBean().setVectors(current.getVectorsBean() == null ? "" : current.getVectorsBean().getVectors());
                edit.setTextBean(new FtTextBean());
                edit.getTextBean().setText(title);
                snapshot.getRevList().add(edit);
            }
            // Set after the comparison above, which needs the old title.
            snapshot.setTitle(title);
        }
        return snapshot;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setOwnerChooser(FilteringProjectComponentChooser chooser) {
        this.ownerChooser = chooser;
    }

    /** Only an editable snapshot can be renamed and saved. */
    public void setEditMode(boolean editable) {
        this.editable = editable;
        titleField.setEditable(editable);
        // Cancel, print and export stay enabled for a read-only snapshot.
        saveButton.setEnabled(editable);
        fastSendButton.setEnabled(editable);
    }

    public void setGlassPanel(GlassPanel glassPanel) {
        this.glassPanel = glassPanel;
    }

    public void setDialogSize(Dimension size) {
        setPreferredSize(size);
        // Revalidating makes the layout apply the new preferred size.
        revalidate();
    }
}
