/*
 * Checks how ThumbTableModel places ViewEntry objects in a grid filled row by row, looked up by
 * cell, by entry or by resource id, and how a ViewEntry classifies itself by MIME type.
 */
package nlk.util.resourceChoosers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import org.junit.Test;

/** The entries of a thumbnail table laid out in rows of the table's width. */
public class ThumbTableModelTest {

	/**
	 * A ViewEntry for a map resource named name.
	 */
	static ViewEntry entry(String name) {
		return new ViewEntry(new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable")));
	}

	@Test
	public void entriesFillTheRowsInOrder() {
		ThumbTableModel m = new ThumbTableModel();
		Vector v = new Vector();
		for (int i = 0; i < 5; i++)
			v.addElement(entry("e" + i));
		m.setViewEntries(v);
		m.setColumnCount(2);
		// Five entries in two columns: rows 0 and 1 are full, and row 2 holds e4 at column 0 and
		// null at column 1; e3, at index 3, sits at row 1, column 1.
		assertEquals(3, m.getRowCount());
		assertSame(v.elementAt(3), m.getValueAt(1, 1));
		assertNull(m.getValueAt(2, 1));
		ViewEntry last = (ViewEntry) v.elementAt(4);
		assertEquals(2, m.getRowForEntry(last));
		assertEquals(0, m.getColumnForEntry(last));
		assertSame(last, m.getViewEntry(last.getResourceInfo().getResourceId()));
		// A column count of 0 is kept as 1, which gives one entry per row and so five rows.
		m.setColumnCount(0);
		assertEquals(1, m.getColumnCount());
		assertEquals(5, m.getRowCount());
	}

	@Test
	public void aFolderEntryIsADirectory() {
		ViewEntry folder = new ViewEntry(new ResourceInfo("f", "", "me", "me",
				new MIMEType("x-nlk-project/x-binary")));
		assertEquals(true, folder.isDir());
		assertEquals(false, entry("m").isDir());
		assertEquals(false, entry("m").isPlace());
	}
}
