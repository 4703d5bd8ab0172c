package nlk.folderBrowser;

import java.util.Vector;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;

/**
 * Keeps the tree models of one view in step. The models of a view (one per tree of each window)
 * share their nodes, so a node inserted, removed or changed through one model is also a change
 * for the others: this listener, added to a model, passes each change on to every other model of
 * the shared vector, which tells its own trees in the indices of its own (sorted, filtered) view.
 * While disabled it passes nothing on.
 */
public class PeerTreeModelListener implements TreeModelListener {

	private Vector _peerModels;

	private boolean _enabled = true;

	public PeerTreeModelListener(Vector peerModels) {
		_peerModels = peerModels;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void treeNodesChanged(TreeModelEvent e) {
		passOn(SortableTreeModel.CHANGED, e);
	}

	public void treeNodesInserted(TreeModelEvent e) {
		passOn(SortableTreeModel.INSERTED, e);
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		passOn(SortableTreeModel.REMOVED, e);
	}

	public void treeStructureChanged(TreeModelEvent e) {
		passOn(SortableTreeModel.STRUCTURE, e);
	}

	private void passOn(int type, TreeModelEvent e) {
		// An event with no path cannot be placed in the peers' views.
		if (!_enabled || e.getTreePath() == null)
			return;
		Object last = e.getTreePath().getLastPathComponent();
		if (!(last instanceof TreeNode))
			return;
		TreeNode parent = (TreeNode) last;
		Object[] children = e.getChildren();
		// Insert, remove and change events name their children, and without them there is nothing
		// to pass on. Structure events carry none.
		if (type != SortableTreeModel.STRUCTURE && children == null)
			return;
		Object[] peers;
		// Copied under the vector's lock, so models added or removed meanwhile do not disturb the
		// loop below.
		synchronized (_peerModels) {
			peers = _peerModels.toArray();
		}
		for (int i = 0; i < peers.length; i++) {
			// The model that fired the event has already told its own trees.
			if (peers[i] == e.getSource() || !(peers[i] instanceof SortableTreeModel))
				continue;
			((SortableTreeModel) peers[i]).peerChanged(type, parent, children);
		}
	}
}
