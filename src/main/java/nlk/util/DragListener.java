package nlk.util;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

import javax.swing.JComponent;

/**
 * Lets the user drag what is selected in a component: a drag gesture on a selected item starts a
 * drag of the Transferable made by createTransferable. Subclasses say what is selected where.
 */
public abstract class DragListener extends DragSourceAdapter implements DragGestureListener
{
	public DragListener(JComponent comp)
	{
		_comp = comp;
		// From construction on, every drag gesture on the component reaches dragGestureRecognized.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(comp,
			DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	/** Whether drags may move (true) or only copy. */
	public abstract void setEditable(boolean bEditable);

	/** @return the selected item at the point of the component, or null */
	public abstract Object getSelectionAtPoint(int x, int y);

	public abstract void clearSelection();

	/** @return what is dragged, or null to drag nothing */
	public abstract Transferable createTransferable();

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		Point p = dge.getDragOrigin();
		// A gesture that does not start on a selected item starts no drag.
		if (getSelectionAtPoint(p.x, p.y) == null)
			return;
		Transferable t = createTransferable();
		if (t == null)
			return;
		// A failure to start the drag, for example while another drag is under way, is printed and
		// not passed on.
		try
		{
			// This listener is the drag source listener and receives the drag's source events.
			dge.startDrag(DragSource.DefaultCopyDrop, t, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public JComponent getComponent()
	{
		return _comp;
	}

	protected JComponent _comp;
}
