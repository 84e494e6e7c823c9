/*
 * Styles each cell by its role: a negative row is a header, an Icon value is drawn centred with no
 * text, and other cells are bold when column 0 of their row holds the unread icon.
 */
package com.seldazo.fieldrequest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the inbox tables: the unread icon, the texts (an unread row in bold, rows striped), and the
 * column headers.
 */
public class InboxCellRenderer extends DefaultTableCellRenderer {

    private static final Color HEADER = new Color(62, 72, 77);
    private static final Color STRIPE = new Color(235, 240, 245);
    private static final Color SELECTION = new Color(255, 204, 102);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // An Icon value is passed on as empty text so that its toString is not painted beside the
        // icon.
        super.getTableCellRendererComponent(table, value instanceof Icon ? "" : value, isSelected, hasFocus, row,
                column);
        setIcon(value instanceof Icon ? (Icon) value : null);
        setHorizontalAlignment(value instanceof Icon ? SwingConstants.CENTER : SwingConstants.LEFT);
        Font font = table.getFont();
        if (row < 0) {
            // column header
            setFont(font.deriveFont(Font.BOLD));
            setForeground(Color.WHITE);
            setBackground(HEADER);
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));
            return this;
        }
        // Unread is read from the view's column 0 of this row, whatever column is being painted.
        boolean unread = table.getValueAt(row, 0) instanceof Icon;
        setFont(unread ? font.deriveFont(Font.BOLD) : font);
        setForeground(Color.BLACK);
        // Selection overrides the striping; otherwise even rows are white and odd rows STRIPE, so
        // row 3 is striped.
        setBackground(isSelected ? SELECTION : (row % 2 == 0 ? Color.WHITE : STRIPE));
        return this;
    }
}
