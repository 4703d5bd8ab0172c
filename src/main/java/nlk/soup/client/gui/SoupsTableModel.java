package nlk.soup.client.gui;

import java.util.Vector;
import javax.swing.table.AbstractTableModel;
import nlk.indexer.ResourceSearchResult;

/**
 * The soups a search found: one row per soup with its name and location.
 */
public class SoupsTableModel extends AbstractTableModel
{
	public SoupsTableModel(Vector columnHeadings)
	{
		// Null headings give a table with no columns.
		_headings = columnHeadings == null ? new Vector() : columnHeadings;
	}

	/** Adds a soup; the same soup (server and resource id) is listed once. */
	public void addSoupResult(ResourceSearchResult r)
	{
		if (r == null)
			return;
		for (int i = 0; i < _rows.size(); i++)
		{
			ResourceSearchResult o = (ResourceSearchResult)_rows.elementAt(i);
			// A duplicate is matched on server and resource id only, and a null id matches only
			// null. Name and location are not compared.
			if (eq(o.getSid(), r.getSid()) && eq(o.getRid(), r.getRid()))
				return;
		}
		_rows.add(r);
		fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
	}

	private static boolean eq(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public void clear()
	{
		_rows.clear();
		fireTableDataChanged();
	}

	/** @return the search result of a row (model index) */
	public Object getValueAtRow(int row)
	{
		return _rows.elementAt(row);
	}

	public int getRowCount()
	{
		return _rows.size();
	}

	public int getColumnCount()
	{
		return _headings.size();
	}

	public String getColumnName(int c)
	{
		return String.valueOf(_headings.elementAt(c));
	}

	public Object getValueAt(int row, int column)
	{
		ResourceSearchResult r = (ResourceSearchResult)_rows.elementAt(row);
		// Every column but 0 shows the location, so headings past the second repeat it.
		return column == 0 ? r.getName() : r.getLocation();
	}

	private final Vector _headings;
	private final Vector _rows = new Vector();
}
