package nlk.indexer;

import java.io.Serializable;

import nlk.base.MIMEType;

/**
 * <p>One hit of a search: a resource of a place (ResourceSearchResult), a web page
 * (WebSearchResult) or a case based match (CBRSearchResult).</p>
 * <p>Every hit has a name, a description, a MIME type, the server (place or site) it
 * came from and a score between 0 and 1.</p>
 */
public abstract class SearchResult implements Serializable
{
	/**
	 * The score is stored as given; nothing here keeps it within 0 to 1, though
	 * SearchResultComparator orders by it.
	 */
	protected SearchResult(String name, String desc, MIMEType mimeType, String server, float score)
	{
		_name = name;
		_desc = desc;
		_mimeType = mimeType;
		_server = server;
		_score = score;
	}

	/** Name of the hit (the title of the resource or page). */
	public String getName() { return _name; }

	/** Description of the hit. */
	public String getDesc() { return _desc; }

	/** MIME type of the hit, or null when unknown. */
	public MIMEType getMIMEType() { return _mimeType; }

	/** Name of the place or site the hit came from. */
	public String getServer() { return _server; }

	/** Relevance of the hit, between 0 and 1. */
	public float getScore() { return _score; }

	/**
	 * Tables and lists show a hit by its name.
	 */
	public String toString() { return _name; }

	protected String _name;
	protected String _desc;
	protected MIMEType _mimeType;
	protected String _server;
	protected float _score;
}
