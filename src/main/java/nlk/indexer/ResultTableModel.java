package nlk.indexer;

import java.util.Collections;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import core.util.I18N;

/**
 * <p>The hits of a search as the rows of a one column table: each row shows a
 * CellTextArea with the hit's name, description, place and score. The column's name is the
 * status line of the search (setColumnName).</p>
 * <p>Hits may be added from any thread; the table is told on the event thread.</p>
 */
public class ResultTableModel extends AbstractTableModel
{
	public ResultTableModel()
	{
		this(null);
	}

	public ResultTableModel(I18N i18n)
	{
		_i18n = i18n;
	}

	public int getRowCount()
	{
		return _results.size();
	}

	public int getColumnCount()
	{
		return 1;
	}

	public String getColumnName(int column)
	{
		return (column == 0) ? _columnName : "";
	}

	public void setColumnName(int column, String name)
	{
		if (column == 0) {
			_columnName = name;
			// A structure change, so the header picks up the new name.
			fire(true);
		}
	}

	public Class getColumnClass(int column)
	{
		return CellTextArea.class;
	}

	public Object getValueAt(int row, int column)
	{
		SearchResult sr = getResult(row);
		if (sr == null)
			return null;
		synchronized (_cells) {
			// Each hit keeps one cell, made on first display. clear() empties the cache.
			CellTextArea cell = (CellTextArea)_cells.get(sr);
			if (cell == null) {
				cell = new CellTextArea(cellText(sr));
				_cells.put(sr, cell);
			}
			return cell;
		}
	}

	private String cellText(SearchResult sr)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(sr.getName() == null ? "" : sr.getName());
		if (sr.getDesc() != null && sr.getDesc().length() > 0)
			sb.append("\n").append(sr.getDesc());
		if (sr instanceof WebSearchResult)
			sb.append("\n").append(((WebSearchResult)sr).getUrl());
		else if (sr.getServer() != null && sr.getServer().length() > 0)
			sb.append("\n").append(sr.getServer());
		// A score of 0 or less shows no score line.
		if (sr.getScore() > 0)
			sb.append("\n").append(label("score", "Score")).append(": ")
				.append(Math.round(sr.getScore() * 100)).append("%");
		return sb.toString();
	}

	private String label(String key, String def)
	{
		if (_i18n == null)
			return def;
		try {
			return _i18n.getString(key);
		}
		catch (RuntimeException re) {
			// A missing translation falls back to the default.
			return def;
		}
	}

	/** The hit shown in a row, or null when there is no such row. */
	public SearchResult getResult(int row)
	{
		synchronized (_results) {
			if (row < 0 || row >= _results.size())
				return null;
			return (SearchResult)_results.elementAt(row);
		}
	}

	/** All the hits, in the order shown. */
	public Vector getResults()
	{
		synchronized (_results) {
			return new Vector(_results);
		}
	}

	/** Adds a hit at the end. */
	public void addResult(SearchResult sr)
	{
		// Vector locks itself for the add, and the table is told afterwards on the event thread.
		_results.addElement(sr);
		fire(false);
	}

	/** Orders the hits by score, best first. */
	public void sortByScore()
	{
		synchronized (_results) {
			// Vector's own methods lock the same object, so adds and reads wait for the sort.
			Collections.sort(_results, new SearchResultComparator());
		}
		fire(false);
	}

	/** Removes every hit. */
	public void clear()
	{
		// The cell cache is emptied too, so cells of removed hits are not kept.
		_results.removeAllElements();
		synchronized (_cells) {
			_cells.clear();
		}
		fire(false);
	}

	private void fire(final boolean structure)
	{
		Runnable r = new Runnable() {
			public void run() {
				if (structure)
					fireTableStructureChanged();
				else
					fireTableDataChanged();
			}
		};
		// On the event thread the table is told at once; from other threads, later on that thread.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	protected I18N _i18n;
	protected String _columnName = "";
	protected Vector _results = new Vector();
	protected java.util.Hashtable _cells = new java.util.Hashtable();
}
