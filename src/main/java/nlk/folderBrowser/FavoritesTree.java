/*
 * Shows the Favorites tree with each node's own icon, greys nodes cut to the clipboard, and allows
 * several separate selections and in-place renaming of every node but the root.
 * TransferableFavoritesNodes carries cut or copied nodes in up to three flavors: the node list
 * itself, the favorite entries rebuilt as link entries for pasting as shortcuts, and their names
 * as text. When no entry node was among them, the folder-entries flavor is left out, so a target
 * asking for it is refused.
 */
package nlk.folderBrowser;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;
import nlk.base.ResourceLink;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/**
 * The Favorites tree of the Views window: folders of favorite resources and places. Node names
 * can be edited in place.
 */
public class FavoritesTree extends JTree {

	private FBHelper _helper;

	/**
	 * Favorites nodes cut or copied: as the nodes themselves (FAVORITES_FLAVOR), and their
	 * resources as folder entries (FOLDER_ENTRIES_FLAVOR) so they can be pasted as shortcuts.
	 */
	public static class TransferableFavoritesNodes implements Transferable, ClipboardOwner {

		public static final DataFlavor FAVORITES_FLAVOR =
				TransferableViewNodes.flavor("x-nlk-favorites", "Favorites");

		private Vector _nodes;

		/**
		 * Filled once in the constructor, and it stays empty when no entry nodes were given.
		 */
		private Vector _entries = new Vector();

		public TransferableFavoritesNodes(Vector favoritesNodes) {
			_nodes = favoritesNodes;
			for (int i = 0; i < favoritesNodes.size(); i++) {
				Object o = favoritesNodes.elementAt(i);
				// Only FavoritesEntryNode items become links; folders and places travel only in
				// the node list.
				if (o instanceof FavoritesEntryNode) {
					FavoritesEntryNode fen = (FavoritesEntryNode) o;
					ResourceLink link = new ResourceLink(fen._ref, fen.getName(), "", fen.getName(),
							fen._mimeType, fen._cachedPathToResource);
					_entries.addElement(new LinkEntry(link, null));
				}
			}
		}

		public DataFlavor[] getTransferDataFlavors() {
			if (_entries.isEmpty())
				return new DataFlavor[] { FAVORITES_FLAVOR, DataFlavor.stringFlavor };
			return new DataFlavor[] { FAVORITES_FLAVOR, FolderEntry.FOLDER_ENTRIES_FLAVOR,
					DataFlavor.stringFlavor };
		}

		/**
		 * Checks against the same list, so it always agrees with getTransferDataFlavors for the
		 * current contents.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			DataFlavor[] fs = getTransferDataFlavors();
			for (int i = 0; i < fs.length; i++)
				if (fs[i].equals(flavor))
					return true;
			return false;
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.equals(FAVORITES_FLAVOR))
				return _nodes;
			if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR) && !_entries.isEmpty())
				return _entries;
			if (flavor.equals(DataFlavor.stringFlavor)) {
				// Names are joined by newlines, so nodes named A and B give "A\nB"; a null name
				// appends "null".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < _nodes.size(); i++) {
					if (i > 0)
						sb.append('\n');
					sb.append(((FavoritesNode) _nodes.elementAt(i)).getName());
				}
				return sb.toString();
			}
			// Also reached for folder entries when there are none.
			throw new UnsupportedFlavorException(flavor);
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}
	}

	public FavoritesTree(TreeModel model, FBHelper helper) {
		super(model);
		_helper = helper;
		setEditable(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				if (value instanceof FavoritesNode) {
					FavoritesNode fn = (FavoritesNode) value;
					// Keeps the default leaf or folder icon when the node has none.
					if (fn.getIcon() != null)
						setIcon(fn.getIcon());
					if (!fn.isValid())
						setForeground(Color.GRAY);
				}
				return this;
			}
		});
	}

	public FBHelper getFBHelper() {
		return _helper;
	}

	/** only folders and entries are renamed; the root is not. */
	public boolean isPathEditable(javax.swing.tree.TreePath path) {
		// A path count of 1 is the root alone, so every deeper node can be edited; a null path
		// throws here.
		return path.getPathCount() > 1;
	}
}
