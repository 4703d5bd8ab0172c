package nlk.util;

/**
 * Told when an entity of a SimpleCMapComp is clicked.
 */
public interface SimpleCMapEventListener
{
	/**
	 * The event holds the clicked entity and the component it belongs to.
	 */
	public void graphicalEntityClicked(SimpleCMapEvent event);
}
