package nlk.folderBrowser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree model that shows the children of every node sorted by a sort mode (see ViewNodeCollator:
 * 0 name, 1 type, 2 modified), ascending or descending. The nodes themselves are shared by several
 * models (one per tree of each window), so the sorting (and any filtering a subclass does in
 * sortNodes) is only the view this model gives of them: getChild, getChildCount and
 * getIndexOfChild answer from the sorted children, and the change notifications are fired with
 * the indices of this view.
 */
public class SortableTreeModel extends DefaultTreeModel {

	private int _sortBy;

	private boolean _ascending = true;

	private ViewNodeCollator _collator;

	public SortableTreeModel(TreeNode root, int sortBy) {
		super(root);
		_sortBy = sortBy;
		_collator = new ViewNodeCollator(sortBy);
	}

	public int getSortBy() {
		return _sortBy;
	}

	/**
	 * Changes the sort mode. The caller tells the trees (node structure changed on the root).
	 */
	public void sortBy(int sortBy) {
		_sortBy = sortBy;
		_collator = new ViewNodeCollator(sortBy);
	}

	public boolean isAscending() {
		return _ascending;
	}

	public void toggleSortDirection() {
		_ascending = !_ascending;
	}

	/**
	 * Sorts the given children in place; subclasses may also drop the ones they don't show.
	 */
	protected void sortNodes(Vector nodes) {
		// Collections.sort is stable, so nodes the collator finds equal keep their child order.
		// Descending just negates the comparison.
		Collections.sort(nodes, new Comparator() {
			public int compare(Object o1, Object o2) {
				int c = _collator.compare(o1, o2);
				return _ascending ? c : -c;
			}
		});
	}

	/** The node whose children are shown under the given node (itself by default). */
	protected TreeNode getChildSource(Object parent) {
		return (TreeNode) parent;
	}

	/** The children of the node as this model shows them. */
	public Vector getSortedChildren(Object parent) {
		// Built anew from the current children on every call, so getChild, getChildCount and
		// getIndexOfChild always agree with each other, at the cost of one sort per call.
		TreeNode source = getChildSource(parent);
		Vector v = new Vector(source.getChildCount());
		for (int i = 0; i < source.getChildCount(); i++)
			v.addElement(source.getChildAt(i));
		sortNodes(v);
		return v;
	}

	public Object getChild(Object parent, int index) {
		Vector v = getSortedChildren(parent);
		// An index outside the view gives null instead of an exception.
		if (index < 0 || index >= v.size())
			return null;
		return v.elementAt(index);
	}

