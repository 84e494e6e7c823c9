/*
 * Measures each column's header and cell renderers, pins the column model's min, preferred and max
 * widths to the result, then lays the table out again.
 */
package com.seldazo.communicator.table.support;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column sizing for the inbox tables.
 */
public class TableUtils {

    private static final int PADDING = 16;

    /**
     * Makes every column as wide as its header and cells need; the given column (if any) takes the
     * width that is left.
     */
    public static void setColumnWidths(JTable table, Integer fillColumn) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer() != null
                    ? tableColumn.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
            // Row -1 marks a header call, the case InboxCellRenderer styles as a header.
            Component header = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(),
                    false, false, -1, column);
            int width = header.getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                // prepareRenderer fills the renderer with the row's real value, so its preferred
                // width fits the actual text; the cost grows with rows times columns.
                Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            // Example: a 60 px header and a widest cell of 84 px give 84 + 16 = 100.
            width += PADDING;
            if (fillColumn != null && column == fillColumn.intValue()) {
                tableColumn.setMinWidth(width);
                // Its preferred width is at least the table's current width, so it claims the
                // space the others leave; before the table is shown getWidth() is 0 and the
                // content width holds.
                tableColumn.setPreferredWidth(Math.max(width, table.getWidth()));
                tableColumn.setMaxWidth(Integer.MAX_VALUE);
            } else {
                tableColumn.setMinWidth(width);
                tableColumn.setPreferredWidth(width);
                // A user may widen other columns to twice their content width, e.g. 100 to 200 px,
                // but never narrow them below it.
                tableColumn.setMaxWidth(width * 2);
            }
        }
        table.doLayout();
    }
}
