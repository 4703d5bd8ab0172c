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
	 * Where a new child goes among this node's children: folders first, then by name.
	 */
	public int getInsertionIndex(FavoritesNode node) {
		int i = 0;
		for (; i < getChildCount(); i++) {
			FavoritesNode c = (FavoritesNode) getChildAt(i);
			boolean cf = c instanceof FavoritesFolderNode, nf = node instanceof FavoritesFolderNode;
			if (nf && !cf)
				break;
			if (nf == cf && c.getName().compareToIgnoreCase(node.getName()) > 0)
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
