package nlk.folderBrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import java.io.File;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapEditJobsTest;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.placeManager.PlaceStoreTest;
import nlk.resourceManager.ResourceManagerMod;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import org.junit.After;
import org.junit.Test;

/**
 * Views > Places, Edit > Refresh in the program as it joins its modules, with a store for others
 * (a RemoteServer started here on loopback) added as a place: what another program saves into the
 * place, and into a folder of it shown open, shows after the refresh. Needs a display (xvfb-run).
 */
public class PlacesRefreshTest {

	Process _server;

	@After
	public void stopServer() {
		// The server is null when the test failed before starting it.
		if (_server != null)
			_server.destroy();
	}

	/**
	 * The timeout covers the whole test, including every polling loop.
	 */
	@Test(timeout = 60000)
	public void refreshShowsWhatAnotherProgramSavedIntoThePlaceAndItsOpenFolder() throws Exception {
		File dir = File.createTempFile("placesrefresh", "");
		dir.delete();
		int port = PlaceStoreTest.freePort();
		_server = PlaceStoreTest.startServer(dir, new File(dir, "server store"), port, "server.name=Shared place\n",
				null);

		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings cms = CMapSettings.getCMapSettings();
		cms.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		cms.putTransient(UserInfo.NAME_KEY, "Test User");
		cms.putTransient(UserInfo.ACCOUNT_KEY, "test");
		cms.putTransient(UserInfo.PASSWORD_KEY, "test");
		Core core = new Core();
		core.setExitOnTerminate(false);
		// All modules and window types are loaded, as the program does at startup.
		core.loadModules(Core.MODULE_LIST, Core.WND_TYPE_LIST);
		FolderBrowserMod mod = (FolderBrowserMod) core.getModule("nlk.folderBrowser.FolderBrowserMod");
		final FolderBrowserWnd wnd = (FolderBrowserWnd) core.getAllWndInstances("FolderBrowserWnd").nextElement();

		// Edit > Preferences > Places > Add
		ServerInfo si = PlaceStoreTest.waitForServer(port);
		si.setPreferred(true);
		ServerManager.getInstance().addServer(si, true);
		PlaceNode place = null;
		// The place appears asynchronously: up to 100 checks 100 ms apart.
		for (int i = 0; i < 100 && place == null; i++) {
			place = mod.getPlaceNode(si.getServerId());
			Thread.sleep(100);
		}
		assertNotNull("the place is in the Places view", place);
		ObjectId serverId = new ObjectId(si.getServerId());
		ResourceInfo root = mod.getPlaceInfo(place, true).getRootFolderInfo();
		// The folders are made through the raw client, so this program gets no notice of them.
		// Only the refresh can show the later ones.
		ResourceInfo planets = otherProgramSavesFolder(serverId, root.getResourceId(), "Planets");
		otherProgramSavesFolder(serverId, planets.getResourceId(), "Mars");

		// the Places tab, the place and its folder opened in the tree
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wnd.changeView(new Integer(1));
			}
		});
		final JTree tree = (JTree) wnd.getComponentShowing();
		open(tree, place);
		ViewNode planetsNode = waitForChild(place, "Planets");
		open(tree, planetsNode);
		waitForChild(planetsNode, "Mars");

		// Saved after both nodes are shown, so only the refresh can bring them in.
		otherProgramSavesFolder(serverId, root.getResourceId(), "Moons");
		otherProgramSavesFolder(serverId, planets.getResourceId(), "Rings");
		final JMenuItem refresh = CMapEditJobsTest.menuItem(wnd.getJMenuBar(), "Edit", "Refresh");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				refresh.doClick();
			}
		});
		waitForChild(place, "Moons");
		// "Planets" is looked up again rather than reusing planetsNode, so the check holds whether
		// or not the refresh replaced the node.
		final ViewNode reloaded = waitForChild(waitForChild(place, "Planets"), "Rings");
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// isVisible is true only when every ancestor is expanded, so this shows that
				// "Planets" stayed open through the refresh.
				shown[0] = tree.isVisible(new TreePath(reloaded.getPath()));
			}
		});
		assertTrue("the folder open before stays open", shown[0]);
	}

	/** A folder made in the place by another client: this program hears nothing of it. */
	static ResourceInfo otherProgramSavesFolder(ObjectId serverId, ObjectId folderId, String name) throws Exception {
		ResourceInfo ri = ResourceManagerMod.getRawClient().createFolder(serverId, folderId,
				new ResourceInfo(name, "", "other", "other", new MIMEType("x-nlk-project/x-binary")), null, "guest",
				"guest", null, null, null);
		return ri;
	}

	/** Opens a node in the tree, as a click on its handle does. */
	static void open(final JTree tree, final ViewNode vn) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Expansion runs on the event thread, as a user's click would.
				tree.expandPath(new TreePath(vn.getPath()));
			}
		});
	}

	static ViewNode waitForChild(ViewNode parent, String label) throws Exception {
		// Children load asynchronously: up to 100 checks 100 ms apart (about 10 s). After that the
		// test fails, naming the label and the parent.
		for (int i = 0; i < 100; i++) {
			ViewNode child = ViewsStoreTest.child(parent, label);
			if (child != null)
				return child;
			Thread.sleep(100);
		}
		throw new AssertionError(label + " does not show under " + parent.getLabel());
	}
}
