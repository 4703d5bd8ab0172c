/*
 * Tracks which cells of a ThumbTable are selected, as a grid of booleans sized to the table model.
 * It also keeps the order in which cells were selected and an optional focus cell. Selection
 * changes repaint or update the table and then call each registered ThumbSelectionListener. The
 * model listens to its own table model: whenever the row or column count changes, it discards the
 * grid, the selection order and the focus. When no explicit focus is set, the focus falls back to
 * the most recently selected cell.
 */
package nlk.util.resourceChoosers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ThumbSelectionModel implements TableModelListener {

    /**
     * Indexed [row][col]; sized from the model in the constructor and afterwards resized only in
     * tableChanged.
     */
    private boolean[][] _selection;

    public ThumbSelectionModel(ThumbTable t) {
        _table = t;
        _tableModel = (ThumbTableModel) _table.getModel();
        _selection = new boolean[_tableModel.getRowCount()][_tableModel.getColumnCount()];
        _tableModel.addTableModelListener(this);
    }

    public void clearSelection() {
        if (_selection != null && _selection.length > 0)
            _selection = new boolean[_selection.length][_selection[0].length];
        _lastSelectedIndex.clear();
        _focusIndex = null;
        _table.revalidate();
        _table.repaint();
        notifyListeners();
    }

    public void setOnlySelection(int row, int col) {
        if (_selection != null && _selection.length > 0)
            _selection = new boolean[_selection.length][_selection[0].length];
        _lastSelectedIndex.clear();
        // row and col must lie within the current grid, or this array access throws.
        _selection[row][col] = true;
        _lastSelectedIndex.add(new TableIndex(row,col));
        _focusIndex = null;
        _table.revalidate();
        _table.repaint();
        notifyListeners();
    }

    public void setSelected (int row, int col, boolean selected) {
        _selection[row][col] = selected;
        TableIndex tableIndex = new TableIndex(row,col);
        _lastSelectedIndex.remove(tableIndex);  // moves to the end if already there, no duplicates
        if (selected)
            _lastSelectedIndex.add(tableIndex);
        // Any selection change drops the explicit focus, so getFocus then reports the newest
        // selected cell instead.
        _focusIndex = null;
        _tableModel.fireTableCellUpdated(row, col);
        notifyListeners();
    }

    public boolean isSelected (int row, int col) {
        return _selection[row][col];
    }

    private TableIndex _focusIndex = null;

    public void setFocus(int row, int col) {
        _focusIndex = new TableIndex(row,col);
        _tableModel.fireTableCellUpdated(row, col);
        _table.scrollRectToVisible(_table.getCellRect(row, col, true));
    }

    public TableIndex getFocus() {
        if (_focusIndex != null)
            return _focusIndex;
        // For example, after setSelected(2,3,true) and then setSelected(0,1,true) with no
        // setFocus, this returns row 0, column 1.
        return getLastSelectedIndex();
    }

    public TableIndex getLastSelectedIndex() {
        if (_lastSelectedIndex.isEmpty()){
            return null;
        } 
        return (TableIndex) _lastSelectedIndex.lastElement();
    }

    public void tableChanged(TableModelEvent tableModelEvent) {
        // table has changed, update selection model accordingly
        TableModel tableModel = (TableModel) tableModelEvent.getSource();

        int numRows = tableModel.getRowCount();
        int numColumns = tableModel.getColumnCount();
        // if the number of rows or columns has changed, reinitialize the selection model
        if (numRows != _selection.length || (_selection.length > 0 && numColumns != _selection[0].length)) {
            _selection = new boolean[numRows][numColumns];
            _lastSelectedIndex.clear();
            _focusIndex = null;
            notifyListeners();
        }
    }

    /**
     * Ordered selection history of TableIndex values; the last element is the most recent
     * selection, and remove and add rely on TableIndex.equals to find entries.
     */
    Vector _lastSelectedIndex = new Vector();
    private ThumbTableModel _tableModel = null;
	private ThumbTable _table = null;

    public interface ThumbSelectionListener {
        void selectionChanged();
    }

    public static class TableIndex {
        public TableIndex(int row, int col) {
            this.col = col;
            this.row = row;
        }
        public boolean equals(Object o) {
            if (o instanceof TableIndex) {
                TableIndex toi = (TableIndex) o;
                return toi.col == this.col && toi.row == this.row;
            }
            return false;
        }
        /**
         * Equal indices give equal products, which keeps this consistent with equals; for example,
         * (2,3) and (3,2) both give 6 while being unequal.
         */
        public int hashCode() {
            return row*col;
        }
        public int row, col;
    }

    public void addThumbSelectionListener(ThumbSelectionListener tl) {_listeners.add(tl);}
    public void removeThumbSelectionListener(ThumbSelectionListener tl) { _listeners.remove(tl);}
    private void notifyListeners() {
        Iterator i = _listeners.iterator();
        while(i.hasNext()) {
            ((ThumbSelectionListener) i.next()).selectionChanged();
        }
    }
    /**
     * Held in a set, so adding the same listener twice registers it only once, and the order in
     * which listeners are called is not fixed.
     */
    private HashSet _listeners = new HashSet();
}
