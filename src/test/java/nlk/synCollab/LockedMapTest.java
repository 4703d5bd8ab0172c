/*
 * Runs the whole program against a map server started as a separate process on a free port, with
 * the collaboration service set to a second free port where nothing listens. The test fills the
 * settings, loads the Core's modules, saves the map Sky into the place's root folder and
 * write-locks it under a fresh client id. It then opens Sky in a window and double-clicks its
 * canvas. It waits for a dialog titled Collaboration, checks that the window and map are now
 * Untitled and unsaved, and checks that posted keystrokes still reach the new concept. Last, a
 * Save As with no dialog must write Sky copy.cmap into the server's store.
 */
package nlk.synCollab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.placeManager.PlaceStoreTest;
import nlk.resio.LockInfo;
import nlk.serverManager.ServerManager;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import org.junit.After;
import org.junit.Test;

/**
 * A map of a place (a RemoteServer started here on loopback) whose lock another program holds,
 * edited in the program as it joins its modules while no collaboration service answers: the
 * program explains why, the map goes on as an untitled copy, and what is typed into it stays.
 * Needs a display (xvfb-run).
 */
public class LockedMapTest {

	/**
	 * Server process, kept so the After method can destroy it even when the test fails midway; it
	 * stays null if the test stops before starting it.
	 */
	Process _server;

	/**
	 * Core loaded with the program's full module and window type lists; every event the test sends
	 * goes through it.
	 */
	Core _core;

	/**
	 * Idle module used as the sender of every event the test posts, and so as the module whose
	 * replies ask waits for.
	 */
	Module _me;

	/**
	 * Runs after the test, pass or fail, so no server process outlives it.
	 */
	@After
	public void stopServer() {
		if (_server != null)
			_server.destroy();
	}

