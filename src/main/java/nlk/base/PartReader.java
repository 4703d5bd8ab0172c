package nlk.base;

import java.util.Hashtable;

/**
 * A module that reads its own part of a stored resource (e.g. the
 * presentation or the discussion threads stored with a map) after the
 * resource was read.
 */
public interface PartReader
{
	/**
	 * reads this reader's part from the parts read with the resource
	 * (part name to data)
	 */
	public void readData( Object resource, Hashtable parts );
}
