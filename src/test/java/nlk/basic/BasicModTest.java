/*
 * Drives BasicMod's watch on the windows by hand: a Core that does not exit on terminate gets a
 * search window and a map window, and the window events are handed straight to hndlWndEvts rather
 * than coming from shown windows. Closing the search window must leave the core running while the
 * map window is open, and closing the map window must terminate it even though the search window
 * was opened again.
 */
package nlk.basic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreWnd;
import core.event.WndClosingEvt;
import core.event.WndEvt;
import core.event.WndOpenedEvt;

import java.io.File;
import java.util.Vector;

import nlk.cmap.CMapWnd;
import nlk.indexer.SearchWnd;
import nlk.util.CMapSettings;

import org.junit.Test;

/**
 * BasicMod's watch on the open windows: the program ends when the last window that is not a
 * search window closes.
 */
public class BasicModTest
{
	@Test
	public void closingTheLastMapWindowEndsTheProgramWhileASearchWindowIsOpen() throws Exception
	{
		// createTempFile makes a unique name; that file is deleted and a directory of the same
		// name made in its place, used as the program's working directory.
		File dir = File.createTempFile("basicmodtest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", dir.getPath());
		Core core = new Core();
		core.setExitOnTerminate(false);
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.indexer.SearchMod");
		core.loadModules(modules);
		core.registerWndType(SearchWnd.class);
		core.registerWndType(CMapWnd.class);
		BasicMod basic = new BasicMod();
		basic.initialize(core);
		CoreWnd search = core.createWnd("SearchWnd", false);
		CoreWnd map = core.createWnd("CMapWnd", false);
		map.setTitle("Plants");
		// evt sets each event's window, so BasicMod sees exactly this order of openings and
		// closings.
		basic.hndlWndEvts(evt(new WndOpenedEvt(), search));
		basic.hndlWndEvts(evt(new WndOpenedEvt(), map));
		basic.hndlWndEvts(evt(new WndClosingEvt(), search));
		assertFalse("a map window is still open", core.isTerminated());
		// The search window is opened again so that only a search window is left once the map
		// closes.
		basic.hndlWndEvts(evt(new WndOpenedEvt(), search));
		basic.hndlWndEvts(evt(new WndClosingEvt(), map));
		assertTrue("only the search window is left", core.isTerminated());
	}

	/**
	 * Sets the window field of the event and returns the same event, so an event can be built
	 * inside the call.
	 */
	static WndEvt evt(WndEvt e, CoreWnd w)
	{
		e._coreWnd = w;
		return e;
	}
}
