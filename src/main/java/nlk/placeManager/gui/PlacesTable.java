/*
 * Shows a list of PlaceInfo objects in one column and lets the user select one row. The rows live
 * in a Vector read by an anonymous table model. Each change to the Vector fires a model event so
 * the table redraws. The selected row index maps straight to the Vector index, since the table is
 * neither sorted nor filtered.
 */
package nlk.placeManager.gui;

import java.util.Vector;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import nlk.base.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;

/**
 * A one-column table of the places (PlaceInfos) of one service type.
 */
public class PlacesTable extends JTable {

	/**
	 * Rows hold PlaceInfo objects in display order. Row r of the table is element r.
	 */
	private Vector _rows = new Vector();

	private String _serviceType;

	private String _columnName;

	private PlaceManagerMod _pmm;

	public PlacesTable(PlaceManagerMod pmm, String serviceType, String columnName) {
		_pmm = pmm;
		_serviceType = serviceType;
		_columnName = columnName;
		setModel(new AbstractTableModel() {
			public int getRowCount() {
				return _rows.size();
			}

			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int c) {
				return _columnName;
			}

			public Object getValueAt(int r, int c) {
				PlaceInfo pi = (PlaceInfo) _rows.elementAt(r);
				// A place with no name shows its host name instead.
				return pi.getPlaceName() != null ? pi.getPlaceName() : pi.getInetHostName();
			}
		});
		// With single selection, getSelectedRow is the only selected row that the methods below
		// read, replace or delete.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public String getPlacesType() {
		return _serviceType;
	}

	public void addRow(PlaceInfo pi) {
		_rows.addElement(pi);
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	public void clear() {
		_rows.clear();
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	public PlaceInfo getRowValue(int row) {
		return (PlaceInfo) _rows.elementAt(row);
	}

	public PlaceInfo getSelectedRowValue() {
		int r = getSelectedRow();
		// Returns null when no row is selected, for example on an empty table.
		return r < 0 ? null : getRowValue(r);
	}

	public void setSelectedRowValue(PlaceInfo pi) {
		int r = getSelectedRow();
		if (r < 0)
			return;
		// Replacing keeps the row's position, so only that row needs repainting.
		_rows.setElementAt(pi, r);
		((AbstractTableModel) getModel()).fireTableRowsUpdated(r, r);
	}

	public void deleteSelectedRow() {
		int r = getSelectedRow();
		if (r < 0)
			return;
		// Rows below the removed one shift up by one.
		_rows.removeElementAt(r);
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}
}
