package nlk.folderBrowser;

import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * The resources the user has shown, most recent first, each once. It is kept in the app settings
 * ("historyList"); the listeners (not stored) are told of every change.
 */
public class HistoryList extends Vector {

	private static final long serialVersionUID = 1L;

	/** the most entries the list keeps; the oldest go first. */
	public static final int MAX_ENTRIES = 100;

	/** told when the list changes. */
	public interface ListDataListener {
		public void listDataChanged();
	}

	/** orders history entries; _ascend gives the direction. */
	public abstract static class HistoryListComparator implements Comparator {
		public boolean _ascend = true;

		public int compare(Object o1, Object o2) {
			int c = compareEntries((HistoryEntry) o1, (HistoryEntry) o2);
			// Descending order is the ascending result negated.
			return _ascend ? c : -c;
		}

		protected abstract int compareEntries(HistoryEntry e1, HistoryEntry e2);

		protected static int compareStrings(String s1, String s2) {
			// A null name compares as the text "null".
			return String.valueOf(s1).compareToIgnoreCase(String.valueOf(s2));
		}
	}

	public static class NameComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry e1, HistoryEntry e2) {
			return compareStrings(e1._resourceName, e2._resourceName);
		}
	}

	/** by access time, newest first to begin with. */
	public static class DateComparator extends HistoryListComparator {
		public DateComparator() {
			_ascend = false;
		}

		protected int compareEntries(HistoryEntry e1, HistoryEntry e2) {
			Date d1 = e1._accessTime, d2 = e2._accessTime;
			if (d1 == null || d2 == null)
				return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
			return d1.compareTo(d2);
		}
	}

	public static class LocationComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry e1, HistoryEntry e2) {
			return compareStrings(e1.getPathString(), e2.getPathString());
		}
	}

	/**
	 * Not stored with the list; a restored list starts without listeners until they are added
	 * again.
	 */
	private transient Vector _listeners;

	public HistoryList() {
		super();
	}

	public synchronized void addListDataListener(ListDataListener l) {
		if (_listeners == null)
			_listeners = new Vector();
		_listeners.addElement(l);
	}

	public synchronized void removeListDataListener(ListDataListener l) {
		if (_listeners != null)
			_listeners.removeElement(l);
	}

	/**
	 * Puts the entry first; an older entry of the same resource is taken out, and the oldest
	 * entries beyond MAX_ENTRIES are dropped.
	 */
	public void addEntry(HistoryEntry entry) {
		synchronized (this) {
			// Going backwards, a removal never shifts an entry that is still to be checked.
			for (int i = size() - 1; i >= 0; i--)
				if (entry.isSameResource((HistoryEntry) elementAt(i)))
					removeElementAt(i);
			insertElementAt(entry, 0);
			// For example, 100 entries plus a new one make 101, and the oldest (last) is dropped.
			while (size() > MAX_ENTRIES)
				removeElementAt(size() - 1);
		}
		// Listeners are called outside the lock, from a copy taken under it, so they can read or
		// change the list.
		fireChanged();
	}

	public void clear() {
		super.clear();
		fireChanged();
	}

	/** a copy of the entries (without the listeners). */
	public synchronized Object clone() {
		// A fresh list, so the copy shares no listeners.
		HistoryList copy = new HistoryList();
		copy.addAll(this);
		return copy;
	}

	private void fireChanged() {
		Object[] ls;
		synchronized (this) {
			if (_listeners == null)
				return;
			ls = _listeners.toArray();
		}
		for (int i = 0; i < ls.length; i++)
			((ListDataListener) ls[i]).listDataChanged();
	}
}
