package nlk.indexer;

import nlk.base.MIMEType;

/**
 * A hit of a case based (map similarity) search: a concept map similar to the one
 * searched with, identified by its server, folder and resource ids.
 */
public class CBRSearchResult extends SearchResult
{
	public CBRSearchResult(String name, String desc, String sid, String pid, String rid, String server, float score)
	{
		// Every hit gets the same map MIME type, whatever the resource is.
		super(name, desc, new MIMEType("x-cmap", "x-binary"), server, score);
		// The ids are kept as the strings given; nothing here checks or parses them.
		_sid = sid;
		_pid = pid;
		_rid = rid;
	}

	public String getSid() { return _sid; }

	public String getPid() { return _pid; }

	public String getRid() { return _rid; }

	protected String _sid;
	protected String _pid;
	protected String _rid;
}
