package nlk.dtclient.gui.treeTable;

/**
 * Told when the selected row of a JTreeTable changes.
 */
public interface SelectionListener
{
	/** @param changedObject the user object of the node now selected */
	public void selectionChanged(Object changedObject);

	/** Nothing is selected any more. */
	public void allUnselected();
}
