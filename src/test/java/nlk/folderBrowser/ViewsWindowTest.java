/*
 * Starts only the folder-browser module in a Core, with its window type registered and the working
 * directory in a new temporary directory, then takes the first Views window it opens. The tests
 * share that Core, module and window through static fields. Each test drives the module's handlers
 * or the window, then waits for the event thread before reading any Swing state. One test fills
 * the My view root with a resource and a folder and checks them in the tree and the thumbnail
 * table. The other switches to the Favorites view and adds two new folders.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Views window as the Core starts FolderBrowserMod: it opens with its views; a folder's
 * contents show in the My view tree and, after Window > View > Thumbnails, in the thumbnail table;
 * New Folder in the Favorites adds a folder. Needs a display (xvfb-run).
 */
public class ViewsWindowTest {

	static Core _core;

	static FolderBrowserMod _mod;

	static FolderBrowserWnd _wnd;

	@BeforeClass
	public static void startTheViewsWindow() throws Exception {
		// Deleting the unique temp file and making a directory at its path gives an empty working
		// directory.
		File dir = File.createTempFile("views", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", dir.getPath());
		_core = new Core();
		// The settings are given to the Core before the module starts.
		_core.setAppSettings(CMapSettings.getCMapSettings());
		// Registering the window type lets the started module create its FolderBrowserWnd.
		_core.registerWndType(FolderBrowserWnd.class);
		_mod = new FolderBrowserMod();
		Vector mods = new Vector();
		mods.addElement(_mod);
		_core.startModules(mods);
		Enumeration e = _core.getAllWndInstances("FolderBrowserWnd");
		// The first window of that type; nextElement throws if the module opened none.
		_wnd = (FolderBrowserWnd) e.nextElement();
		sync();
	}

	static void sync() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void theViewsWindowOpensWithItsViews() {
		assertTrue(_wnd.isShowing());
		assertTrue(_wnd.getComponentShowing() instanceof JTree);
		// The view number 1 is the one whose root is _rootNodeMyView below, and 3 is the one
		// changeView turns into a FavoritesTree.
		assertEquals(1, _wnd.getTrees(1).size());
		assertEquals(2, _wnd.getViewModels(3).size());
		assertNotNull(_wnd.getHomeFoldersModel());
	}

	@Test
	public void aFoldersResourcesShowInTheTreeAndAsThumbnails() throws Exception {
		ViewNode root = _mod._rootNodeMyView;
		// Empties the root first, so exactly the two nodes added below are counted.
		_mod.removeChildrenFromNode(root, 1);
		Vector nodes = new Vector();
		// Node factories shared with ViewNodeCollatorTest; the resource "rivers" is added before
		// the folder "class notes".
		nodes.addElement(ViewNodeCollatorTest.resource("rivers", "x-cmap/x-storable", 0));
		nodes.addElement(ViewNodeCollatorTest.folder("class notes"));
		_mod.addViewNodes(nodes, root.getId(), 1);
		sync();
		JTree tree = (JTree) _wnd.getTrees(1).elementAt(0);
		// The child count is asked of the JTree's own model, for the same root node object.
		assertEquals(2, tree.getModel().getChildCount(root));

		// One event object serves both switches; only menuSpec changes.
		final MenuItemChosenEvt evt = new MenuItemChosenEvt();
		evt.menuSpec = "Window/View/Thumbnails";
		_mod.handleWindowView(evt);
		sync();
		JComponent showing = _wnd.getComponentShowing();
		assertTrue(showing instanceof FBThumbTable);
		ThumbTableModel m = (ThumbTableModel) ((FBThumbTable) showing).getModel();
		assertEquals(2, m.getViewEntries().size());
		// In the thumbnail table the folder comes first although it was added second.
		assertEquals("class notes", ((ViewEntry) m.getViewEntries().elementAt(0)).getName());
		assertEquals("rivers", ((ViewEntry) m.getViewEntries().elementAt(1)).getName());

		// Switches back to the tree view and checks that the tree shows again.
		evt.menuSpec = "Window/View/Tree";
		_mod.handleWindowView(evt);
		sync();
		assertTrue(_wnd.getComponentShowing() instanceof JTree);
	}

	@Test
	public void newFolderInTheFavoritesAddsAFolderWithAFreeName() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The view change runs on the event thread, and the check below follows it.
				_wnd.changeView(new Integer(3));
			}
		});
		assertTrue(_wnd.getComponentShowing() instanceof FavoritesTree);
		final FavoritesTree tree = (FavoritesTree) _wnd.getComponentShowing();
		FavoritesNode root = (FavoritesNode) tree.getModel().getRoot();
		// Counting first lets the check hold whatever favorites already existed.
		int before = root.getChildCount();
		_mod.handleNewFolder(new core.base.BaseEvt());
		// with nothing selected the next one goes at the top level too
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first new folder may still have its name being edited and be selected;
				// ending the edit and clearing the selection decides where the second folder goes.
				tree.cancelEditing();
				tree.clearSelection();
			}
		});
		_mod.handleNewFolder(new core.base.BaseEvt());
		sync();
		assertEquals(before + 2, root.getChildCount());
		// The two new folders sit at indexes 0 and 1, at the head of the root's children, and
		// their names must differ.
		String n1 = ((FavoritesNode) root.getChildAt(0)).getName();
		String n2 = ((FavoritesNode) root.getChildAt(1)).getName();
		assertTrue(!n1.equals(n2));
		assertTrue(root.getChildAt(0) instanceof FavoritesFolderNode);
	}
}
