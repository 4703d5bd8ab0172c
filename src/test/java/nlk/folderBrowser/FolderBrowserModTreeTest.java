package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import org.junit.Test;

/**
 * The contents of a folder, as FolderBrowserMod puts them into the My view (addViewNodes), show
 * in every window's My view tree in tree order, and a folder already known is not duplicated.
 * Needs a display (xvfb-run).
 */
public class FolderBrowserModTreeTest {

	@Test
	public void aFoldersContentsShowSortedInEveryMyViewTree() throws Exception {
		FolderBrowserMod mod = new FolderBrowserMod();
		mod.initialize(new Core());
		ViewNode root = mod._rootNodeMyView;

		// the My view tree of a second window
		SortableTreeModel second = new SortableTreeModel(root, 0);
		mod._myViewTreeModels.addElement(second);
		second.addTreeModelListener(new PeerTreeModelListener(mod._myViewTreeModels));
		final List<TreeModelEvent> secondTree = new ArrayList<TreeModelEvent>();
		// Only insertions are recorded; the other callbacks are ignored.
		second.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
			}

			public void treeNodesInserted(TreeModelEvent e) {
				secondTree.add(e);
			}

			public void treeNodesRemoved(TreeModelEvent e) {
			}

			public void treeStructureChanged(TreeModelEvent e) {
			}
		});

		Vector nodes = new Vector();
		ViewNode map = ViewNodeCollatorTest.resource("Water cycle", "x-cmap/x-storable", 0);
		FolderNode folder = ViewNodeCollatorTest.folder("projects");
		ViewNode map2 = ViewNodeCollatorTest.resource("atoms", "x-cmap/x-storable", 0);
		nodes.addElement(map);
		nodes.addElement(folder);
		nodes.addElement(map2);
		// The nodes are added in the order map, folder, map2. The expected order puts folders
		// first, then names regardless of case: "atoms" comes before "Water cycle", though "W"
		// precedes "a" in plain String order.
		mod.addViewNodes(nodes, root.getId(), 1);

		assertEquals(3, mod._myViewModel.getChildCount(root));
		assertSame(folder, mod._myViewModel.getChild(root, 0));
		assertSame(map2, mod._myViewModel.getChild(root, 1));
		assertSame(map, mod._myViewModel.getChild(root, 2));
		// All three children arrive in one insertion event carrying three indices.
		assertEquals(1, secondTree.size());
		assertEquals(3, secondTree.get(0).getChildIndices().length);
		// the new nodes can be found again by id
		assertSame(map, mod.getViewNode(map.getId()));

		// the same folder read again is the node already shown
		Vector again = new Vector();
		// A new node with a fresh id but the same resource info as the folder already shown.
		FolderNode sameFolder = new FolderNode(folder.getResourceInfo(), new Vector(),
				new nlk.base.ObjectId(), root.getId());
		again.addElement(sameFolder);
		mod.addViewNodes(again, root.getId(), 1);
		// An empty task waits until anything the module queued on the event thread has run before
		// the tree is counted.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		int folders = 0;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof FolderNode)
				folders++;
		assertEquals(1, folders);
		assertEquals(3, root.getChildCount());
		// The node in the passed Vector is replaced by the one already shown.
		assertSame(folder, again.elementAt(0));
	}
}
