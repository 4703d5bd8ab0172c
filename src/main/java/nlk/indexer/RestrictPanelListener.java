package nlk.indexer;

/**
 * Told when the user changes where or what to search in a RestrictPanel.
 */
public interface RestrictPanelListener
{
	/**
	 * @param myCmaps whether the local place ("My Cmaps") is searched
	 * @param places whether the other places are searched
	 * @param web whether the web is searched
	 * @param folders whether the search is restricted to some folders
	 * @param kinds whether the search is restricted to some fields or kinds of resources
	 */
	public void searchChanged(boolean myCmaps, boolean places, boolean web, boolean folders, boolean kinds);
}
