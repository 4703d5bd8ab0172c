/*
 * Wraps another table model and presents its rows through a view-to-model index array, built
 * lazily and sorted by one column's values. Every read or write by row goes through modelIndex, so
 * the wrapped model itself is never reordered. The array is dropped when the model, sort column or
 * status changes, or when the wrapped model reports a change, and it is rebuilt on the next
 * access.
 */
package us.quadenia.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by a column: a
 * click on a column header sorts by that column, ascending, then descending,
 * then unsorted. Subclasses give the comparator of each column.
 */
public class TableSorter extends AbstractTableModel {

    /**
     * Each status is also the multiplier applied to a comparison result, so DESCENDING reverses
     * the order; NOT_SORTED skips sorting altogether.
     */
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    public TableSorter() {
    }

    public TableSorter(TableModel tableModel) {
        setTableModel(tableModel);
    }

    public TableModel getTableModel() {
        return _tableModel;
    }

    public void setTableModel(TableModel tableModel) {
        // The listener moves to the new model, so changes in the old one no longer reset this
        // sorter's mapping.
        if (_tableModel != null)
            _tableModel.removeTableModelListener(_listener);
        _tableModel = tableModel;
        if (_tableModel != null)
            _tableModel.addTableModelListener(_listener);
        _viewToModel = null;
        fireTableStructureChanged();
    }

    /** Sorts by the column whose header is clicked. */
    public void setTableHeader(final JTableHeader header) {
        if (header == null)
            return;
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0)
                    return;
                int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                // A click on a column other than the sorted one starts from NOT_SORTED, so that
                // column is always sorted ascending first.
                int status = (column == _sortColumn) ? _sortStatus : NOT_SORTED;
                // ascending, descending, unsorted, and round again
                status = (status == NOT_SORTED) ? ASCENDING : (status == ASCENDING) ? DESCENDING : NOT_SORTED;
                setSortingStatus(column, status);
            }
        });
    }

    /**
     * Only records the request and clears the mapping; the sort itself runs when a row is next
     * read.
     */
    public void setSortingStatus(int column, int status) {
        _sortColumn = column;
        _sortStatus = status;
        _viewToModel = null;
        fireTableDataChanged();
    }

    public boolean isSorting() {
        return _sortStatus != NOT_SORTED;
    }

    /** The comparator of the values of a column: by their text by default. */
    protected Comparator getComparator(int column) {
        return TEXT_ORDER;
    }

    /** The row of the underlying model shown in the given row. */
    public int modelIndex(int viewIndex) {
        // A view row outside 0 to getRowCount()-1 throws ArrayIndexOutOfBoundsException from the
        // array lookup.
        return getViewToModel()[viewIndex].intValue();
    }

    private Integer[] getViewToModel() {
        if (_viewToModel == null) {
            int n = (_tableModel == null) ? 0 : _tableModel.getRowCount();
            Integer[] rows = new Integer[n];
            for (int i = 0; i < n; i++)
                rows[i] = Integer.valueOf(i);
            if (isSorting()) {
                // Column and status are copied to finals so the anonymous comparator can use them
                // and sees the state of this build.
                final Comparator c = getComparator(_sortColumn);
                final int column = _sortColumn;
                final int status = _sortStatus;
                Arrays.sort(rows, new Comparator() {
                    public int compare(Object a, Object b) {
                        Object va = _tableModel.getValueAt(((Integer)a).intValue(), column);
                        Object vb = _tableModel.getValueAt(((Integer)b).intValue(), column);
                        int r;
                        // Nulls rank below any value, so they lead in ascending order and trail in
                        // descending order.
                        if (va == null)
                            r = (vb == null) ? 0 : -1;
                        else if (vb == null)
                            r = 1;
                        else
                            r = c.compare(va, vb);
                        // For example, if c gives -1 for "apple" against "pear", DESCENDING makes
                        // the product 1, which puts "pear" first.
                        return status * r;
                    }
                });
            }
            _viewToModel = rows;
        }
        return _viewToModel;
    }

    /**
     * The count comes from the wrapped model, not from the cached array.
     */
    public int getRowCount() {
        return (_tableModel == null) ? 0 : _tableModel.getRowCount();
    }

    public int getColumnCount() {
        return (_tableModel == null) ? 0 : _tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return _tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return _tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return _tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return _tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        _tableModel.setValueAt(value, modelIndex(row), column);
    }

    /**
     * Compares toString forms ignoring case, so numbers order as text: 10 sorts before 9 because
     * '1' precedes '9'.
     */
    private static final Comparator TEXT_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
        }
    };

    private class Listener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            _viewToModel = null;
            // An event for HEADER_ROW signals that the columns changed, so listeners get a
            // structure change. Every other event becomes a full data change, because any row may
            // have moved in the sorted order.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
                fireTableStructureChanged();
            else
                fireTableDataChanged();
        }
    }

    protected TableModel _tableModel;
    private Listener _listener = new Listener();
    private Integer[] _viewToModel;
    private int _sortColumn = -1;
    private int _sortStatus = NOT_SORTED;
}
