package com.seldazo.common.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and PDF files.
 */
public class PdfFileFilter extends FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".pdf");
    }

    @Override
    public String getDescription() {
        return "PDF Files (*.pdf)";
    }
}
