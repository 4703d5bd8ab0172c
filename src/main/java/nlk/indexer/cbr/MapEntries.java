package nlk.indexer.cbr;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>The entries of a concept for case based search: for each map holding the concept
 * (by the map's key), a Vector of entries (the concepts next to it there, as text).</p>
 */
public class MapEntries implements Serializable
{
	/** Adds an entry of the concept in a map. */
	public synchronized void add(String mapKey, Object entry)
	{
		Vector v = (Vector)_entries.get(mapKey);
		if (v == null) {
			v = new Vector();
			_entries.put(mapKey, v);
		}
		v.addElement(entry);
	}

	/** The entries of each map (a Vector each). */
	public synchronized Iterator getEntryIterator()
	{
		// The iterator walks a copy of the list of Vectors, so adding meanwhile does not break it;
		// the Vectors themselves are the live ones.
		return new Vector(_entries.values()).iterator();
	}

	public synchronized Vector getMapKeys()
	{
		return new Vector(_entries.keySet());
	}

	protected Hashtable _entries = new Hashtable();
}
