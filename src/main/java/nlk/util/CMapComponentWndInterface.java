package nlk.util;

/**
 * A window that shows concept maps in CMapComponents: it tells which one has the focus.
 */
public interface CMapComponentWndInterface
{
	/**
	 * @return the map component that has (or last had) the focus in the window, or null
	 */
	public CMapComponent getCMapComponentInFocus();
}
