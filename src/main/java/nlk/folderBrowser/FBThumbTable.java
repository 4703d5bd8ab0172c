package nlk.folderBrowser;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.tree.TreeModel;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.resourceChoosers.HomeFolderEntry;
import nlk.util.resourceChoosers.ThumbTable;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The thumbnail view of a tree model of the Views window: the children of the model's root as a
 * table of thumbnails (the table's entries are made by FolderBrowserMod from the model). The
 * selected entries map back to their view nodes.
 */
public class FBThumbTable extends ThumbTable {

	private TreeModel _treeModel;

	private FBHelper _helper;

	public FBThumbTable(ThumbTableModel tableModel, TreeModel treeModel, FBHelper helper) {
		super(tableModel, false);
		_treeModel = treeModel;
		_helper = helper;
	}

	public TreeModel getTreeModel() {
		return _treeModel;
	}

	public FBHelper getFBHelper() {
		return _helper;
	}

	/** the view node of the first selected entry, or null. */
	public ViewNode getSelectedViewNode() {
		List l = getSelectedViewNodes();
		return l.isEmpty() ? null : (ViewNode) l.get(0);
	}

	/** the view nodes (children of the model's root) of the selected entries. */
	public List getSelectedViewNodes() {
		Vector nodes = new Vector();
		for (Iterator it = getSelectedItems().iterator(); it.hasNext();) {
			ViewNode vn = getViewNodeForEntry((ViewEntry) it.next());
			// Entries that match no child are left out, so the list can be shorter than the
			// selection.
			if (vn != null)
				nodes.addElement(vn);
		}
		return nodes;
	}

	/** the child of the model's root that the entry stands for. */
	public ViewNode getViewNodeForEntry(ViewEntry entry) {
		// Entries made from view nodes carry their node. Any other entry is matched against the
		// root's children, in order, and the first match wins.
		if (entry instanceof FolderBrowserMod.ViewNodeEntry)
			return ((FolderBrowserMod.ViewNodeEntry) entry).vn;
		Object root = _treeModel.getRoot();
		int n = _treeModel.getChildCount(root);
		for (int i = 0; i < n; i++) {
			Object child = _treeModel.getChild(root, i);
			// Every child of the root must be a ViewNode, or this cast throws.
			if (matches((ViewNode) child, entry))
				return (ViewNode) child;
		}
		return null;
	}

	/**
	 * Home folders match on server id and folder id, folders and resources on resource id, and
	 * places on server id. Any other node matches nothing.
	 */
	private static boolean matches(ViewNode vn, ViewEntry entry) {
		if (vn instanceof HomeFolderNode) {
			return entry instanceof HomeFolderEntry
					&& ((HomeFolderNode) vn)._serverId.equals(((HomeFolderEntry) entry).getServerId())
					&& ((HomeFolderNode) vn)._folderId.equals(((HomeFolderEntry) entry).getFolderId());
		}
		ResourceInfo ri = null;
		if (vn instanceof FolderNode)
			ri = ((FolderNode) vn).getResourceInfo();
		else if (vn instanceof ResourceNode)
			ri = ((ResourceNode) vn).getResourceInfo();
		// A folder or resource node with resource info is decided here and never reaches the place
		// check.
		if (ri != null)
			return entry.getResourceInfo() != null
					&& ri.getResourceId().equals(entry.getResourceInfo().getResourceId());
		if (vn instanceof PlaceNode) {
			PlaceNode pn = (PlaceNode) vn;
			return entry.isPlace() && entry.getServerInfo() != null && pn.getServerInfo() != null
					&& pn.getServerInfo().getServerId().equals(entry.getServerInfo().getServerId());
		}
		return false;
	}
}