	public int getChildCount(Object parent) {
		return getSortedChildren(parent).size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null)
			return -1;
		return getSortedChildren(parent).indexOf(child);
	}

	public boolean isLeaf(Object node) {
		TreeNode source = getChildSource(node);
		// A node that shows another node's children is never a leaf here, whatever its own
		// children are.
		if (source != node)
			return false;
		return super.isLeaf(node);
	}

	/**
	 * The path from the root of this model to the node, or null if the node is not shown in
	 * this model.
	 */
	public TreePath getPathInModel(TreeNode node) {
		Vector path = new Vector();
		TreeNode n = node;
		// Walks up through the shared parents. A node whose chain does not reach this model's root
		// is not shown here.
		while (n != null) {
			path.insertElementAt(n, 0);
			if (n == getRoot())
				return new TreePath(path.toArray());
			n = n.getParent();
		}
		return null;
	}

	public void nodesWereInserted(TreeNode node, int[] childIndices) {
		if (node == null || childIndices == null || childIndices.length == 0)
			return;
		Object[] children = new Object[childIndices.length];
		// These are the node's own child indices. The children are taken from them here and placed
		// in this view later.
		for (int i = 0; i < childIndices.length; i++)
			children[i] = node.getChildAt(childIndices[i]);
		fireInView(node, children, null, INSERTED, true);
	}

	public void nodesWereRemoved(TreeNode node, int[] childIndices, Object[] removedChildren) {
		if (node == null || childIndices == null || childIndices.length == 0)
			return;
		// The removed children are already gone from node, so they are also passed as removed, to
		// be placed in the view where they were.
		fireInView(node, removedChildren, removedChildren, REMOVED, true);
	}

	public void nodesChanged(TreeNode node, int[] childIndices) {
		if (node == null)
			return;
		// With no indices, only a change of the root itself is fired; for any other node nothing
		// is.
		if (childIndices == null) {
			if (node == getRoot())
				fireTreeNodesChanged(this, getPathToRoot(node), null, null);
			return;
		}
		Object[] children = new Object[childIndices.length];
		for (int i = 0; i < childIndices.length; i++)
			children[i] = node.getChildAt(childIndices[i]);
		fireInView(node, children, null, CHANGED, true);
	}

	public void nodeChanged(TreeNode node) {
		if (node == null)
			return;
		TreeNode parent = node.getParent();
		if (parent != null) {
			// Fired on the parent, with the node's index in this view.
			fireInView(parent, new Object[] { node }, null, CHANGED, true);
		}
		else if (node == getRoot()) {
			nodesChanged(node, null);
		}
	}

	public void nodeStructureChanged(TreeNode node) {
		if (node == null)
			return;
		TreePath path = getPathInModel(node);
		if (path != null)
			fire(STRUCTURE, path, null, null, true);
	}

	/**
	 * The kinds of change, also passed to the peers through PeerTreeModelListener.
	 */
	static final int INSERTED = 0, REMOVED = 1, CHANGED = 2, STRUCTURE = 3;

	/**
	 * Fires a change of the given children of parent (as shown in this model's own view).
	 * @param removed children no longer under parent (placed in the view as if they still were)
	 * @param toPeers whether the PeerTreeModelListeners of this model also get the event
	 */
	void fireInView(TreeNode parent, Object[] children, Object[] removed, int type, boolean toPeers) {
		// Null when parent is not shown here. The peers still get the event, with the plain path
		// to parent's own root.
		TreePath path = getPathInModel(parent);
		// the peers get every child: they place them in their own views
		if (toPeers)
			fire(type, path != null ? path : getPathToRootPlain(parent), new int[0], children, true,
					true);
		if (path == null)
			return;
		Vector view = getSortedChildren(parent);
		// Removed children are put back and sorted so they get the index they had while shown. For
		// example, a removed "b" between "a" and "c" gets 1.
		if (removed != null) {
			for (int i = 0; i < removed.length; i++)
				view.addElement(removed[i]);
			sortNodes(view);
		}
		Vector shown = new Vector();
		Vector idx = new Vector();
		for (int i = 0; i < children.length; i++) {
			int k = view.indexOf(children[i]);
			// Children filtered out of this view are left out of the event.
			if (k >= 0) {
				idx.addElement(new Integer(k));
				shown.addElement(children[i]);
			}
		}
		if (idx.isEmpty())
			return;
		// in index order, as the trees expect them
		Integer[] ia = (Integer[]) idx.toArray(new Integer[0]);
		Object[] ca = shown.toArray();
		// Sorts indices and children together, because the trees expect ascending indices. For
		// example, indices 3, 0 become 0, 3.
		for (int i = 0; i < ia.length; i++)
			for (int j = i + 1; j < ia.length; j++)
				if (ia[j].intValue() < ia[i].intValue()) {
					Integer t = ia[i]; ia[i] = ia[j]; ia[j] = t;
					Object o = ca[i]; ca[i] = ca[j]; ca[j] = o;
				}
		int[] indices = new int[ia.length];
		for (int i = 0; i < ia.length; i++)
			indices[i] = ia[i].intValue();
		fire(type, path, indices, ca, false);
	}

	private TreePath getPathToRootPlain(TreeNode node) {
		return new TreePath(getPathToRoot(node));
	}

	private void fire(int type, TreePath path, int[] indices, Object[] children, boolean toPeers) {
		fire(type, path, indices, children, toPeers, false);
	}

	private void fire(int type, TreePath path, int[] indices, Object[] children, boolean toPeers,
			boolean peersOnly) {
		TreeModelEvent e = new TreeModelEvent(this, path, indices, children);
		Object[] listeners = listenerList.getListenerList();
		// Same order as Swing's own firing: last added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] != TreeModelListener.class)
				continue;
			TreeModelListener l = (TreeModelListener) listeners[i + 1];
			boolean peer = l instanceof PeerTreeModelListener;
			if (peer && !toPeers)
				continue;
			// peersOnly: the event meant for the peers skips this model's own trees.
			if (!peer && peersOnly)
				continue;
			switch (type) {
			case INSERTED: l.treeNodesInserted(e); break;
			case REMOVED: l.treeNodesRemoved(e); break;
			case CHANGED: l.treeNodesChanged(e); break;
			default: l.treeStructureChanged(e); break;
			}
		}
	}

	/**
	 * Tells this model's own (non peer) listeners of a change made through a peer model.
	 */
	void peerChanged(int type, TreeNode parent, Object[] children) {
		if (type == STRUCTURE) {
			TreePath path = getPathInModel(parent);
			if (path != null)
				fire(STRUCTURE, path, null, null, false);
			return;
		}
		TreeNode shownParent = getShownNode(parent);
		if (shownParent == null)
			return;
		Object[] removed = null;
		// Removed children are no longer under parent, so they are placed in the view as removed.
		if (type == REMOVED)
			removed = children;
		else {
			// only children still under the parent can be placed in the view
			Vector v = new Vector();
			for (int i = 0; i < children.length; i++)
				if (((TreeNode) children[i]).getParent() == parent)
					v.addElement(children[i]);
			children = v.toArray();
		}
		// toPeers is false because the change came from a peer, and passing it on again would
		// bounce between the models.
		fireInView(shownParent, children, removed, type, false);
	}

	/** The node of this model that shows the children of the given node (itself by default). */
	protected TreeNode getShownNode(TreeNode node) {
		// Subclasses may map a node to another node that shows its children.
		return getPathInModel(node) != null ? node : null;
	}
}
