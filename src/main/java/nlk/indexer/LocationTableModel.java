package nlk.indexer;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import core.util.I18N;

/**
 * The places a search is restricted to (SearchLocation), as a table: the name of the
 * folder and the place it is in.
 */
public class LocationTableModel extends AbstractTableModel
{
	public LocationTableModel(I18N i18n)
	{
		_i18n = i18n;
	}

	public int getRowCount() { return _locations.size(); }

	public int getColumnCount() { return 2; }

	public String getColumnName(int column)
	{
		String key = (column == 0) ? "Folder" : "Place";
		try {
			// A missing translation, a RuntimeException from the lookup, falls back to the key
			// itself.
			return _i18n.getString(key);
		}
		catch (RuntimeException re) {
			return key;
		}
	}

	public Object getValueAt(int row, int column)
	{
		SearchLocation l = getLocation(row);
		if (l == null)
			return null;
		return (column == 0) ? l.getName() : l.getPlaceName();
	}

	public SearchLocation getLocation(int row)
	{
		// Rows out of range give null, so getValueAt gives null for them.
		return (row < 0 || row >= _locations.size()) ? null : (SearchLocation)_locations.elementAt(row);
	}

	/** Adds a location at the end. */
	public void addLocation(SearchLocation location)
	{
		_locations.addElement(location);
		// The new row is the last one, and only that row is reported.
		int r = _locations.size() - 1;
		fireTableRowsInserted(r, r);
	}

	/** Removes the location of a row and gives it (null when there is no such row). */
	public SearchLocation remLocation(int row)
	{
		if (row < 0 || row >= _locations.size())
			return null;
		// Later rows move up by one; only the removed row is reported.
		SearchLocation l = (SearchLocation)_locations.remove(row);
		fireTableRowsDeleted(row, row);
		return l;
	}

	/**
	 * This is a copy, so callers cannot change the rows without the table being told.
	 */
	public Vector getLocations() { return new Vector(_locations); }

	protected I18N _i18n;
	protected Vector _locations = new Vector();
}
