package nlk.indexer;

/**
 * The user object of a search result in the tree of an IdMap: shows the result's name.
 */
public class IdMapCellRenderer
{
	public IdMapCellRenderer(SearchResult sr)
	{
		_sr = sr;
	}

	public SearchResult getSearchResult() { return _sr; }

	public String toString()
	{
		String n = _sr.getName();
		// A result with no name shows as an empty string.
		return (n == null) ? "" : n;
	}

	protected SearchResult _sr;
}
