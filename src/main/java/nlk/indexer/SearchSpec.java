package nlk.indexer;

import java.util.Vector;

import nlk.util.CMapComponent;

/**
 * What a search is to do (see nlk.indexer.search.Search): the queries for the local place,
 * the other places and the web, where to search, and the restrictions chosen.
 */
public class SearchSpec
{
	/** Query of the local index ("My Cmaps"). */
	public String localQuery = "";
	/** Query of the other places (through the index server). */
	public String serverQuery = "";
	/** Query of the web. */
	public String webQuery = "";
	/** Web query made of the roots of the map searched from. */
	public String rootWebQuery = null;
	/** The map searched from, encoded (see XmlMapEncoder), or null. */
	public String encodedCm = null;
	/** The map component searched from, or null. */
	public CMapComponent cmc = null;
	/** "CMap Search" or "Selection Search". */
	public String wsSearchType = "Selection Search";

	/**
	 * A site is searched only when its flag is set and its query is not blank; folder restrictions
	 * reach the workers only through the queries.
	 */
	public boolean searchLocal = false;
	public boolean searchServer = false;
	public boolean searchWeb = false;

	/** Whether the search is restricted to some folders. */
	public boolean restrictSelected = false;
	/** The folders (SearchLocation) the search is restricted to. */
	public Vector restrictedLocations = new Vector();
	/** Whether the search is restricted to some kinds of resources. */
	public boolean typeRestrictSelected = false;
	/** The kinds of resources searched for. */
	public Vector typeRestrictions = new Vector();
}
