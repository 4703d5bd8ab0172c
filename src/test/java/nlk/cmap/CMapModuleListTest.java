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
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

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
		// The core is null when the test was skipped before it was made.
		if (_core == null)
			return;
		// The windows are gathered first and then disposed together on the event thread.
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
		assertTrue("the module list lacks nlk.cmap.CMapRenderMod, which carries out the editing requests",
			mods.contains("nlk.cmap.CMapRenderMod"));
		assertTrue("the module list lacks nlk.cmap.CMapViewerMod", mods.contains("nlk.cmap.CMapViewerMod"));
		assertTrue("the module list lacks nlk.cmap.CMapEditMod", mods.contains("nlk.cmap.CMapEditMod"));
		assertTrue("the window type list lacks nlk.cmap.CMapWnd",
			Core.readClassList(Core.WND_TYPE_LIST).contains("nlk.cmap.CMapWnd"));

		// A known user, for this run only, so the start does not stop to welcome a new one.
		CMapSettings cms = CMapSettings.getCMapSettings();
		if (UserInfo.getUserInfo(cms) == null || UserInfo.getUserInfo(cms).getAccount().length() == 0
			|| UserInfo.getUserInfo(cms).getPassword().length() == 0)
		{
			cms.putTransient(UserInfo.NAME_KEY, "Test User");
			cms.putTransient(UserInfo.ORGANIZATION_KEY, "Test");
			cms.putTransient(UserInfo.EMAIL_KEY, "test@localhost.localdomain");
			cms.putTransient(UserInfo.ACCOUNT_KEY, "test");
			cms.putTransient(UserInfo.PASSWORD_KEY, "test");
		}

		_core = new Core();
		_core.setExitOnTerminate(false);
		// Both lists are read here, so CMapWnd is registered from the window type list and not by
		// hand.
		_core.loadModules(Core.MODULE_LIST, Core.WND_TYPE_LIST);
		assertTrue(_core.isWndType("CMapWnd"));

		// the start may open a map already; otherwise one is made as File > New Cmap would
		if (mapWindows() == 0)
			CMapCreationHelper.createAndShowNewCMap(null, _core, null, null);
		int n = mapWindows();
		assertTrue(n > 0);
		CMapWnd wnd = (CMapWnd)_core.getAllWndInstances("CMapWnd").nextElement();

		_core.postWndMenuItemEvt(wnd, "File/NewMap", new MenuItemChosenEvt());
		// Choosing the item adds exactly one map window.
		assertEquals(n + 1, mapWindows());
	}
}
