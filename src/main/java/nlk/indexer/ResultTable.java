package nlk.indexer;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;

import javax.swing.JTable;

/**
 * The table of the hits of a search (a ResultTableModel); hits can be dragged out of it.
 */
public class ResultTable extends JTable
{
	public ResultTable()
	{
		super(new ResultTableModel());
		// With no header, the status line set as the column name is not shown by this table.
		setTableHeader(null);
		// Tall enough for the several lines of a hit's cell.
		setRowHeight(60);
	}

	/** Lets the selected hits be dragged out of the table. */
	public void setUpDrag(SearchResultDragGestureListener listener)
	{
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
			DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, listener);
	}

	/** The hits selected. */
	public java.util.Vector getSelectedResults()
	{
		java.util.Vector v = new java.util.Vector();
		// If another model has been set, nothing counts as selected.
		if (!(getModel() instanceof ResultTableModel))
			return v;
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			// Selected rows are read as model rows, so they match only while the view is neither
			// sorted nor filtered.
			SearchResult sr = ((ResultTableModel)getModel()).getResult(rows[i]);
			if (sr != null)
				v.addElement(sr);
		}
		return v;
	}

	/** Removes the hits shown. */
	public void clear()
	{
		if (getModel() instanceof ResultTableModel)
			((ResultTableModel)getModel()).clear();
	}
}
