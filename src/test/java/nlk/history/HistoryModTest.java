/*
 * Checks that HistoryMod builds a back and forward history from ResourceWndShownEvt events, and
 * that a NavigationBar moves through it. Each test gets a new Core with only HistoryMod started,
 * but the history is the static HistoryMod._context, so setUp clears it and the assertions read it
 * directly. show opens a small ResourceWnd, gives it a new ResourceInfo and posts the shown event;
 * the windows are kept in _wnds and disposed on the event thread after each test. The last test
 * uses a StoreCore with a store and viewer modules to open, close and reopen a saved map.
 */
package nlk.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.resourceManager.StoreCore;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The resources shown one after the other make the history HistoryMod keeps; the navigation bar
 * of a window goes back and forward in it.
 */
public class HistoryModTest
{
	Core _core;
	HistoryMod _history;
	/**
	 * Windows made by show, plus the reopened map window, all disposed in tearDown.
	 */
	Vector _wnds = new Vector();

	@Before
	public void setUp()
	{
		_core = new Core();
		Vector v = new Vector();
		_history = new HistoryMod();
		v.add(_history);
		_core.startModules(v);
		// _context is static and outlives each Core, so it is emptied to start every test from an
		// empty history.
		HistoryMod._context.clearContext();
	}

	@After
	public void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < _wnds.size(); i++)
					((ResourceWnd)_wnds.elementAt(i)).dispose();
			}
		});
	}

	ResourceInfo show(String name) throws Exception
	{
		// One window for each resource shown, sized and made visible on the event thread.
		final ResourceWnd wnd = new ResourceWnd(_core);
		_wnds.add(wnd);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wnd.setSize(200, 100);
				wnd.setVisible(true);
			}
		});
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		// Each resource gets a new ObjectId as its cached server id.
		ri.cacheServerId(new ObjectId());
		wnd.setResourceInfo(ri);
		// The event has no source; window and info go in its fields, and the tests read the
		// history as soon as show returns.
		ResourceWndShownEvt evt = new ResourceWndShownEvt(null);
		evt.resWnd = wnd;
		evt.resInfo = ri;
		_core.postModuleEvt(evt);
		return ri;
	}

	/**
	 * Buttons are taken by position: the tests use index 0 as back and 1 as forward; the cast
	 * fails if that child is not a JButton.
	 */
	JButton button(NavigationBar bar, int i)
	{
		Component c = bar.getComponent(i);
		return (JButton)c;
	}

	@Test
	public void backAndForwardFollowTheResourcesShown() throws Exception
	{
		ResourceInfo a = show("plants");
		ResourceInfo b = show("water");
		ResourceWnd wndB = (ResourceWnd)_wnds.elementAt(1);
		assertEquals(b.getResourceId(), ((ContextObject)HistoryMod._context.current()).getId());

		NavigationBar bar = new NavigationBar(_history, wndB);
		JButton back = button(bar, 0);
		JButton forward = button(bar, 1);
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());

		// back: the first resource again (its window still shows it)
		back.doClick();
		assertEquals(a.getResourceId(), ((ContextObject)HistoryMod._context.current()).getId());
		// At the first entry back is disabled and forward is enabled.
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());

		forward.doClick();
		assertEquals(b.getResourceId(), ((ContextObject)HistoryMod._context.current()).getId());

		// a third resource shown after going back drops the one that was ahead
		back.doClick();
		// Showing "rain" while "plants" is current drops "water", which was ahead, leaving plants
		// and rain, with rain current.
		ResourceInfo c = show("rain");
		assertEquals(2, HistoryMod._context.size());
		// The very ResourceInfo object passed in the event is kept.
		assertSame(c, ((ContextObject)HistoryMod._context.current()).getResourceInfo());
		bar.dispose();
	}

	/** Closing the window of an unsaved resource shown earlier keeps current and last in place. */
	@Test
	public void closingAnEarlierUnsavedResourceKeepsTheCurrentOne() throws Exception
	{
		show("plants");
		ResourceInfo b = show("water");
		ResourceInfo c = show("rain");
		// Closes the window of "plants" (index 0) by calling windowClosed directly, not by
		// posting; the history goes from three entries to two, with rain current and water last.
		core.event.WndClosedEvt closed = new core.event.WndClosedEvt();
		closed._coreWnd = (ResourceWnd)_wnds.elementAt(0);
		_history.windowClosed(closed);
		assertEquals(2, HistoryMod._context.size());
		assertEquals(c.getResourceId(), ((ContextObject)HistoryMod._context.current()).getId());
		assertEquals(b.getResourceId(), ((ContextObject)HistoryMod._context.last()).getId());
	}

	/** A map opened from My Cmaps stays in the history when its window closes, and opens again. */
	@Test
	public void aStoredMapClosedStaysInTheHistoryAndOpensAgain() throws Exception
	{
		// A StoreCore with its own Core and the named modules; save's reply carries the stored
		// map's resource id.
		StoreCore store = new StoreCore("historymodtest", new String[] {
			"nlk.resourceViewerFactory.ResourceViewerFactoryMod", "nlk.cmap.CMapRenderMod",
			"nlk.cmap.CMapViewerMod", "nlk.history.HistoryMod" });
		Core core = store._core;
		ConceptMap cm = new ConceptMap();
		new GraphicalConceptMap(cm);
		cm.addConceptRef(new Concept(cm, "sky"));
		ObjectId rid = store.save("Sky", cm)._resourceInfo.getResourceId();

		// openResource must report success; the first CMapWnd is then destroyed through the Core.
		assertTrue(FolderFetcher.openResource("Sky", store._serverId, store._rootId, rid, null, false, core, store._me));
		CMapWnd wnd = (CMapWnd)core.getAllWndInstances("CMapWnd").nextElement();
		core.destroyWnd(wnd);
		// After the window closes, the stored map is still the single, current entry, matched by
		// its id.
		assertEquals(1, HistoryMod._context.size());
		ContextObject sky = (ContextObject)HistoryMod._context.current();
		assertEquals(rid, sky.getId());

		// The HistoryMod loaded by the store's Core, not the _history from setUp.
		HistoryMod history = (HistoryMod)core.getModule("nlk.history.HistoryMod");
		// WindowOpener reopens the entry, which must bring up a CMapWnd titled "Sky".
		new WindowOpener(history).open(sky);
		Enumeration e = core.getAllWndInstances("CMapWnd");
		assertTrue("the map opens again", e.hasMoreElements());
		CMapWnd again = (CMapWnd)e.nextElement();
		assertEquals("Sky", again.getTitle());
		// Kept in _wnds so tearDown disposes it.
		_wnds.add(again);
	}
}
