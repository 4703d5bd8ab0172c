package nlk.dtclient.gui.treeTable.sorting;

/**
 * Which column a tree table is sorted by, and in which direction (-1: not sorted).
 */
public class TreeTableSortableColumnList
{
	public int getSortedColumn()
	{
		return _column;
	}

	public boolean isAscending()
	{
		return _ascending;
	}

	/** A click on a column: sorts by it ascending, or turns the direction if it is sorted already. */
	public void columnClicked(int column)
	{
		// A second click on the same column reverses the direction; a different column always
		// starts ascending.
		if (column == _column)
			_ascending = !_ascending;
		else
		{
			_column = column;
			_ascending = true;
		}
	}

	/**
	 * -1 until the first click, meaning not sorted.
	 */
	private int _column = -1;
	private boolean _ascending = true;
}
