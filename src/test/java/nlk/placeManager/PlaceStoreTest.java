package nlk.placeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreWnd;
import core.base.IdleModule;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.swing.SwingUtilities;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.resio.LockInfo;
import nlk.serverManager.ServerManager;
import nlk.serverManager.ServerValidator;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A store on a server as the program joins it (its module list): a RemoteServer started on
 * loopback is added as a place, a map in memory is saved into it and read back, and the map's
 * write lock is held by one client at a time. Needs a display (xvfb-run).
 */
public class PlaceStoreTest {

	/**
	 * One program and one server are shared by all tests, so each test saves its map under its own
	 * name.
	 */
	static Core _core;

	static Module _me;

	static Process _server;

	static File _serverStore;

	static PlaceInfo _place;

	@BeforeClass
	public static void startServerAndProgram() throws Exception {
		// Only the name is reserved. startServer makes the folders.
		File dir = File.createTempFile("placestore", "");
		dir.delete();
		_serverStore = new File(dir, "server store");
		int port = freePort();
		// No extra properties and no services.
		_server = startServer(dir, _serverStore, port, "", null);

		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings cms = CMapSettings.getCMapSettings();
		cms.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		cms.putTransient(UserInfo.NAME_KEY, "Test User");
		cms.putTransient(UserInfo.ACCOUNT_KEY, "test");
		cms.putTransient(UserInfo.PASSWORD_KEY, "test");
		_core = new Core();
		// Keeps a terminating Core from exiting the JVM that runs the tests.
		_core.setExitOnTerminate(false);
		// The full module and window lists the program itself loads.
		_core.loadModules(Core.MODULE_LIST, Core.WND_TYPE_LIST);
		_me = new IdleModule("PlaceStoreTest");

		// what Preferences > Places > Add does with a host and a port
		ServerInfo si = waitForServer(port);
		ServerManager.getInstance().addServer(si, true);
		// Asked with the guest account. A reply carrying an exception means no place info was
		// obtained.
		GetPlaceInfoRepEvt rep = (GetPlaceInfoRepEvt) ask(new GetPlaceInfoEvt(_me, si, "guest", "guest", null),
				new GetPlaceInfoRepEvt());
		assertNull(rep._xcp);
		_place = rep._placeInfo;
	}

	/** A port no one listens on now, for a server started on it next. */
	public static int freePort() throws Exception {
		// Port 0 makes the system pick a free port. It is closed so the server can bind it, though
		// another process could take it in between.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		return port;
	}

