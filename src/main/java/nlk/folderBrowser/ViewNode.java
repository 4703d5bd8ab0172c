package nlk.folderBrowser;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import nlk.base.ObjectId;

/**
 * A node of the folder browser trees (My view, Places, Home folders). Every node has an id of its
 * own and the id of its parent node; FolderBrowserMod caches nodes by id and finds them again by
 * those ids. The label is what the trees and the thumbnail tables show.
 */
public class ViewNode extends DefaultMutableTreeNode {

	/** id of this node. */
	public ObjectId _id;

	/** id of the parent node (null for a root). */
	public ObjectId _parentId;

	/** shown text of the node. */
	public String _label;

	protected ImageIcon _icon;

	/** false while the node is cut to the clipboard: the trees show it greyed. */
	protected boolean _valid = true;

	public ViewNode() {
		this(new ObjectId(), null);
	}

	public ViewNode(ImageIcon icon, String label) {
		this(new ObjectId(), null);
		_icon = icon;
		_label = label;
	}

	public ViewNode(ObjectId id, ObjectId parentId) {
		super();
		// A null id gets a fresh one, so every node has an id.
		_id = id != null ? id : new ObjectId();
		_parentId = parentId;
		_label = "";
	}

	public ObjectId getId() {
		return _id;
	}

	public ObjectId getParentId() {
		return _parentId;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public ImageIcon getIcon() {
		return _icon;
	}

	/**
	 * @param expanded whether the node shows expanded; plain view nodes have one icon.
	 */
	public ImageIcon getIcon(boolean expanded) {
		return getIcon();
	}

	public void setIcon(ImageIcon icon) {
		_icon = icon;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	/**
	 * The resource infos of the folder and resource children, in child order.
	 */
	public Vector getChildRIs() {
		Vector ris = new Vector();
		// Children of other kinds are skipped, so the result can be shorter than the child count.
		for (int i = 0; i < getChildCount(); i++) {
			Object child = getChildAt(i);
			if (child instanceof FolderNode)
				ris.addElement(((FolderNode) child).getResourceInfo());
			else if (child instanceof ResourceNode)
				ris.addElement(((ResourceNode) child).getResourceInfo());
		}
		return ris;
	}

	/**
	 * Reorders the children by the given collator, which compares the child nodes themselves.
	 */
	public void sortChildren(final Collator collator) {
		// The child list exists only after the first child has been added.
		if (children == null)
			return;
		// Sorts the node's own child list, which every model sharing the node sees. No model or
		// tree is told.
		Collections.sort(children, new Comparator() {
			public int compare(Object o1, Object o2) {
				return collator.compare(o1, o2);
			}
		});
	}

	/**
	 * Setting no parent also takes the node out of its old parent's children, so a node already
	 * shown (a cached folder node) can be put under a parent again without being there twice.
	 */
	public void setParent(javax.swing.tree.MutableTreeNode newParent) {
		javax.swing.tree.TreeNode old = getParent();
		// The index is taken before super.setParent clears the parent. It is -1 when the old
		// parent no longer lists this node, as when the parent's own remove calls this.
		int i = (newParent == null && old instanceof DefaultMutableTreeNode) ? old.getIndex(this) : -1;
		super.setParent(newParent);
		// remove(i) calls setParent(null) on this node again. The parent is already null by then,
		// so that call removes nothing more.
		if (i >= 0)
			((DefaultMutableTreeNode) old).remove(i);
	}

	/** The trees show a node by its label. */
	public String toString() {
		// An empty label rather than "null" in the trees.
		return _label != null ? _label : "";
	}
}
