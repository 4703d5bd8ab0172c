package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A module that writes its own part of a resource being stored (e.g. the
 * presentation of a map).
 */
public interface PartWriter
{
	/**
	 * returns the parts (PartWriterData) this writer stores with the
	 * resource; the hashtable holds what the storing code passes along
	 */
	public Vector getData( Object resource, Hashtable env );
}