	/**
	 * Posts evt from _me through an EventSynchronizer with exact reply matching on, waits for a
	 * reply of reply's kind and returns it; callers cast the result to that kind and read its
	 * fields.
	 */
	ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) throws Exception {
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, reply, 30, 1);
		es.setExactReplyMatch(true);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	/**
	 * The 60 second timeout bounds the whole run, including the polling loops below that wait for
	 * the dialog, for focus and for the typed text.
	 */
	@Test(timeout = 60000)
	public void aLockedMapEditedWithNoCollaborationServiceShowsWhyAndGoesOnUntitledWithWhatIsTyped()
			throws Exception {
		// The temp file is deleted at once, so only its unique name is used, as the root for the
		// server's store, the working directory and the user's folder.
		File dir = File.createTempFile("lockedmap", "");
		dir.delete();
		File store = new File(dir, "server store");
		// Two separate free ports: the server's, and one left idle for the collaboration service.
		int port = PlaceStoreTest.freePort();
		// a port where no collaboration service listens
		int collaborationPort = PlaceStoreTest.freePort();
		_server = PlaceStoreTest.startServer(dir, store, port, "", null);

		// The working directory, user, password and collaboration port are all set before the Core
		// is created and loads its modules.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings cms = CMapSettings.getCMapSettings();
		cms.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		cms.putTransient(UserInfo.NAME_KEY, "Test User");
		cms.putTransient(UserInfo.ACCOUNT_KEY, "test");
		cms.putTransient(UserInfo.PASSWORD_KEY, "test");
		cms.putTransient("collaboration.service.port", String.valueOf(collaborationPort));
		_core = new Core();
		// Keeps the Core's terminate from ending the JVM, which would also end the test run.
		_core.setExitOnTerminate(false);
		_core.loadModules(Core.MODULE_LIST, Core.WND_TYPE_LIST);
		_me = new IdleModule("LockedMapTest");

		// The server must answer on its port and be registered with the ServerManager before the
		// first event addresses it.
		ServerInfo si = PlaceStoreTest.waitForServer(port);
		ServerManager.getInstance().addServer(si, true);
		// Guest credentials fetch the place's info, and its root folder is where Sky is saved and
		// locked.
		PlaceInfo place = ((GetPlaceInfoRepEvt) ask(new GetPlaceInfoEvt(_me, si, "guest", "guest", null),
				new GetPlaceInfoRepEvt()))._placeInfo;
		ObjectId serverId = new ObjectId(si.getServerId());
		ObjectId folderId = place.getRootFolderInfo().getResourceId();

		// the map Sky in the place, its lock held by another program
		ConceptMap cm = new ConceptMap();
		// Made only for its link to cm; the reference is not kept.
		new GraphicalConceptMap(cm);
		ResourceInfo src = new ResourceInfo("Sky", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		// src carries the local server id and serves as the save's source, while ri, its clone,
		// becomes the map's own resource info and is the one saved.
		src.cacheServerId(ServerList.getServerList().getLocalServerId());
		ResourceInfo ri = (ResourceInfo) src.clone();
		cm.setResourceInfoRef(ri);
		SaveResourceEvt save = new SaveResourceEvt(_me, serverId, folderId, ri, "guest", "guest", cm, null, false);
		save._srcResourceInfo = src;
		// A null exception in the reply means the save succeeded.
		assertNull(((SaveResourceRepEvt) ask(save, new SaveResourceRepEvt()))._exception);
		// The write lock is taken under a freshly made ObjectId as client id, so the program that
		// opens the map next sees the lock held by a different client.
		LockResourceEvt lock = new LockResourceEvt(_me, serverId, folderId, ri.getResourceId(), "WRITE_LOCK", null);
		lock._lockInfo = new LockInfo();
		lock._lockInfo.setClientId(new ObjectId());
		assertNull(((LockResourceRepEvt) ask(lock, new LockResourceRepEvt()))._exception);

		// opened here from the place, as Views does, and a concept added to it
		assertTrue(FolderFetcher.openResource("Sky", serverId, folderId, ri.getResourceId(), null, false, _core, _me));
		CMapWnd wnd = null;
		for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
			CMapWnd cw = (CMapWnd) e.nextElement();
			if ("Sky".equals(cw.getTitle()))
				wnd = cw;
		}
		assertNotNull(wnd);
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		final CMapWnd shown = wnd;
		// On the event thread, brings the window to front and dispatches press, release and click
		// at (200, 150) twice, with click counts 1 and then 2, so the component sees a
		// double-click.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown.toFront();
				for (int clicks = 1; clicks <= 2; clicks++) {
					long t = System.currentTimeMillis();
					cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 200,
							150, clicks, false, MouseEvent.BUTTON1));
					cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_RELEASED, t, 0, 200, 150, clicks, false,
							MouseEvent.BUTTON1));
					cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_CLICKED, t, 0, 200, 150, clicks, false,
							MouseEvent.BUTTON1));
				}
			}
		});

		// Polls up to 100 times, 100 ms apart (about 10 s), for a showing JDialog titled
		// Collaboration; its first content component is taken as the JOptionPane that holds the
		// message.
		JOptionPane explanation = null;
		for (int i = 0; i < 100 && explanation == null; i++) {
			for (Window win : Window.getWindows())
				if (win instanceof JDialog && win.isShowing() && "Collaboration".equals(((JDialog) win).getTitle()))
					explanation = (JOptionPane) ((JDialog) win).getContentPane().getComponent(0);
			Thread.sleep(100);
		}
		assertNotNull("the user is told why", explanation);
		assertTrue(String.valueOf(explanation.getMessage()).startsWith("Collaboration on this map is not available."));
		// Because of the lock, the window title and the map's resource info are now both Untitled,
		// and SAVED_ONCE 0 marks the copy as never saved.
		assertEquals("Untitled", wnd.getTitle());
		ResourceInfo copy = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		assertEquals("Untitled", copy.getResourceName());
		assertEquals(new Integer(0), copy.getTrans("SAVED_ONCE"));

		// the user goes on typing the new concept's text
		for (int i = 0; i < 50 && !cmc.isFocusOwner(); i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					shown.toFront();
					cmc.requestFocus();
				}
			});
			Thread.sleep(100);
		}
		// The keys go on the system queue rather than through dispatchEvent, so they pass through
		// normal focus dispatch: a press of M, the four typed characters of Moon, then a press of
		// Escape.
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		q.postEvent(new KeyEvent(cmc, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_M, 'M'));
		for (char c : "Moon".toCharArray())
			q.postEvent(new KeyEvent(cmc, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
		q.postEvent(new KeyEvent(cmc, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
				KeyEvent.CHAR_UNDEFINED));
		String text = null;
		// The label is read back until it equals Moon or 50 tries pass; if there are several
		// concepts, the last one enumerated is the one compared.
		for (int i = 0; i < 50 && !"Moon".equals(text); i++) {
			Thread.sleep(100);
			for (Enumeration e = cmc.getAllGraphicalEntitys(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof GraphicalConcept)
					text = ((GraphicalConcept) o).getNodeLabel();
			}
		}
		assertEquals("Moon", text);

		// the copy saved under a name of its own (Save As, with the name its dialog gives)
		copy.setResourceName("Sky copy");
		copy.putTrans("NODIALOG", Boolean.TRUE);
		CMapSaveMapEvt saveCopy = new CMapSaveMapEvt(_me);
		saveCopy._cmapComp = cmc;
		// The store file is checked right after posting with no wait, so the test relies on the
		// save finishing inside postModuleEvt.
		_core.postModuleEvt(saveCopy);
		assertTrue(new File(store, "Sky copy.cmap").isFile());
	}
}
