package nlk.soup.client.gui;

/**
 * A view of a map's soup (the soup side panel), told by the SoupClientHandler when the map's
 * claims or the soup's claims change.
 */
public interface SoupClientDisplay
{
	/** The claims of the map (published or not) changed. */
	public void userSoupClaimsChanged();

	/** The claims of the soup changed. */
	public void publishedSoupClaimsChanged();

	/** The map was connected to or disconnected from the soup. */
	public void connectionChanged(boolean connected);
}
