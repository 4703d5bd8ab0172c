package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/**
 * Asked by CMapListener while something is dragged over a map component. Each listener returns
 * the DnDConstants actions it accepts for the drag; the answers of all listeners are combined.
 */
public interface DragOverListener
{
	/**
	 * @param dtde the drag over the map component
	 * @return the accepted DnDConstants actions, ACTION_NONE when the drag is not accepted
	 */
	public int getDropAction(DropTargetDragEvent dtde);
}
