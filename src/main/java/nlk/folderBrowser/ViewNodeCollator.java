/*
 * Ranks tree nodes by a chain of keys: compare first subtracts the group numbers that group
 * assigns, then applies the type or date key chosen by the sort mode, and finally breaks ties with
 * the node labels. Type and date come from the node's ResourceInfo through infoOf, and all text
 * goes through one inner collator.
 */
package nlk.folderBrowser;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Date;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * Orders view nodes in the trees: places first, then folders (home folders and folders), then
 * resources; inside each group by the sort mode: 0 by name, 1 by type (MIME type, then name),
 * 2 by modification time (newest first, then name). Names compare with the locale's collator,
 * ignoring case differences.
 */
public class ViewNodeCollator extends Collator {

	public static final int SORT_BY_NAME = 0;

	public static final int SORT_BY_TYPE = 1;

	public static final int SORT_BY_MODIFIED = 2;

	private int _sortType;

	private Collator _textCollator;

	public ViewNodeCollator() {
		this(SORT_BY_NAME);
	}

	public ViewNodeCollator(int sortType) {
		_sortType = sortType;
		_textCollator = Collator.getInstance();
		// At SECONDARY strength case alone never separates two names, so "notes" and "Notes"
		// compare equal, while accents still count.
		_textCollator.setStrength(Collator.SECONDARY);
	}

	public int getSortType() {
		return _sortType;
	}

	public int compare(Object o1, Object o2) {
		if (o1 instanceof ViewNode && o2 instanceof ViewNode) {
			ViewNode n1 = (ViewNode) o1;
			ViewNode n2 = (ViewNode) o2;
			// Groups run from 0 to 3, so the difference cannot overflow; a place (0) against a
			// resource (2) gives -2, which puts the place first.
			int g = group(n1) - group(n2);
			if (g != 0)
				return g;
			int c = 0;
			if (_sortType == SORT_BY_TYPE) {
				c = compare(typeOf(n1), typeOf(n2));
			}
			else if (_sortType == SORT_BY_MODIFIED) {
				Date d1 = modifiedOf(n1), d2 = modifiedOf(n2);
				// The reversed order puts the newest first; a node with a date goes before one
				// without, and two undated nodes leave c at 0 so the label decides.
				if (d1 != null && d2 != null)
					c = d2.compareTo(d1);
				else if (d1 != null)
					c = -1;
				else if (d2 != null)
					c = 1;
			}
			if (c != 0)
				return c;
			return compare(n1.getLabel(), n2.getLabel());
		}
		return compare(String.valueOf(o1), String.valueOf(o2));
	}

	public int compare(String s1, String s2) {
		// Null strings count as empty, so a node without a label sorts with the empty names.
		return _textCollator.compare(s1 != null ? s1 : "", s2 != null ? s2 : "");
	}

	public CollationKey getCollationKey(String source) {
		return _textCollator.getCollationKey(source);
	}

	public int hashCode() {
		return _sortType;
	}

	public boolean equals(Object o) {
		return o instanceof ViewNodeCollator && ((ViewNodeCollator) o)._sortType == _sortType;
	}

	private static int group(ViewNode n) {
		if (n instanceof PlaceNode)
			return 0;
		if (n instanceof HomeFolderNode || n instanceof FolderNode)
			return 1;
		if (n instanceof ResourceNode)
			return 2;
		return 3;
	}

	private static ResourceInfo infoOf(ViewNode n) {
		if (n instanceof FolderNode)
			return ((FolderNode) n).getResourceInfo();
		if (n instanceof ResourceNode)
			return ((ResourceNode) n).getResourceInfo();
		if (n instanceof HomeFolderNode)
			return ((HomeFolderNode) n).getResourceInfo();
		return null;
	}

	private static String typeOf(ViewNode n) {
		ResourceInfo ri = infoOf(n);
		MIMEType mt = ri != null ? ri.getResourceMIMETypeRef() : null;
		return mt != null ? mt.toString() : "";
	}

	private static Date modifiedOf(ViewNode n) {
		ResourceInfo ri = infoOf(n);
		return ri != null ? ri.getTimeResourceModifiedRef() : null;
	}
}
