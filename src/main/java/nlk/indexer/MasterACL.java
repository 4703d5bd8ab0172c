package nlk.indexer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * <p>The access lists of the folders (projects) of a place, as the index knows them: for
 * each folder, its name and whether everyone may read it. It travels with the index (it is
 * serialized beside it as macl.obj) so that an index server can hide what guests may not
 * see.</p>
 */
public class MasterACL implements Serializable
{
	/** Adds (or replaces) the access list link of a folder. */
	public synchronized void addACL(ObjectId projectId, ProjectACLLink link, String name)
	{
		// Both tables are keyed by the id as text. A null name is stored as "".
		_links.put(projectId.toString(), link);
		_names.put(projectId.toString(), (name == null) ? "" : name);
	}

	/** Drops the folder's access list. */
	public synchronized void removeACL(ObjectId projectId)
	{
		_links.remove(projectId.toString());
		_names.remove(projectId.toString());
	}

	/** True when the access list of the folder is known. */
	public synchronized boolean hasReadData(ObjectId projectId)
	{
		// A null id is never known.
		return projectId != null && _links.containsKey(projectId.toString());
	}

	/** True when the folder is known and everyone may read it. */
	public synchronized boolean everyoneCanRead(ObjectId projectId)
	{
		// An unknown folder, or a null id, counts as not readable by everyone.
		ProjectACLLink link = (projectId == null) ? null : (ProjectACLLink)_links.get(projectId.toString());
		return link != null && link.everyoneCanRead();
	}

	/** Reads the folder's access list again (it was changed). */
	public synchronized void update(ObjectId projectId)
	{
		// An unknown folder is added, its access list read now and its name stored as "".
		ProjectACLLink link = (ProjectACLLink)_links.get(projectId.toString());
		if (link != null)
			link.update();
		else
			addACL(projectId, new ProjectACLLink(projectId), null);
	}

	/** The name of the folder, or null. */
	public synchronized String getName(ObjectId projectId)
	{
		return (String)_names.get(projectId.toString());
	}

	/** The ids (as text) of the folders known. */
	public synchronized Enumeration keys()
	{
		// Enumerates a copy, so folders added or removed meanwhile do not disturb the caller.
		return ((Hashtable)_links.clone()).keys();
	}

	public synchronized int size() { return _links.size(); }

	public synchronized void clear()
	{
		_links.clear();
		_names.clear();
	}

	protected Hashtable _links = new Hashtable();
	protected Hashtable _names = new Hashtable();
}
