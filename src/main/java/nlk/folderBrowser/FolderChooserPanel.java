/*
 * Shows a tree of one place's folders for picking a single folder, fetching a folder's subfolders
 * from the FolderFetcher the first time it is expanded. Each folder node starts with a "..."
 * placeholder child so the tree draws it as expandable, and load swaps that placeholder for the
 * real subfolders. rootFolderOf finds the root folder that the constructor takes.
 */
package nlk.folderBrowser;

import java.awt.BorderLayout;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * A tree of the folders of one place, loaded as they are expanded, to choose a folder from (used
 * by CopyToDialog and PublishDlg).
 */
class FolderChooserPanel extends JPanel {

	private FolderFetcher _folderFetcher;

	private JTree _tree;

	private DefaultTreeModel _model;

	FolderChooserPanel(FolderFetcher folderFetcher, ResourceInfo rootFolder) {
		super(new BorderLayout());
		_folderFetcher = folderFetcher;
		DefaultMutableTreeNode root = folderNode(rootFolder);
		_model = new DefaultTreeModel(root);
		_tree = new JTree(_model);
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				load((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		// the tree shows its root expanded from the start, without a will-expand event
		load(root);
		_tree.setSelectionRow(0);
		add(new JScrollPane(_tree), BorderLayout.CENTER);
	}

	/**
	 * The anonymous subclass makes the tree show the resource name, and getSelectedPath joins the
	 * same names.
	 */
	private static DefaultMutableTreeNode folderNode(final ResourceInfo ri) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(ri) {
			public String toString() {
				return ri.getResourceName();
			}
		};
		n.add(new DefaultMutableTreeNode("..."));
		return n;
	}

	/**
	 * A node still holds only its placeholder exactly when its single child has no ResourceInfo,
	 * so this guard makes a second expansion do nothing.
	 */
	private void load(DefaultMutableTreeNode node) {
		if (!(node.getChildCount() == 1 && !(((DefaultMutableTreeNode) node.getChildAt(0))
				.getUserObject() instanceof ResourceInfo)))
			return;
		DefaultMutableTreeNode placeholder = (DefaultMutableTreeNode) node.getChildAt(0);
		ResourceInfo ri = (ResourceInfo) node.getUserObject();
		try {
			Vector toc = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(),
					"guest", "guest", null);
			for (int i = 0; i < toc.size(); i++) {
				ResourceInfo c = (ResourceInfo) toc.elementAt(i);
				// Only folders become nodes; other resources in the listing are skipped.
				if (FBHelper.isFolder(c))
					_model.insertNodeInto(folderNode(c), node, node.getChildCount());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The placeholder goes even when the fetch fails, so the node then shows as empty and is
		// not fetched again.
		_model.removeNodeFromParent(placeholder);
	}

	/** the chosen folder, or null. */
	ResourceInfo getSelectedFolder() {
		// Gives null when nothing is selected or the selection is a placeholder.
		Object o = _tree.getLastSelectedPathComponent();
		if (o instanceof DefaultMutableTreeNode
				&& ((DefaultMutableTreeNode) o).getUserObject() instanceof ResourceInfo)
			return (ResourceInfo) ((DefaultMutableTreeNode) o).getUserObject();
		return null;
	}

	/** the path of folder names to the chosen folder. */
	String getSelectedPath() {
		// The root is part of the path, so root "Home" and child "Docs" give "Home/Docs"; with no
		// selection the result is "".
		Object[] p = _tree.getSelectionPath() == null ? new Object[0]
				: _tree.getSelectionPath().getPath();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < p.length; i++) {
			if (i > 0)
				sb.append('/');
			sb.append(p[i].toString());
		}
		return sb.toString();
	}

	/** the root folder of the place of the given server. */
	static ResourceInfo rootFolderOf(ObjectId serverId, FolderFetcher ff) throws Exception {
		ResourceInfo local = ff.getLocalInfo();
		// A null server id means the local place.
		if (serverId == null || serverId.equals(local.getCachedServerId()))
			return local;
		return ff.getPlaceInfo(nlk.util.ServerList.getServerList().getServerInfo(serverId),
				"guest", "guest", null).getRootFolderInfo();
	}
}
