/*
 * Builds small ViewNode trees by hand, wraps the same root in several SortableTreeModel kinds, and
 * records the TreeModelEvents each one fires. PeerTreeModelListener instances attached to the
 * models pass a change made through one model on to the others in their shared Vector. The
 * Recorder listeners then show which child index each tree was told, which may differ from the
 * node's position in the root.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import org.junit.Test;

/**
 * The models of a view share their nodes: each shows the children sorted (and filtered) its own
 * way, and a change made through one reaches the trees of the others at their own indices.
 */
public class SortableTreeModelTest {

	/**
	 * Keeps insert and remove events in arrival order so a test can read the child indices each
	 * model reported; change and structure events are ignored.
	 */
	static class Recorder implements TreeModelListener {
		List<TreeModelEvent> inserted = new ArrayList<TreeModelEvent>();
		List<TreeModelEvent> removed = new ArrayList<TreeModelEvent>();

		public void treeNodesChanged(TreeModelEvent e) {
		}

		public void treeNodesInserted(TreeModelEvent e) {
			inserted.add(e);
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			removed.add(e);
		}

		public void treeStructureChanged(TreeModelEvent e) {
		}
	}

	/**
	 * The preferred flag is what MyPlacesTreeModel filters on, as the tests below show; the server
	 * id is the name followed by "-id".
	 */
	static PlaceNode place(String name, boolean preferred) {
		ServerInfo si = new ServerInfo(name, "", name, name, 4447, name + "-id", null, "cmapV3");
		si.setPreferred(preferred);
		return new PlaceNode(si, null, new ObjectId());
	}

	@Test
	public void showsChildrenSortedWithoutMovingTheSharedNodes() {
		ViewNode root = new ViewNode();
		ViewNode b = ViewNodeCollatorTest.resource("b", "x-cmap/x-storable", 0);
		ViewNode a = ViewNodeCollatorTest.resource("a", "x-cmap/x-storable", 0);
		ViewNode f = ViewNodeCollatorTest.folder("z");
		root.add(b);
		root.add(a);
		root.add(f);
		// Every model here gets 0 as its second argument; with it the folder comes first, then
		// resources by name, while the root itself keeps its insertion order b, a, z.
		SortableTreeModel m = new SortableTreeModel(root, 0);
		assertSame(f, m.getChild(root, 0));
		assertSame(a, m.getChild(root, 1));
		assertSame(b, m.getChild(root, 2));
		assertEquals(1, m.getIndexOfChild(root, a));
		assertSame(b, root.getChildAt(0));
		// Toggling reverses the model's order to b, a, z, again without touching the root.
		m.toggleSortDirection();
		assertSame(b, m.getChild(root, 0));
	}

	@Test
	public void myPlacesShowOnlyPreferredPlaces() {
		ViewNode root = new ViewNode();
		PlaceNode pref = place("pref", true);
		root.add(place("other", false));
		root.add(pref);
		SortableTreeModel all = new SortableTreeModel(root, 0);
		SortableTreeModel mine = new FolderBrowserMod.MyPlacesTreeModel(root, 0);
		assertEquals(2, all.getChildCount(root));
		assertEquals(1, mine.getChildCount(root));
		assertSame(pref, mine.getChild(root, 0));
	}

	@Test
	public void anInsertReachesThePeerModelsAtTheirOwnIndices() {
		ViewNode root = new ViewNode();
		root.add(place("b", true));
		root.add(place("d", false));
		Vector peers = new Vector();
		SortableTreeModel all = new SortableTreeModel(root, 0);
		SortableTreeModel mine = new FolderBrowserMod.MyPlacesTreeModel(root, 0);
		peers.addElement(all);
		peers.addElement(mine);
		all.addTreeModelListener(new PeerTreeModelListener(peers));
		mine.addTreeModelListener(new PeerTreeModelListener(peers));
		Recorder allTree = new Recorder(), mineTree = new Recorder();
		all.addTreeModelListener(allTree);
		mine.addTreeModelListener(mineTree);

		PlaceNode c = place("c", true);
		// c goes to the end of the shared root, yet each tree hears its own index: all places
		// shows b, c, d, putting c at 1, and my places shows b, c, also putting it at 1.
		all.insertNodeInto(c, root, root.getChildCount());

		// all places: b, c, d
		assertEquals(1, allTree.inserted.size());
		assertEquals(1, allTree.inserted.get(0).getChildIndices()[0]);
		// in my places "d" is not shown: b, c
		assertEquals(1, mineTree.inserted.size());
		assertEquals(1, mineTree.inserted.get(0).getChildIndices()[0]);

		// a place that is not preferred reaches only the trees that show it
		PlaceNode e = place("e", false);
		// Inserting through mine still adds e to the shared root; all places lists it after b, c,
		// d at index 3, while mine hides it and records no insert.
		mine.insertNodeInto(e, root, 0);
		assertEquals(2, allTree.inserted.size());
		assertEquals(3, allTree.inserted.get(1).getChildIndices()[0]);
		assertEquals(1, mineTree.inserted.size());

		// c was second in both trees, so both removals report index 1.
		all.removeNodeFromParent(c);
		assertEquals(1, allTree.removed.get(0).getChildIndices()[0]);
		assertEquals(1, mineTree.removed.get(0).getChildIndices()[0]);
	}

	@Test
	public void aHomeFolderShowsTheChildrenOfItsFolderPeer() {
		ViewNode places = new ViewNode();
		FolderNode folder = ViewNodeCollatorTest.folder("home");
		places.add(folder);
		ViewNode homes = new ViewNode();
		HomeFolderNode hf = new HomeFolderNode(new ObjectId(), homes.getId(), "Home", new ObjectId(),
				new ObjectId(), "unreachable");
		homes.add(hf);
		// While disabled, the home folder shows one placeholder child whose user object is
		// NOT_REACHABLE_USER_OBJ.
		hf.setEnabled(false);
		HomeFoldersTreeModel hm = new HomeFoldersTreeModel(homes, 0);
		// unreachable: its one child says so
		assertEquals(1, hm.getChildCount(hf));
		assertSame(HomeFolderNode.NOT_REACHABLE_USER_OBJ,
				((ViewNode) hm.getChild(hf, 0)).getUserObject());

		// Once linked to the folder and enabled, the home folder shows that folder's children. The
		// insert made through placesModel reaches hm through the peer listener and is reported
		// under hf rather than under the folder.
		hf.setFolderNodePeer(folder);
		hf.setEnabled(true);
		SortableTreeModel placesModel = new SortableTreeModel(places, 0);
		Vector peers = new Vector();
		peers.addElement(placesModel);
		peers.addElement(hm);
		placesModel.addTreeModelListener(new PeerTreeModelListener(peers));
		Recorder homeTree = new Recorder();
		hm.addTreeModelListener(homeTree);

		ViewNode map = ViewNodeCollatorTest.resource("map", "x-cmap/x-storable", 0);
		placesModel.insertNodeInto(map, folder, 0);
		assertEquals(1, hm.getChildCount(hf));
		assertSame(map, hm.getChild(hf, 0));
		assertEquals(1, homeTree.inserted.size());
		assertSame(hf, homeTree.inserted.get(0).getTreePath().getLastPathComponent());
		assertNotNull(hm.getPathInModel(map));
	}
}
