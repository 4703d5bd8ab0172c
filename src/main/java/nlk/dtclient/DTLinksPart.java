package nlk.dtclient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.Resource;

/**
 * The part of a concept map that holds its links to discussion threads: for each node (by id
 * string), the ResourceLinks of the threads attached to it. It is stored beside the map under the
 * part name "DiscussionThreadInfo".
 */
public class DTLinksPart extends Resource
{
	public DTLinksPart()
	{
		super(new ObjectId());
	}

	/** Adds links to the node's (replacing none: they are appended). */
	public void addDTRef(String nodeId, Vector resourceLinks)
	{
		Vector v = (Vector)_dtRefs.get(nodeId);
		if (v == null)
		{
			v = new Vector();
			_dtRefs.put(nodeId, v);
		}
		// Appends, so links already there are kept and repeats are not removed.
		v.addAll(resourceLinks);
	}

	/** @return the links of the node, an empty Vector when it has none */
	public Vector getDTRefs(String nodeId)
	{
		Vector v = (Vector)_dtRefs.get(nodeId);
		// The stored Vector is live. The empty one for an unknown node is not stored, so adding to
		// it changes nothing.
		return v == null ? new Vector() : v;
	}

	/** @return the ids (strings) of the nodes that have links */
	public Enumeration getDTKeys()
	{
		return _dtRefs.keys();
	}

	/** @return how many links the part holds, over all nodes */
	public int getNumDTs()
	{
		int n = 0;
		for (Enumeration e = _dtRefs.elements(); e.hasMoreElements();)
			n += ((Vector)e.nextElement()).size();
		return n;
	}

	private Hashtable _dtRefs = new Hashtable();
	private static final long serialVersionUID = 1L;
}
