/*
 * Lets a table show its model's rows in sorted order without reordering the model itself. A lazily
 * built array maps each view row to a model row, and every row access goes through it. Both the
 * header click listener and the model listener drop that array, so the next row access rebuilds
 * it. A header click sets the sort column and direction, which the comparator and the header
 * renderer's arrow both read. Cell values compare as numbers first, then as dates, then in natural
 * order, then as text.
 */
package com.seldazo.communicator.table.support;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model. A click on a column header sorts the rows by that column, ascending,
 * then descending, then back to the model's order. Row indexes given to and taken from this model are
 * view rows; they are mapped to the model's rows. Texts that are numbers or dates (MM/dd/yyyy h:mm a)
 * sort as such.
 */
public class TableSorter extends AbstractTableModel {

    /**
     * The direction values also serve as the comparator's multiplier. 1 keeps compareValues'
     * result, -1 reverses it, and 0 leaves the rows in model order.
     */
    private static final int ASCENDING = 1;
    private static final int NOT_SORTED = 0;
    private static final int DESCENDING = -1;

    private final TableModel model;
    /**
     * This is a model column index, and it stays -1 until a header is first clicked. It stays set
     * when the direction cycles back to NOT_SORTED.
     */
    private int sortColumn = -1;
    private int direction = NOT_SORTED;
    /**
     * Cached view-to-model row map. Null means it is stale, and viewToModel() rebuilds it on next
     * use.
     */
    private Integer[] viewToModel;
    /* the date cells' format (the sorter runs on the event dispatch thread only) */
    private final SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy h:mm a");

    public TableSorter(TableModel model) {
        this.model = model;
        // Strict parsing makes an impossible date such as month 13 fail instead of rolling over,
        // so such text falls through to the later comparisons.
        dates.setLenient(false);
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // A single-cell update outside the sort column cannot change the row order. The
                // cached map therefore stays, and only that cell is repainted at its view row.
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow()
                        && e.getFirstRow() >= 0 && e.getColumn() != TableModelEvent.ALL_COLUMNS
                        && e.getColumn() != sortColumn && viewToModel != null) {
                    int viewRow = viewRowOf(e.getFirstRow());
                    fireTableCellUpdated(viewRow, e.getColumn());
                    return;
                }
                // Any other change may reorder rows or change their count, so the map is dropped.
                viewToModel = null;
                // While the rows are sorted, the event's model row numbers do not match view rows,
                // so the whole table is told to refresh. Header (structure) events still pass
                // through to the code below.
                if (direction != NOT_SORTED && sortColumn >= 0 && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
                    fireTableDataChanged();
                    return;
                }
                // When unsorted, view rows equal model rows, so the event is re-sent unchanged
                // except that this model is its source.
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(),
                        e.getColumn(), e.getType()));
            }
        });
    }

    /**
     * Sorts by the column whose header is clicked, and shows the sort direction in the header.
     */
    public void install(final JTableHeader header) {
        // The previous renderer is kept and wrapped, so the header keeps its look and only gains
        // the arrow.
        final TableCellRenderer headerRenderer = header.getDefaultRenderer();
        header.setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component c = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                        row, column);
                if (c instanceof JLabel) {
                    // sortColumn is a model index, so the view column is converted first; this
                    // keeps the arrow on the right column after columns are dragged.
                    int modelColumn = table.convertColumnIndexToModel(column);
                    // Other columns get a null icon, which clears an arrow left on a reused label.
                    Icon arrow = null;
                    if (modelColumn == sortColumn && direction == ASCENDING) {
                        arrow = UIManager.getIcon("Table.ascendingSortIcon");
                    } else if (modelColumn == sortColumn && direction == DESCENDING) {
                        arrow = UIManager.getIcon("Table.descendingSortIcon");
                    }
                    ((JLabel) c).setIcon(arrow);
                    ((JLabel) c).setHorizontalTextPosition(JLabel.LEFT);
                }
                return c;
            }
        });
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // columnAtPoint gives -1 outside any column, and converting -1 keeps it -1, which
                // the check below ignores.
                int column = header.getTable().convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
                if (column < 0) {
                    return;
                }
                // A new column starts ascending. Repeated clicks on the same column cycle
                // ascending, descending, not sorted, then ascending again.
                if (column != sortColumn) {
                    sortColumn = column;
                    direction = ASCENDING;
                } else {
                    direction = direction == ASCENDING ? DESCENDING : direction == DESCENDING ? NOT_SORTED : ASCENDING;
                }
                // The map is dropped before the event fires, so the table reads freshly sorted
                // rows; the header is repainted to move the arrow.
                viewToModel = null;
                fireTableDataChanged();
                header.repaint();
            }
        });
    }

    /**
     * Builds the identity map 0..n-1 and, when sorted, sorts it by the sort column's values.
     * Arrays.sort on objects is stable, so equal values keep their model order. For example,
     * values 5, 2, 9 in model rows 0, 1, 2 give [1, 0, 2] ascending and [2, 0, 1] descending.
     */
    private Integer[] viewToModel() {
        if (viewToModel == null) {
            Integer[] rows = new Integer[model.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = Integer.valueOf(i);
            }
            if (direction != NOT_SORTED && sortColumn >= 0) {
                Arrays.sort(rows, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        return direction * compareValues(model.getValueAt(a.intValue(), sortColumn),
                                model.getValueAt(b.intValue(), sortColumn));
                    }
                });
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    /**
     * viewRow must lie in 0..getRowCount()-1.
     */
    private int modelRow(int viewRow) {
        return viewToModel()[viewRow].intValue();
    }

    /**
     * Linear search through the map. A row not found in it is returned as given.
     */
    private int viewRowOf(int modelRow) {
        Integer[] rows = viewToModel();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].intValue() == modelRow) {
                return i;
            }
        }
        return modelRow;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int compareValues(Object a, Object b) {
        // Nulls and icons become empty text for the text-based rules below.
        String sa = a == null || a instanceof Icon ? "" : a.toString();
        String sb = b == null || b instanceof Icon ? "" : b.toString();
        // Icons sort first. Icon against non-icon gives 0 - 1 = -1, and two icons are equal.
        if (a instanceof Icon || b instanceof Icon) {
            return (a instanceof Icon ? 0 : 1) - (b instanceof Icon ? 0 : 1);
        }
        try {
            // Both values must parse. Then "10" against "9" compares as 10 > 9 rather than as
            // text. If either fails, the next rule applies.
            return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
        } catch (NumberFormatException e) {
            // not numbers
        }
        try {
            // Both values must parse as dates in the strict format.
            return dates.parse(sa).compareTo(dates.parse(sb));
        } catch (ParseException e) {
            // not dates
        }
        // Same-class Comparables other than String use their natural order, for example two
        // Booleans. Strings skip this rule and reach the case-insensitive comparison below.
        if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String)) {
            return ((Comparable) a).compareTo(b);
        }
        return sa.compareToIgnoreCase(sb);
    }

    /**
     * The count is the model's, since the map is a permutation of its rows.
     */
    public int getRowCount() {
        return model.getRowCount();
    }

    /**
     * Columns are never reordered here, so column indexes pass straight through.
     */
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // row is a view row, mapped before asking the model; the same holds for getValueAt and
        // setValueAt.
        return model.isCellEditable(modelRow(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelRow(row), column);
    }
}