	/**
	 * Starts a RemoteServer in its own process with the test classpath, on loopback at the port: its
	 * settings (server.properties, and the other properties lines given) and its log are in the
	 * folder, which is also its working directory, and it keeps its store in the store folder. If
	 * services names service classes (separated by spaces), an empty cmapserverservices.jar whose
	 * manifest lists them is put in the folder, and the server loads them.
	 */
	public static Process startServer(File folder, File store, int port, String properties, String services)
			throws Exception {
		store.mkdirs();
		folder.mkdirs();
		FileWriter w = new FileWriter(new File(folder, "server.properties"));
		// Backslashes become slashes, because a properties file reads a backslash as an escape.
		w.write("server.rootfolder=" + store.getPath().replace("\\", "/") + "\nserver.port=" + port
				+ "\nserver.bind.address=127.0.0.1\n" + properties);
		w.close();
		if (services != null) {
			Manifest mf = new Manifest();
			mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			mf.getMainAttributes().put(new Attributes.Name("Services"), services);
			// The jar holds no classes, only the manifest that names the services; their classes
			// come from the test classpath.
			new JarOutputStream(new FileOutputStream(new File(folder, "cmapserverservices.jar")), mf).close();
		}
		// Runs with the same JVM and classpath as the tests. Output and errors both go to
		// server.log in the folder.
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "nlk.resio.RemoteServer", folder.getPath()).directory(folder)
				.redirectErrorStream(true).redirectOutput(new File(folder, "server.log")).start();
	}

	/** The server on loopback at the port, as a ping finds it once it answers (within 30 s). */
	public static ServerInfo waitForServer(int port) throws Exception {
		ServerInfo si = null;
		// 150 tries 200 ms apart gives about 30 s.
		for (int i = 0; i < 150 && si == null; i++) {
			si = ServerValidator.checkServer(new ServerInfo("127.0.0.1", port, "cmapV3"), "normal");
			if (si == null)
				Thread.sleep(200);
		}
		assertNotNull("the server answers", si);
		return si;
	}

	@AfterClass
	public static void stop() throws Exception {
		if (_server != null)
			_server.destroy();
		if (_core == null)
			return;
		// The windows are collected first, then disposed on the Swing event thread.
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
	 * Posts evt from _me and waits for the reply, which it returns.
	 */
	static ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) throws Exception {
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, reply, 30, 1);
		es.setExactReplyMatch(true);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	/** Saves a new map of three concepts (never saved in My Cmaps) into the place's top folder. */
	static ResourceInfo saveNewMap(String name) throws Exception {
		ConceptMap cm = new ConceptMap();
		cm.addConceptRef(new Concept(cm, "sun"));
		cm.addConceptRef(new Concept(cm, "moon"));
		cm.addConceptRef(new Concept(cm, "star"));
		ResourceInfo src = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		src.cacheServerId(ServerList.getServerList().getLocalServerId());
		// The source info and the saved info are separate objects; the save event is given both.
		ResourceInfo dst = (ResourceInfo) src.clone();
		cm.setResourceInfoRef(dst);
		ObjectId serverId = new ObjectId(_place.getServerInfo().getServerId());
		SaveResourceEvt evt = new SaveResourceEvt(_me, serverId, _place.getRootFolderInfo().getResourceId(), dst,
				"guest", "guest", cm, null, false);
		evt._srcResourceInfo = src;
		SaveResourceRepEvt rep = (SaveResourceRepEvt) ask(evt, new SaveResourceRepEvt());
		assertNull(rep._exception);
		// The place's server and top folder are cached on dst, so later requests can find the map.
		dst.cacheServerId(serverId);
		dst.cacheProjectId(_place.getRootFolderInfo().getResourceId());
		return dst;
	}

	@Test
	public void aMapInMemoryIsSavedIntoThePlaceUnderItsName() throws Exception {
		// The place got a name from the server.
		assertTrue(_place.getPlaceName().length() > 0);
		ResourceInfo ri = saveNewMap("Sky");
		// The server stores the map in its store folder under its name plus .cmap.
		assertTrue(new File(_serverStore, "Sky.cmap").isFile());
		GetResourceReaderEvt read = new GetResourceReaderEvt(_me);
		read._serverId = ri.getCachedServerId();
		read._folderId = ri.getCachedProjectId();
		read._resourceId = ri.getResourceId();
		read._partName = "";
		read._account = "guest";
		read._password = "guest";
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) ask(read, new GetResourceReaderRepEvt());
		assertNull(rep._exception);
		assertEquals(3, ((ConceptMap) rep._resourceReader.readResource()).getNumConcepts());
	}

	@Test
	public void theWriteLockIsRefusedToAnotherClientUntilGivenBack() throws Exception {
		ResourceInfo ri = saveNewMap("Locked");
		LockResourceRepEvt mine = lock(ri, null);
		assertNull(mine._exception);
		assertNotNull(mine._lockToken);

		// A lock info with a new client id acts as a second client.
		LockInfo other = new LockInfo();
		other.setClientId(new ObjectId());
		assertNotNull("another client is refused", lock(ri, other)._exception);

		// Gives the lock back and waits for the ReleaseResourceLockRepEvt.
		ask(new UnlockResourceEvt(_me, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null),
				new ReleaseResourceLockRepEvt());
		assertNull("given back", lock(ri, other)._exception);
	}

	static LockResourceRepEvt lock(ResourceInfo ri, LockInfo lockInfo) throws Exception {
		LockResourceEvt evt = new LockResourceEvt(_me, ri.getCachedServerId(), ri.getCachedProjectId(),
				ri.getResourceId(), "WRITE_LOCK", null);
		evt._lockInfo = lockInfo;
		return (LockResourceRepEvt) ask(evt, new LockResourceRepEvt());
	}
}
