package nlk.indexer;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Vector;

/**
 * Starts dragging the hits selected in a ResultTable (as TransferableSearchResults).
 */
public class SearchResultDragGestureListener implements DragGestureListener
{
	public SearchResultDragGestureListener(ResultTable table)
	{
		_table = table;
	}

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		Vector selected = _table.getSelectedResults();
		// With nothing selected no drag is started.
		if (selected.isEmpty())
			return;
		try {
			// The copy cursor is shown; the Transferable holds the Vector of selected hits as
			// ResultTable gave it.
			dge.startDrag(DragSource.DefaultCopyDrop, new TransferableSearchResults(selected));
		}
		catch (InvalidDnDOperationException ide) {
			// a drag is already going on
		}
	}

	protected ResultTable _table;
}
