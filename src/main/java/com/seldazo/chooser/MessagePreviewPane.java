package com.seldazo.chooser;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Read-only HTML view of the field request selected in an inbox (FRFI, type 1, or SR, type 2).
 */
public class MessagePreviewPane extends JPanel {

    private final JEditorPane editor;
    private final String emptyText;

    public MessagePreviewPane(int type) {
        super(new BorderLayout());
        editor = new JEditorPane();
        editor.setEditorKit(new HTMLEditorKit());
        editor.setEditable(false);
        add(new JScrollPane(editor), BorderLayout.CENTER);
        emptyText = "<html><body><font face=\"Arial\" color=\"#808080\">Select a "
                + (type == 1 ? "field request for information" : "superintendent request")
                + " to read it here.</font></body></html>";
        setText("");
    }

    /**
     * Shows the HTML text; an empty text shows the hint to pick a message.
     */
    public void setText(String html) {
        editor.setText(html == null || html.length() == 0 ? emptyText : html);
        editor.setCaretPosition(0);
    }
}
