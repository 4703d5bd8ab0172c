/*
 * Starts a Core with the profile, resource manager, indexer and search modules loaded by class
 * name, with My Cmaps and the working directory inside a temporary folder. It asks for the local
 * root folder and saves a small "Geology" map there through request and reply events. It waits
 * until the local index finds "lava". It then opens the search window through SearchMod's menu
 * handler on the Swing thread, searches for "lava", and expects one row naming the map.
 */
package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.junit.Assume;
import org.junit.Test;

/**
 * Tools &gt; Search as the program joins it: SearchMod's menu handler opens the search
 * window (SearchWnd, a window type of the Core), and a query typed there finds the map
 * saved in My Cmaps, shown in the window's results table.
 */
public class SearchWndTest
{
	@Test
	public void searchMenuOpensTheWindowAndAQueryFindsTheMap() throws Exception
	{
		// The test opens a real Swing window, so it is skipped where no display exists.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File dir = File.createTempFile("searchwndtest", "");
		dir.delete();
		dir.mkdirs();
		// Points the working directory into the temporary folder before the settings and modules
		// are created.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		final Core core = new Core();
		core.setAppSettings(settings);
		// The window type must be registered before the menu handler opens a SearchWnd.
		core.registerWndType(SearchWnd.class);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.indexer.IndexerMod");
		modules.addElement("nlk.indexer.SearchMod");
		core.loadModules(modules);
		// An idle module that serves as the sender and reply target for the events below.
		Module me = new IdleModule("SearchWndTest");

		ObjectId serverId = ServerList.getServerList().getLocalServerId();
		// Posts the request and waits for the reply; the reply's resource info gives the id of the
		// local root folder used as the save target.
		EventSynchronizer es = new EventSynchronizer(core, me, new GetLocalInfoEvt(me), new GetLocalInfoRepEvt(), 30, 1);
		es.go(0L, 17);
		ObjectId rootId = ((GetLocalInfoRepEvt)es.getReplyEvent())._resourceInfo.getResourceId();

		ConceptMap cm = new ConceptMap();
		Concept c1 = new Concept(cm, "Volcanoes");
		Concept c2 = new Concept(cm, "Lava");
		LinkingPhrase lp = new LinkingPhrase(cm, "produce");
		cm.addConceptRef(c1);
		cm.addConceptRef(c2);
		cm.addLinkingPhraseRef(lp);
		cm.addConnectionRef(new Connection(c1, lp, cm));
		cm.addConnectionRef(new Connection(lp, c2, cm));
		// This name is what the search hit must show at the end.
		ResourceInfo ri = new ResourceInfo("Geology", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		cm.setResourceInfoRef(ri);
		SaveResourceEvt save = new SaveResourceEvt(me);
		save._serverId = serverId;
		save._folderId = rootId;
		save._resourceInfo = ri;
		save._resource = cm;
		save._account = "guest";
		save._password = "guest";
		es = new EventSynchronizer(core, me, save, new SaveResourceRepEvt(), 30, 1);
		es.go(0L, 17);
		// A null exception in the reply means the save succeeded.
		assertNull(((SaveResourceRepEvt)es.getReplyEvent())._exception);
		// Polls the local index for up to 100 × 200 ms = 20 s, so that the window's search does
		// not run before the new map has been indexed.
		for (int i = 0; i < 100 && CMQuery.submitLocal("lava").isEmpty(); i++)
			Thread.sleep(200);

		final SearchMod sm = (SearchMod)core.getModule("nlk.indexer.SearchMod");
		// Calls the menu handler on the event dispatch thread, as a real menu click would.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { sm.handleResQueryRequested(new MenuItemChosenEvt()); }
		});
		SearchWnd sw = null;
		// If several search windows exist, the last one enumerated is used.
		for (java.util.Enumeration e = core.getAllWndInstances("SearchWnd"); e.hasMoreElements(); )
			sw = (SearchWnd)e.nextElement();
		assertTrue("the search window opened", sw != null && sw.isShowing());
		final SearchWnd w = sw;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { w._sp.setQueryField("lava"); }
		});
		assertTrue(w._sp.startSearch(true));
		// Results arrive asynchronously, so the test waits up to 20 s for the first row.
		for (int i = 0; i < 100 && w._sp._hitsTable.getRowCount() == 0; i++)
			Thread.sleep(200);
		assertEquals(1, w._sp._hitsTable.getRowCount());
		SearchResult hit = ((ResultTableModel)w._sp._hitsTable.getModel()).getResult(0);
		assertEquals("Geology", hit.getName());
		// Closes the window on the event dispatch thread so that it does not stay open after the
		// test.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { w.closeClicked(); }
		});
	}
}
