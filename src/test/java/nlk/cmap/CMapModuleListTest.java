package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.util.CMapCreationHelper;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The program started from its module list has the map window and the editing modules, and a
 * menu choice in a map window reaches CMapEditMod's named handler: File > New Cmap opens a
 * second map window.
 */
public class CMapModuleListTest
{
	Core _core;

	@After
	public void tearDown() throws Exception
	{
		if (_core == null)
			return;
		final Vector wnds = new Vector();
		for (Enumeration e = _core.getAllWndInstances(null); e.hasMoreElements();)
			wnds.add(e.nextElement());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < wnds.size(); i++)
					((CoreWnd)wnds.elementAt(i)).dispose();
			}
		});
	}

	int mapWindows() throws Exception
	{
		int n = 0;
		for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	@Test
	public void fileNewCmapInAMapWindowOpensAnotherMapWindow() throws Exception
	{
		// Runs once the editing modules are in the build; from then on they must be in the list.
		Assume.assumeTrue(CMapEditJobsTest.loadable("nlk.cmap.CMapViewerMod") && CMapEditJobsTest.loadable("nlk.cmap.CMapEditMod"));
		Vector mods = Core.readClassList(Core.MODULE_LIST);
		assertTrue(mods.contains("nlk.cmap.CMapRenderMod"));
		assertTrue(mods.contains("nlk.cmap.CMapViewerMod"));
		assertTrue(mods.contains("nlk.cmap.CMapEditMod"));
		assertTrue(Core.readClassList(Core.WND_TYPE_LIST).contains("nlk.cmap.CMapWnd"));

		_core = new Core();
		_core.setExitOnTerminate(false);
		_core.loadModules(Core.MODULE_LIST, Core.WND_TYPE_LIST);
		assertTrue(_core.isWndType("CMapWnd"));

		CMapCreationHelper.createAndShowNewCMap(null, _core, null, null);
		assertEquals(1, mapWindows());
		CMapWnd wnd = (CMapWnd)_core.getAllWndInstances("CMapWnd").nextElement();

		_core.postWndMenuItemEvt(wnd, "File/NewMap", new MenuItemChosenEvt());
		assertEquals(2, mapWindows());
	}
}
