package nlk.soup.utils;

import java.util.Vector;

/**
 * Gets the soups a search finds (the dialog to join a map to a soup).
 */
public interface SoupResultListener
{
	/** @param results the search results found (nlk.indexer.SearchResult objects) */
	public void addResult(Vector results);

	/**
	 * Show and hide the progress of a running search.
	 */
	public void startSearchingForSoupsProgressBar();

	public void stopSearchingForSoupsProgressBar();
}
