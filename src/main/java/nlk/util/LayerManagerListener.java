package nlk.util;

/**
 * Told by a LayerManagerComponent when its layers change.
 */
public interface LayerManagerListener extends java.util.EventListener
{
	/**
	 * The event tells which layer changed and whether it was added or removed.
	 */
	public void stateChanged(LayerManagerEvent evt);
}
