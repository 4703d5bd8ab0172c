/*
 * Runs the Views window against a store in a new temporary directory. The class setup points the
 * working directory and the store's root folder there, fills in a known user, loads the program's
 * module list through the Core, and picks out the folder-browser module, its window and the local
 * top folder. The single test saves a map and creates a folder through request and reply events
 * sent with ask. It then copies the map through the module's helper, renames it through the window
 * and deletes it through the module's delete handler. After each step it checks both the files
 * under the store and the nodes of the My Cmaps tree.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreWnd;
import core.util.EventSynchronizer;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.SwingUtilities;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Views window as the program starts it from its module list, on a store of its own: what is
 * saved shows in My Cmaps; a map is copied into a folder, renamed and deleted through the window,
 * and the store follows. Needs a display (xvfb-run).
 */
public class ViewsStoreTest {

	/**
	 * One Core for the whole class, set in setup and used by every static helper.
	 */
	static Core _core;

	static FolderBrowserMod _mod;

	static FolderBrowserWnd _wnd;

	static File _store;

	static ResourceInfo _root;

	@BeforeClass
	public static void startTheProgram() throws Exception {
		// createTempFile reserves a unique name; deleting that file and making a directory at the
		// same path gives an empty directory for each run.
		File dir = File.createTempFile("viewsstore", "");
		dir.delete();
		dir.mkdirs();
		// Set before the Core is made, so the program's working files go under the temporary
		// directory.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		// The store's top folder on disk; the assertions look for files under it.
		_store = new File(dir, "My Cmaps");
		CMapSettings cms = CMapSettings.getCMapSettings();
		// Set before the Core starts, so the local store opens on _store and not on a user's
		// folder.
		cms.putTransient("server.rootfolder", _store.getPath());
		// a known user, so the start does not stop to welcome a new one
		cms.putTransient(UserInfo.NAME_KEY, "Test User");
		cms.putTransient(UserInfo.ORGANIZATION_KEY, "Test");
		cms.putTransient(UserInfo.EMAIL_KEY, "test@localhost.localdomain");
		cms.putTransient(UserInfo.ACCOUNT_KEY, "test");
		cms.putTransient(UserInfo.PASSWORD_KEY, "test");
		_core = new Core();
		_core.setExitOnTerminate(false);
		// Loads the same module and window-type lists the program uses, so the window comes up as
		// in normal use.
		_core.loadModules(Core.MODULE_LIST, Core.WND_TYPE_LIST);
		_mod = (FolderBrowserMod) _core.getModule("nlk.folderBrowser.FolderBrowserMod");
		// Takes the first Views window; nextElement throws if the modules opened none, which fails
		// the setup.
		_wnd = (FolderBrowserWnd) _core.getAllWndInstances("FolderBrowserWnd").nextElement();
		// The local top folder: its resource id is the target of saves and new folders, and its
		// cached server id names the store in each request.
		_root = _mod._fbHelper.getLocalInfo();
		// Waits until work already queued on the event thread, such as building the window, has
		// run.
		sync();
	}

