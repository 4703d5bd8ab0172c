package nlk.folderBrowser;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The model of the Home folders view. Its nodes are the HomeFolderNodes of the user's home
 * folders; under a home folder that has been reached it shows the children of the home folder's
 * peer, the FolderNode of the Places view, so both views show (and load) the same folder nodes.
 */
public class HomeFoldersTreeModel extends SortableTreeModel {

	/** the module whose nodes the model shows (set by FolderBrowserMod.initialize). */
	public static FolderBrowserMod _folderBrowserMod;

	public HomeFoldersTreeModel(TreeNode root, int sortBy) {
		super(root, sortBy);
	}

	protected TreeNode getChildSource(Object parent) {
		if (parent instanceof HomeFolderNode) {
			HomeFolderNode hfn = (HomeFolderNode) parent;
			// A disabled home folder shows its own "unreachable" child even when it has a peer.
			if (hfn.getFolderNodePeer() != null && hfn.isEnabled())
				return hfn.getFolderNodePeer();
		}
		return (TreeNode) parent;
	}

	/**
	 * The path to a node; a node under a home folder's peer is reached through the home folder.
	 */
	public TreePath getPathInModel(TreeNode node) {
		TreePath direct = super.getPathInModel(node);
		if (direct != null)
			return direct;
		// Walks up, collecting the nodes below the peer root-first, until a node is some home
		// folder's peer. For example, peer P with child C gives [path to the home folder, C]; P
		// itself is shown as its home folder.
		java.util.Vector path = new java.util.Vector();
		TreeNode n = node;
		while (n != null) {
			HomeFolderNode hfn = homeFolderOf(n);
			if (hfn != null) {
				TreePath hfPath = super.getPathInModel(hfn);
				if (hfPath == null)
					return null;
				for (int i = 0; i < path.size(); i++)
					hfPath = hfPath.pathByAddingChild(path.elementAt(i));
				return hfPath;
			}
			path.insertElementAt(n, 0);
			n = n.getParent();
		}
		return null;
	}

	protected TreeNode getShownNode(TreeNode node) {
		HomeFolderNode hfn = homeFolderOf(node);
		// A peer node is shown as its home folder.
		if (hfn != null && getPathInModel(hfn) != null)
			return hfn;
		return getPathInModel(node) != null ? node : null;
	}

	/** The home folder (under this model's root) whose peer is the given node, if any. */
	private HomeFolderNode homeFolderOf(TreeNode node) {
		TreeNode root = (TreeNode) getRoot();
		// The root can itself be a home folder, when the window shows one home folder.
		if (root instanceof HomeFolderNode) {
			if (((HomeFolderNode) root).getFolderNodePeer() == node)
				return (HomeFolderNode) root;
			return null;
		}
		// Only the root's direct children are checked as home folders.
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeNode c = root.getChildAt(i);
			if (c instanceof HomeFolderNode && ((HomeFolderNode) c).getFolderNodePeer() == node)
				return (HomeFolderNode) c;
		}
		return null;
	}
}
