/*
 * Wraps another header renderer: the sorted column's title gets a direction mark added before the
 * delegate draws it, and label headers are left-aligned.
 */
package nlk.dtclient.gui.treeTable.sorting;

import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the headers of a tree table with its usual renderer and marks the sorted column with an
 * arrow showing the direction.
 */
public class TreeTableSortableHeaderRenderer implements TableCellRenderer
{
	public TreeTableSortableHeaderRenderer(TableCellRenderer delegate, TreeTableSortableColumnList columns)
	{
		_delegate = delegate;
		_columns = columns;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column)
	{
		Object shown = value;
		// Without a table the view index is used as the model index; otherwise it is converted, so
		// a moved column keeps its mark.
		int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
		if (modelColumn == _columns.getSortedColumn())
			shown = value + (_columns.isAscending() ? " \u25b2" : " \u25bc");
		Component c = _delegate.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		if (c instanceof JLabel)
			((JLabel)c).setHorizontalAlignment(JLabel.LEFT);
		return c;
	}

	private final TableCellRenderer _delegate;
	private final TreeTableSortableColumnList _columns;
}
