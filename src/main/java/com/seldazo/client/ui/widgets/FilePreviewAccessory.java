/*
 * Shows a preview of the file picked in a file chooser. Once added as the chooser's property
 * listener, it reacts only to selected-file changes. The preview method then redraws the label as
 * a scaled thumbnail for readable images, as text for PDFs and unreadable files, or leaves it
 * blank for no file or a folder.
 */
package com.seldazo.client.ui.widgets;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * File chooser accessory that shows a thumbnail of the selected image file (or its kind otherwise).
 */
public class FilePreviewAccessory extends JLabel implements PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(FilePreviewAccessory.class);
    private static final int SIZE = 160;

    public FilePreviewAccessory(JFileChooser chooser) {
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
        setHorizontalAlignment(CENTER);
        setBorder(BorderFactory.createEtchedBorder());
        preview(chooser.getSelectedFile());
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
            preview((File) e.getNewValue());
        }
    }

    private void preview(File file) {
        // Clearing the last preview first means every early return leaves an empty label.
        setIcon(null);
        setText(null);
        if (file == null || file.isDirectory()) {
            return;
        }
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            setText("PDF document");
            return;
        }
        try {
            BufferedImage image = ImageIO.read(file);
            // ImageIO.read answers null, not an exception, when no installed reader knows the
            // format.
            if (image == null) {
                setText("No preview");
                return;
            }
            // The scale fits the larger side into SIZE and never enlarges. A 640x320 image gives
            // min(1, 0.25, 0.5)=0.25, so 160x80, while a 100x50 image keeps its size.
            float scale = Math.min(1f, Math.min((float) SIZE / image.getWidth(), (float) SIZE / image.getHeight()));
            int w = Math.max(1, Math.round(image.getWidth() * scale));
            int h = Math.max(1, Math.round(image.getHeight() * scale));
            setIcon(new ImageIcon(image.getScaledInstance(w, h, Image.SCALE_SMOOTH)));
        } catch (Exception ex) {
            logger.warn("FilePreviewAccessory - cannot read " + file, ex);
            setText("No preview");
        }
    }
}