	@AfterClass
	public static void closeWindows() throws Exception {
		// If setup failed before the Core existed, there is nothing to close.
		if (_core == null)
			return;
		// The windows are collected on the calling thread, then all disposed on the event thread;
		// invokeAndWait makes the teardown wait for that.
		final Vector wnds = new Vector();
		for (Enumeration e = _core.getAllWndInstances(null); e.hasMoreElements();)
			wnds.add(e.nextElement());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < wnds.size(); i++)
					((CoreWnd) wnds.elementAt(i)).dispose();
			}
		});
	}

	/**
	 * invokeAndWait of an empty Runnable returns only after every event queued before it has run,
	 * so tree updates posted by earlier steps are done when sync returns.
	 */
	static void sync() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Hands the request, and an empty reply of the expected type, to an EventSynchronizer sent
	 * from the folder-browser module, and returns the reply event it collects; callers cast it to
	 * the reply's type.
	 */
	static Object ask(core.event.ModuleEvt evt, core.event.ModuleEvt reply) throws Exception {
		EventSynchronizer es = new EventSynchronizer(_core, _mod, evt, reply, 30, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	static ResourceInfo save(ObjectId folderId, String name) throws Exception {
		// A map with one concept whose label is the lowercased name (for example "Plants" gives
		// "plants"), tied to a ResourceInfo that carries the name and a storable cmap MIME type.
		ConceptMap cm = new ConceptMap();
		cm.addConceptRef(new Concept(cm, name.toLowerCase()));
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		cm.setResourceInfoRef(ri);
		SaveResourceEvt evt = new SaveResourceEvt(_mod);
		// Server id and folder id choose where the map is stored; account and password are both
		// "guest".
		evt._serverId = _root.getCachedServerId();
		evt._folderId = folderId;
		evt._resourceInfo = ri;
		evt._resource = cm;
		evt._account = evt._password = "guest";
		SaveResourceRepEvt rep = (SaveResourceRepEvt) ask(evt, new SaveResourceRepEvt());
		// A failed save puts its exception in the reply, so null means the map was stored.
		assertNull(rep._exception);
		return rep._resourceInfo;
	}

	/**
	 * Searches only the direct children of parent for a ViewNode whose label matches exactly,
	 * skipping children of other types; it returns the first match or null and loads nothing.
	 */
	static ViewNode child(ViewNode parent, String label) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof ViewNode
					&& label.equals(((ViewNode) parent.getChildAt(i)).getLabel()))
				return (ViewNode) parent.getChildAt(i);
		return null;
	}

	@Test
	public void whatIsSavedShowsInMyCmapsAndIsCopiedRenamedAndDeletedThroughTheWindow() throws Exception {
		ViewNode top = _mod._rootNodeMyView;
		save(_root.getResourceId(), "Plants");
		// The node for the saved map is added by queued updates, so the lookup waits for them.
		sync();
		ViewNode plants = child(top, "Plants");
		assertNotNull("a saved map shows in My Cmaps", plants);

		// The folder "Botany" is made under the top folder; the reply's ResourceInfo is later the
		// target of the copy.
		CreateFolderEvt cf = new CreateFolderEvt(_mod);
		cf._serverId = _root.getCachedServerId();
		cf._folderId = _root.getResourceId();
		cf._folderName = "Botany";
		cf._projectDescription = "";
		cf._owner = cf._creator = "me";
		cf._keywords = new Vector();
		cf._account = cf._password = "guest";
		CreateFolderRepEvt folder = (CreateFolderRepEvt) ask(cf, new CreateFolderRepEvt());
		assertNull(folder._exception);
		sync();
		ViewNode botany = child(top, "Botany");
		assertNotNull("a new folder shows in My Cmaps", botany);
		// The folder exists on disk as well as in the tree.
		assertTrue(new File(_store, "Botany").isDirectory());

		// Edit > Copy To: the copy lands in the folder, on disk and under its node
		Vector nodes = new Vector();
		nodes.add(plants);
		// Copies the Plants node into Botany; the file is checked right after the call, with no
		// sync.
		_mod._fbHelper.copyNodes(nodes, folder._resourceInfo, null, false, null, true);
		assertTrue(new File(new File(_store, "Botany"), "Plants.cmap").isFile());
		// Botany's children are loaded explicitly so the copied map's node can be found under it.
		_mod._fbHelper.loadChildren(botany, false);
		sync();
		assertNotNull(child(botany, "Plants"));
		// Counts "Plants" labels among the top folder's children: exactly one means the copy added
		// no second node there.
		int inTop = 0;
		for (int i = 0; i < top.getChildCount(); i++)
			if ("Plants".equals(((ViewNode) top.getChildAt(i)).getLabel()))
				inTop++;
		assertEquals("the copy is not shown in the top folder", 1, inTop);

		// Edit > Rename: the label edited in the tree renames the map
		_wnd.postViewNodeLabelChanged(plants, "Trees");
		sync();
		assertTrue(new File(_store, "Trees.cmap").isFile());
		assertFalse(new File(_store, "Plants.cmap").exists());

		// Edit > Delete: the map leaves the store and the tree
		Vector ids = new Vector();
		// Deletion works by node id; plants still refers to the renamed node, so this deletes the
		// Trees map.
		ids.add(plants.getId());
		_mod.handleDeleteViewNodesEvt(new DeleteViewNodesEvt(ids));
		sync();
		assertFalse(new File(_store, "Trees.cmap").exists());
		assertNull(child(top, "Trees"));
	}
}
