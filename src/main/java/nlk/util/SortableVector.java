package nlk.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Vector that sorts its elements in their natural order (the elements must be mutually
 * Comparable).
 */
public class SortableVector extends Vector {

	public SortableVector() {
		super();
	}

	public SortableVector(int initialCapacity) {
		super(initialCapacity);
	}

	/** a vector of the enumerated elements. */
	public SortableVector(Enumeration e) {
		super();
		while (e.hasMoreElements())
			addElement(e.nextElement());
	}

	public synchronized void sort() {
		Collections.sort(this);
	}
}
