package nlk.folderBrowser;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the Favorites tree. The tree is stored (serialized) in the favorites file; icons are
 * not stored.
 */
public abstract class FavoritesNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	protected String _name;

	/** false while the node is cut to the clipboard. */
	protected boolean _valid = true;

	protected FavoritesNode(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	/** the icon the tree shows; nodes of one kind have the same one. */
	public abstract ImageIcon getIcon();

	/**
	 * Where this node goes among the children of the given parent: folders first, then by name
	 * (ignoring case).
	 */
	public int getInsertionIndex(FavoritesNode parent) {
		// The node itself is skipped but still counted, so the index fits the current child list.
		// For example, with folders "A" and "C" and an entry "x", a new folder "B" gets 1.
		boolean nf = this instanceof FavoritesFolderNode;
		int i = 0;
		for (; i < parent.getChildCount(); i++) {
			FavoritesNode c = (FavoritesNode) parent.getChildAt(i);
			if (c == this)
				continue;
			boolean cf = c instanceof FavoritesFolderNode;
			if (nf && !cf)
				break;
			// String.valueOf compares a null name as "null" instead of throwing.
			if (nf == cf && String.valueOf(c.getName()).compareToIgnoreCase(String.valueOf(getName())) > 0)
				break;
		}
		return i;
	}

	public void setUserObject(Object o) {
		// the tree's editor renames the node
		if (o instanceof String)
			_name = (String) o;
		else
			super.setUserObject(o);
	}

	public String toString() {
		return _name;
	}
}
