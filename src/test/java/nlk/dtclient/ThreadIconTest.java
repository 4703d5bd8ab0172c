/*
 * Starts a RemoteServer process with the discussion-thread service and a Core with seven of the
 * program's modules, then drives map and thread windows with mouse events dispatched on the event
 * thread and with module events. ask() posts those module events and waits for their replies. The
 * Core, the server's id and its root folder id are built once in @BeforeClass and shared by every
 * test; @AfterClass disposes all windows, stops the server and deletes the temp tree.
 * Thread-window tests use SlowThread, an in-memory DiscussionThread whose message reads block on a
 * latch or fail. They check that DTPanel takes selections during a pending read or while its error
 * dialog shows, that tree inserts and read marks run on the event thread, and that the downloader
 * thread ends with its window.
 */
package nlk.dtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.treeTable.JTreeTable;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.event.dt.AddNewDTRepEvt;
import nlk.event.dt.AddNewDTReqEvt;
import nlk.event.dt.OpenDTBypassPermissionsEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.exception.dt.DTXcp;
import nlk.placeManager.PlaceStoreTest;
import nlk.resio.ProjectManager;
import nlk.serverManager.ServerManager;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapRLPopupMenuItem;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A discussion thread added to the selected concept of an open map of a place (DTClientMod, as the
 * concept popup's Add Discussion Thread... asks it) shows its icon on the concept at once, and a
 * click on that icon opens the thread. The place is a RemoteServer with the services jar, started
 * here on loopback as RemoteServicesTest does; the program's storage, map and thread modules
 * answer, in the order of its module list (the thread module's viewer registration needs the
 * viewer factory loaded with it, so RemoteServicesTest's Core does not serve).
 */
public class ThreadIconTest
{
	static File _dir;
	static Process _server;
	static Core _core;
	/**
	 * Sends every event of the tests and receives their replies.
	 */
	static IdleModule _me = new IdleModule("ThreadIconTest");
	static ObjectId _serverId;
	static ObjectId _rootId;

	static
	{
		// MouseEvent's class is set up before any window shows (see CMapEditJobsTest)
		MouseEvent.getMouseModifiersText(0);
	}

	@BeforeClass
	public static void startServerAndProgram() throws Exception
	{
		// The temp file is deleted at once so that its unique name can serve as the root of this
		// run's server, work and map folders. Those folders all sit under _dir, which @AfterClass
		// deletes.
		_dir = File.createTempFile("threadicontest", "");
		_dir.delete();
		File serverDir = new File(_dir, "server");
		int port = PlaceStoreTest.freePort();
		_server = PlaceStoreTest.startServer(serverDir, new File(serverDir, "store"), port, "",
			"stubs.dtservice.DTService");

		// The working directory and root folder are set before the modules are loaded below.
		System.setProperty("cmap.working.directory", new File(_dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(_dir, "My Cmaps").getPath());
		settings.putTransient(UserInfo.NAME_KEY, "Ann");
		_core = new Core();
		_core.setAppSettings(settings);
		_core.setExitOnTerminate(false);
		_core.registerWndType(CMapWnd.class);
		_core.registerWndType(DTWnd.class);
		Vector mods = Core.readClassList(Core.MODULE_LIST);
		// retainAll keeps the module list's own order, not the order of this array. Names absent
		// from the list are not loaded.
		mods.retainAll(Arrays.asList(new String[] { "nlk.profile.ProfileMod", "nlk.resourceManager.ResourceManagerMod",
			"nlk.cmap.CMapRenderMod", "nlk.cmap.CMapViewerMod", "nlk.cmap.CMapEditMod",
			"nlk.resourceViewerFactory.ResourceViewerFactoryMod", "nlk.dtclient.DTClientMod" }));
		_core.loadModules(mods);

		// The server must be reachable and known to the ServerManager before the place info is
		// asked for.
		ServerInfo si = PlaceStoreTest.waitForServer(port);
		ServerManager.getInstance().addServer(si);
		_serverId = new ObjectId(si.getServerId());
		// The place's root folder, read as guest, is where the test creates its map.
		_rootId = ((GetPlaceInfoRepEvt)ask(new GetPlaceInfoEvt(_me, si, "guest", "guest", null),
			new GetPlaceInfoRepEvt()))._placeInfo.getRootFolderInfo().getResourceId();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		// Windows are disposed on the event thread before the server they talk to is stopped.
		onEdt(new Runnable()
		{
			public void run()
			{
				for (java.awt.Window w : java.awt.Window.getWindows())
					w.dispose();
			}
		});
		_server.destroy();
		ProjectManager.deleteFolderRecursively(_dir.getPath());
	}

	/**
	 * Posts evt from _me and waits for a reply of the template's kind, which callers cast to the
	 * template's class.
	 */
	static ModuleEvt ask(ModuleEvt evt, ModuleEvt replyTemplate) throws Exception
	{
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, replyTemplate, 60, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Dispatches the event straight to the component on the event thread, bypassing the system
	 * queue. invokeAndWait means its handlers have run when this returns.
	 */
	static void mouse(final java.awt.Component c, final int id, final Point p, final int clicks, final int mods) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
			}
		});
	}

	/**
	 * Sends the same sequence a real left click gives, all at one point: move, press with the
	 * button-down mask, release, click.
	 */
	static void click(java.awt.Component cmc, Point p, int clicks) throws Exception
	{
		mouse(cmc, MouseEvent.MOUSE_MOVED, p, 0, 0);
		mouse(cmc, MouseEvent.MOUSE_PRESSED, p, clicks, InputEvent.BUTTON1_DOWN_MASK);
		mouse(cmc, MouseEvent.MOUSE_RELEASED, p, clicks, 0);
		mouse(cmc, MouseEvent.MOUSE_CLICKED, p, clicks, 0);
	}

	/**
	 * Depth first, it returns the first CMapRLPopupMenuItem found, or null.
	 */
	static CMapRLPopupMenuItem itemIn(java.awt.Container c)
	{
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			java.awt.Component k = c.getComponent(i);
			CMapRLPopupMenuItem item = (k instanceof CMapRLPopupMenuItem) ? (CMapRLPopupMenuItem)k
				: (k instanceof java.awt.Container) ? itemIn((java.awt.Container)k) : null;
			if (item != null)
				return item;
		}
		return null;
	}

	@Test
	public void aNewThreadsIconShowsOnItsConceptAndItsClickOpensTheThread() throws Exception
	{
		CMapCreationHelper.createAndShowNewCMap(_me, _core, _serverId, _rootId);
		// No other test here opens a CMapWnd, so the first one found is the new map.
		CMapWnd wnd = (CMapWnd)_core.getAllWndInstances("CMapWnd").nextElement();
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		// a concept made on the background, then clicked: selected, as the popup leaves it
		Point at = new Point(200, 150);
		click(cmc, at, 1);
		// The double click on the background makes the concept that getEntityAt then returns at
		// the same point. The last single click selects it.
		click(cmc, at, 2);
		GraphicalConcept gc = (GraphicalConcept)cmc.getEntityAt(at);
		click(cmc, at, 1);
		assertTrue(cmc.isGraphicalEntitySelected(gc));

		// The same request the concept popup's item sends: a thread named "Rivers" for the
		// window's selected concept. Success is a reply with a null _exception.
		AddNewDTReqEvt add = new AddNewDTReqEvt(_me, wnd, cmc, null);
		add._dtName = "Rivers";
		add._dtProperties = new DTProperties("Rivers-id", false, 0, 0, 0);
		add._bypassPermissions = true;
		assertNull(((AddNewDTRepEvt)ask(add, new AddNewDTRepEvt()))._exception);

		// the icon is on the concept, hit and painted where it is
		Enumeration e = gc.getNodeRef().getAllResourceGroupRefs();
		assertTrue("the concept has the thread's group", e.hasMoreElements());
		// The group's graphical form is looked up by this map's id, since a group has one per map.
		final GraphicalResourceGroup grg = (GraphicalResourceGroup)((ResourceGroup)e.nextElement())
			.getGraphicalRepRef(cmc.getGraphicalConceptMapRef().getId());
		final Rectangle r = grg.getBounds(cmc.getDrawingContext());
		// The centre of the icon's bounds must hit the group itself and not the concept beneath
		// it.
		final Point icon = new Point((int)r.getCenterX(), (int)r.getCenterY());
		assertSame(grg, cmc.getEntityAt(icon));
		// The whole component is painted on the event thread into an off-screen RGB image.
		final BufferedImage img = new BufferedImage(cmc.getWidth(), cmc.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable()
		{
			public void run()
			{
				cmc.paint(img.getGraphics());
			}
		});
		// A point 3 units inside the icon's left edge, on its centre row, is converted to
		// component coordinates because the image's pixels are in those. Anything but white there
		// shows the icon was drawn.
		Point left = cmc.MapToComponent(new Point(r.x + 3, icon.y));
		assertTrue("the icon is painted", img.getRGB(left.x, left.y) != Color.white.getRGB());

		// a click on it, the concept still selected, lists the thread; choosing it opens the thread
		click(cmc, cmc.MapToComponent(icon), 1);
		assertNotNull("the icon's click lists its links", cmc.getResourceGroupLinksPopup());
		CMapRLPopupMenuItem item = itemIn(cmc.getResourceGroupLinksPopup());
		assertNotNull("the thread is listed", item);
		// (5, 5) lies inside the menu item, in its own coordinates.
		click(item, new Point(5, 5), 1);
		// Polls up to 100 times at 200 ms, about 20 s, for a thread window whose title contains
		// "Rivers". String.valueOf turns a null title into "null" so contains() cannot fail on it.
		boolean opened = false;
		for (int i = 0; i < 100 && !opened; i++)
		{
			Thread.sleep(200);
			for (Enumeration w = _core.getAllWndInstances("DTWnd"); w.hasMoreElements();)
				opened |= String.valueOf(((DTWnd)w.nextElement()).getTitle()).contains("Rivers");
		}
		assertTrue("the thread opens", opened);
	}

	/**
	 * Counts the Core's windows of the given type.
	 */
	static int count(String wndType) throws Exception
	{
		int n = 0;
		for (Enumeration e = _core.getAllWndInstances(wndType); e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	@Test
	public void aThreadWhoseInfoComesBackEmptyIsNotOpenedAndLeavesNoWindow() throws Exception
	{
		// the lookup of the thread (as a soup's claim asks to open it) answers neither info nor error
		Object storage = new Object()
		{
			// Registered by method name as an interceptor, it replies with an event that carries
			// neither resource info nor exception.
			public void answer(GetResourceInfoEvt evt) throws Exception
			{
				evt.reply(new GetResourceInfoRepEvt(_me));
			}
		};
		// The interceptor is registered for every GetResourceInfoEvt the Core posts, so it answers
		// the thread lookup below.
		_core.registerInterceptorForModuleEvt(_me, new GetResourceInfoEvt(), storage, "answer", 17);
		int windows = count("DTWnd");
		try
		{
			OpenDTBypassPermissionsEvt open = new OpenDTBypassPermissionsEvt(_me);
			open._serverId = _serverId;
			open._projectId = _rootId;
			// A new id that names no resource on the server.
			open._resourceId = new ObjectId();
			_core.postModuleEvt(open);
		}
		finally
		{
			// Unregistered in finally so later tests get the store's real answers.
			_core.unregisterForModuleEvt(new GetResourceInfoEvt(), storage, "answer");
		}
		// The window count must not change: the empty answer opens no thread window.
		assertEquals(windows, count("DTWnd"));
	}

	/**
	 * A thread of the messages A and B (and those added) as its service answers them: reading a
	 * message waits until the gate opens (a slow network), or fails when there is no gate.
	 */
	static class SlowThread implements DiscussionThread
	{
		final MessageHeader _a = new MessageHeader("A", null, null, "A", new java.util.Date(), 1, false);
		final MessageHeader _b = new MessageHeader("B", null, null, "B", new java.util.Date(), 1, false);
		final Vector _headers = new Vector(Arrays.asList(new MessageHeader[] { _a, _b }));
		/**
		 * Counts down on the first getMessage, so a test can wait until a read has started.
		 */
		final CountDownLatch _reading = new CountDownLatch(1);
		/**
		 * When null, getMessage throws DTXcp(2); otherwise it blocks until the latch reaches zero.
		 * A latch made with 0 lets reads through at once.
		 */
		final CountDownLatch _gate;

		SlowThread(CountDownLatch gate)
		{
			_gate = gate;
		}

		public MessageHeader[] getHeaders(Filter filter)
		{
			return (MessageHeader[])_headers.toArray(new MessageHeader[0]);
		}

		public DTMessage getMessage(String msgId, Boolean markRead) throws DTXcp
		{
			_reading.countDown();
			if (_gate == null)
				throw new DTXcp(2);
			try
			{
				_gate.await();
			}
			catch (InterruptedException e)
			{
			}
			// Any id other than "A" is given header _b.
			return new DTMessage(msgId.equals("A") ? _a : _b, "text of " + msgId, new Vector());
		}

		public DTProperties getProperties()
		{
			return null;
		}

		public String postMessage(DTMessage message)
		{
			return null;
		}

		public void addUser(DTUserAuthenticator user, int emailNotification)
		{
		}

		public void remove()
		{
		}
	}

	/** A thread window showing the thread, as DTClientMod opens it. */
	static DTWnd open(final DiscussionThread dt) throws Exception
	{
		// Built as DTClientMod builds it: created, given the module, initialised, then shown.
		// showDT must run on the event thread.
		final DTWnd wnd = (DTWnd)_core.createWnd("DTWnd", false);
		wnd.setModule((DTClientMod)_core.getModule("nlk.dtclient.DTClientMod"));
		wnd.init(false);
		onEdt(new Runnable()
		{
			public void run()
			{
				try
				{
					wnd.showDT(dt, new ResourceInfo("Slow", "", "Ann", "Ann", new MIMEType("x-cdt/x-discussion-thread")), null, null);
				}
				catch (DTXcp x)
				{
					// invokeAndWait rethrows this to the caller as an InvocationTargetException.
					throw new RuntimeException(x);
				}
			}
		});
		return wnd;
	}

	/** Whether the user's selection of the message is taken within 3 s. */
	static boolean selects(final DTPanel panel, final MessageHeader h) throws Exception
	{
		// selectionChanged runs on its own thread so that a blocked selection cannot hang the
		// test. The result is true only if it returned within 3 s.
		Thread user = new Thread()
		{
			public void run()
			{
				panel.selectionChanged(h);
			}
		};
		user.start();
		user.join(3000);
		return !user.isAlive();
	}

	static java.awt.Dialog showingDialog()
	{
		// Returns the first showing Dialog among all windows, or null.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof java.awt.Dialog && w.isShowing())
				return (java.awt.Dialog)w;
		return null;
	}

	@Test
	public void anotherMessageIsSelectedWhileTheErrorOfAFailedReadingShows() throws Exception
	{
		SlowThread dt = new SlowThread(null);
		DTWnd wnd = open(dt);
		DTPanel panel = wnd.getDTPanel();
		assertTrue(selects(panel, dt._a));
		// Waits up to 10 s for the panel's read of A to reach getMessage, which then throws.
		assertTrue("the message is read", dt._reading.await(10, TimeUnit.SECONDS));
		// Polls up to 50 times at 200 ms, about 10 s, for the error dialog.
		for (int i = 0; i < 50 && showingDialog() == null; i++)
			Thread.sleep(200);
		final java.awt.Dialog error = showingDialog();
		assertNotNull("the failure is shown", error);
		try
		{
			assertTrue("the selection is taken while the error shows", selects(panel, dt._b));
		}
		finally
		{
			// The dialog is closed and the window destroyed even when an assertion fails, so later
			// tests start without them.
			onEdt(new Runnable()
			{
				public void run()
				{
					error.dispose();
				}
			});
			_core.destroyWnd(wnd);
		}
	}

	@Test
	public void anotherMessageIsSelectedWhileASlowReadingGoesOn() throws Exception
	{
		// A latch of 1 keeps the read of A blocked until finally opens it, which also lets the
		// read end before the window is destroyed.
		CountDownLatch gate = new CountDownLatch(1);
		SlowThread dt = new SlowThread(gate);
		DTWnd wnd = open(dt);
		DTPanel panel = wnd.getDTPanel();
		try
		{
			assertTrue(selects(panel, dt._a));
			assertTrue("the message is read", dt._reading.await(10, TimeUnit.SECONDS));
			assertTrue("the selection is taken while the reading goes on", selects(panel, dt._b));
		}
		finally
		{
			gate.countDown();
			_core.destroyWnd(wnd);
		}
	}

	@Test
	public void theMessagesAnUpdateFindsGoIntoTheTreeOnTheEventThread() throws Exception
	{
		SlowThread dt = new SlowThread(null);
		DTWnd wnd = open(dt);
		DTPanel panel = wnd.getDTPanel();
		final Vector inserted = new Vector();
		// The panel's first component is a scroll pane whose view is the tree table. The listener
		// records, for each insertion, whether it ran on the event thread.
		JTreeTable table = (JTreeTable)((JScrollPane)panel.getComponent(0)).getViewport().getView();
		table.getTree().getModel().addTreeModelListener(new TreeModelListener()
		{
			public void treeNodesInserted(TreeModelEvent e)
			{
				inserted.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
			}

			public void treeNodesChanged(TreeModelEvent e)
			{
			}

			public void treeNodesRemoved(TreeModelEvent e)
			{
			}

			public void treeStructureChanged(TreeModelEvent e)
			{
			}
		});
		try
		{
			// a message posted meanwhile, found by the update timer's thread
			dt._headers.add(new MessageHeader("C", null, null, "C", new java.util.Date(), 1, false));
			// Called from the test thread, not the event thread. The assertion below shows the
			// insertion is moved onto the event thread.
			panel.getNewMessages(null, false);
			for (int i = 0; i < 50 && inserted.isEmpty(); i++)
				Thread.sleep(100);
			// Exactly one insertion, and it ran on the event thread.
			assertEquals(Arrays.asList(new Boolean[] { Boolean.TRUE }), inserted);
		}
		finally
		{
			_core.destroyWnd(wnd);
		}
	}

	/** The message downloaders of the thread panels now running. */
	static java.util.Set downloaders()
	{
		// Matches live threads by the class name of DTPanel's nested MessageDownloader.
		java.util.Set set = new java.util.HashSet();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals(DTPanel.class.getName() + "$MessageDownloader"))
				set.add(t);
		return set;
	}

	@Test
	public void theMessageDownloaderOfAThreadWindowEndsWhenTheWindowCloses() throws Exception
	{
		java.util.Set before = downloaders();
		DTWnd wnd = open(new SlowThread(null));
		java.util.Set started = downloaders();
		// The set difference keeps only the downloaders started by this window; exactly one is
		// expected.
		started.removeAll(before);
		assertEquals(1, started.size());
		Thread downloader = (Thread)started.iterator().next();
		_core.destroyWnd(wnd);
		// The downloader gets up to 5 s to end after its window is destroyed.
		downloader.join(5000);
		assertTrue("the downloader ends", !downloader.isAlive());
	}

	@Test
	public void aDownloadedMessageIsMarkedReadOnTheEventThread() throws Exception
	{
		final Vector marked = new Vector();
		// The override records whether marking ran on the event thread before it marks the header.
		MessageHeader c = new MessageHeader("C", null, null, "C", new java.util.Date(), 1, false)
		{
			public void setReadStatus(boolean read)
			{
				marked.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
				super.setReadStatus(read);
			}
		};
		// A latch of 0 lets the read of C return at once, so the marking follows without waiting.
		SlowThread dt = new SlowThread(new CountDownLatch(0));
		dt._headers.add(c);
		DTWnd wnd = open(dt);
		try
		{
			assertTrue(selects(wnd.getDTPanel(), c));
			for (int i = 0; i < 50 && marked.isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(Arrays.asList(new Boolean[] { Boolean.TRUE }), marked);
		}
		finally
		{
			_core.destroyWnd(wnd);
		}
	}
}
