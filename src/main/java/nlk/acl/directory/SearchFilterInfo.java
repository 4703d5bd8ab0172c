package nlk.acl.directory;

import java.io.Serializable;
import java.util.Vector;

/**
 * What a place's user directory can be searched by: the names of the attributes a SearchFilter
 * may use.
 */
public class SearchFilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector _attributes;

	public SearchFilterInfo(Vector attributes) {
		// A null list becomes empty, so getAttributes never returns null.
		_attributes = attributes != null ? attributes : new Vector();
	}

	public Vector getAttributes() {
		return _attributes;
	}
}
