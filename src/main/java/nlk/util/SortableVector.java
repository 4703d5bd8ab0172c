package nlk.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Vector that sorts its elements in their natural order (when they are mutually Comparable),
 * else in the order of their text (toString(), e.g. GraphsFromCmap's sortable nodes).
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

	/**
	 * Synchronized so the sort holds the same lock as the Vector's own methods.
	 */
	public synchronized void sort() {
		Collections.sort(this, ORDER);
	}

	private static final Comparator ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			// Only objects of the same class are compared with compareTo, which keeps it from
			// getting a foreign type; mixed or null elements fall back to their text, null as
			// "null".
			if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
				return ((Comparable)a).compareTo(b);
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	};
}
