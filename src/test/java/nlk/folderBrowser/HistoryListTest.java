/*
 * Builds HistoryEntry values and feeds them to HistoryList, then checks order, size, listener
 * calls and the two comparators. Every entry shares one server and folder id, so only the resource
 * id tells two resources apart.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;
import org.junit.Test;

/** The history list: most recent first, each resource once, at most MAX_ENTRIES. */
public class HistoryListTest {

	static final ObjectId SERVER = new ObjectId("server");

	/**
	 * The time becomes the entry's Date in milliseconds, so a larger number is a later visit.
	 */
	static HistoryEntry entry(String rid, String name, long time) {
		return new HistoryEntry(new ResourceReference(SERVER, new ObjectId("folder"), new ObjectId(rid)),
				name, new MIMEType("x-cmap/x-storable"), new Vector(), new Date(time));
	}

	@Test
	public void aShownResourceMovesToTheTopOnce() {
		HistoryList list = new HistoryList();
		// A one-element array lets the anonymous listener count calls in a value the test can
		// still read.
		final int[] changes = { 0 };
		list.addListDataListener(new HistoryList.ListDataListener() {
			public void listDataChanged() {
				changes[0]++;
			}
		});
		list.addEntry(entry("1", "one", 1));
		list.addEntry(entry("2", "two", 2));
		HistoryEntry again = entry("1", "one", 3);
		list.addEntry(again);
		assertEquals(2, list.size());
		assertSame(again, list.elementAt(0));
		// Three notifications for three addEntry calls: moving resource 1 back to the top still
		// notifies once.
		assertEquals(3, changes[0]);
	}

	@Test
	public void theOldestGoBeyondTheLimit() {
		HistoryList list = new HistoryList();
		for (int i = 0; i < HistoryList.MAX_ENTRIES + 5; i++)
			list.addEntry(entry("r" + i, "n" + i, i));
		assertEquals(HistoryList.MAX_ENTRIES, list.size());
		// Entries are added at times 0 up to MAX_ENTRIES + 4, so the newest, named "n" +
		// (MAX_ENTRIES + 4), is first and the five oldest are gone.
		assertEquals("n" + (HistoryList.MAX_ENTRIES + 4), ((HistoryEntry) list.elementAt(0))._resourceName);
	}

	@Test
	public void theDateComparatorStartsNewestFirst() {
		HistoryList list = new HistoryList();
		// addElement bypasses addEntry, leaving b (time 10) before a (time 30), so the date sort
		// has to swap them.
		list.addElement(entry("1", "b", 10));
		list.addElement(entry("2", "a", 30));
		Collections.sort(list, new HistoryList.DateComparator());
		assertEquals("a", ((HistoryEntry) list.elementAt(0))._resourceName);
		// By name, "a" sorts before "b", so both comparators put a first here.
		Collections.sort(list, new HistoryList.NameComparator());
		assertEquals("a", ((HistoryEntry) list.elementAt(0))._resourceName);
	}
}
