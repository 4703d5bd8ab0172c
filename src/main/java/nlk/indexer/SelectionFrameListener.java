package nlk.indexer;

/**
 * Told when the user changes what is checked in a SelectionFrame.
 */
public interface SelectionFrameListener
{
	/**
	 * Called after each change the user makes, not for changes made by setBoxes.
	 */
	public void itemChanged();
}
