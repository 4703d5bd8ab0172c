package nlk.util.resourceChoosers;

import java.util.Vector;
import javax.swing.table.AbstractTableModel;
import nlk.base.ObjectId;

/**
 * The entries of a thumbnail table laid out in rows of a given number of columns, in order: entry
 * i is at row i / columns, column i % columns. Cells past the last entry are empty (null).
 */
public class ThumbTableModel extends AbstractTableModel {

	private Vector _entries = new Vector();

	private int _columnCount = 1;

	public ThumbTableModel() {
	}

	public void setViewEntries(Vector entries) {
		// The entries are copied, so later changes to the caller's vector don't change the table.
		// Null gives an empty table.
		_entries = entries != null ? new Vector(entries) : new Vector();
		fireTableDataChanged();
	}

	/** Adds entries after the ones shown. */
	public void addViewEntries(Vector entries) {
		// The entries are added into the model's vector itself, which getViewEntries also hands
		// out.
		_entries.addAll(entries);
		fireTableDataChanged();
	}

	public void clearViewEntries() {
		_entries = new Vector();
		fireTableDataChanged();
	}

	public Vector getViewEntries() {
		return _entries;
	}

	public int getColumnCount() {
		return _columnCount;
	}

	/** Lays the entries out in the given number of columns (at least 1). */
	public void setColumnCount(int columns) {
		if (columns < 1)
			columns = 1;
		if (columns == _columnCount)
			return;
		_columnCount = columns;
		// A new column count changes the table's columns, so a structure change is fired rather
		// than a data change.
		fireTableStructureChanged();
	}

	public int getRowCount() {
		// The row count is rounded up. For example, 7 entries in 3 columns give 3 rows, and no
		// entries give 0 rows.
		return (_entries.size() + _columnCount - 1) / _columnCount;
	}

	public Object getValueAt(int row, int col) {
		int i = row * _columnCount + col;
		// With 3 columns, row 2 column 1 is index 7; if there are only 7 entries, that cell is
		// empty (null).
		if (row < 0 || col < 0 || col >= _columnCount || i >= _entries.size())
			return null;
		return _entries.elementAt(i);
	}

	public Class getColumnClass(int col) {
		return Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		// Only ViewEntry cells can be renamed. Top entries and empty cells can't.
		return getValueAt(row, col) instanceof ViewEntry;
	}

	/** Renaming is done by whoever listens to the editor; the entry only shows the new name. */
	public void setValueAt(Object value, int row, int col) {
		Object o = getValueAt(row, col);
		if (o instanceof FolderEntry && value instanceof String) {
			((FolderEntry) o).setName((String) value);
			fireTableCellUpdated(row, col);
		}
	}

	public int getRowForEntry(ViewEntry entry) {
		int i = _entries.indexOf(entry);
		return i < 0 ? -1 : i / _columnCount;
	}

	public int getColumnForEntry(ViewEntry entry) {
		int i = _entries.indexOf(entry);
		return i < 0 ? -1 : i % _columnCount;
	}

	/** the entry with the given id (see ThumbTable.getViewEntryId), or null. */
	public ViewEntry getViewEntry(ObjectId id) {
		if (id == null)
			return null;
		for (int i = 0; i < _entries.size(); i++) {
			Object o = _entries.elementAt(i);
			if (!(o instanceof ViewEntry))
				continue;
			ViewEntry ve = (ViewEntry) o;
			// A home folder entry is matched by its server id, not by getViewEntryId.
			if (ve instanceof HomeFolderEntry) {
				if (id.equals(((HomeFolderEntry) ve).getServerId()))
					return ve;
				continue;
			}
			// An entry with neither resource nor server info has no id to match and is skipped.
			if (ve.getResourceInfo() == null && ve.getServerInfo() == null)
				continue;
			if (id.equals(ThumbTable.getViewEntryId(ve)))
				return ve;
		}
		return null;
	}

	/** Redraws the cell of the entry with the given id. */
	public void viewEntryChanged(ObjectId id) {
		ViewEntry ve = getViewEntry(id);
		if (ve == null)
			return;
		// The cell is found from the entry's position in the vector, using the same row and column
		// layout.
		fireTableCellUpdated(getRowForEntry(ve), getColumnForEntry(ve));
	}
}
