/*
 * Loads only StyleSheetMod into a Core, and the module and its palette panel stay shared by all
 * tests. The first test posts a map-changed event on the Swing thread and expects the palette to
 * be showing. The other tests point _currentCMap at a fresh map, call the module's handlers (new
 * group, add style, remove styles, cut and paste) on the Swing thread, and then compare the map's
 * style sheet groups with the palette tree's nodes. Each test rebuilds the tree or adds a new map,
 * because the panel carries state from test to test.
 */
package nlk.styleSheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import org.junit.BeforeClass;
import org.junit.Test;

/** Named styles added in and removed from the style palette's tree go to and from the map. */
public class StyleSheetModTest
{
	private static StyleSheetMod _mod;
	private static Core _core;

	@BeforeClass
	public static void startModule() throws Exception
	{
		File dir = File.createTempFile("stylesheettest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		// Kept in a static field so that a later test can post events to this same Core.
		_core = core;
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.styleSheets.StyleSheetMod");
		core.loadModules(modules);
		_mod = (StyleSheetMod)core.getModule("nlk.styleSheets.StyleSheetMod");
		// the palette is made on a thread of its own at start
		for (int i = 0; i < 100 && _mod._ssPanel == null; i++)
			Thread.sleep(100);
		// The test fails if the panel is still missing after 100 × 100 ms = 10 s.
		assertNotNull(_mod._ssPanel);
	}

	/**
	 * Counts by advancing the enumeration in the loop header, which uses up the enumeration.
	 */
	private static int count(Enumeration e)
	{
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	@Test
	public void theFirstChangeOfAMapPostedOnTheSwingThreadShowsThePalette() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		nlk.base.ResourceInfo ri = new nlk.base.ResourceInfo(new nlk.base.ObjectId());
		ri.putTrans("MAP_MODIFIED", Integer.valueOf(1));
		cm.setResourceInfoRef(ri);
		final nlk.event.cmap.CMapDSChangedEvt evt = new nlk.event.cmap.CMapDSChangedEvt();
		// The event carries the map wrapped in a GraphicalConceptMap and a CMapComponent.
		evt._cmapComp = new CMapComponent(new GraphicalConceptMap(cm));
		// the handler shows the palette with SwingUtilities.invokeAndWait
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					_core.postModuleEvt(evt);
				}
				catch (Exception e) {
					// run cannot throw checked exceptions, so a failure is wrapped; invokeAndWait
					// then throws it to the test, and the test fails.
					throw new RuntimeException(e);
				}
			}
		});
		// isShowing is true only when the palette is visible on screen, so this needs a display.
		assertTrue(_mod._stylePalette.isShowing());
	}

	@Test
	public void groupsAndStylesOfTheTreeAreTheMapsOwn() throws Exception
	{
		final GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		// Sets the current map directly instead of by an event, so the handlers below act on gcm.
		_mod._currentCMap = new CMapComponent(gcm);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a new group goes to the map and the tree
				_mod.handleNewGroup();
				// a style at the top of the tree goes to the map's group of ungrouped styles
				StyleSheet ss = new StyleSheet();
				ss.setName("Important");
				_mod._ssPanel.addStyle(ss, _mod._ssPanel._top, 0, true);
			}
		});
		// One group comes from handleNewGroup and the other is the ungrouped-styles group that
		// adding the top-level style created.
		assertEquals(2, count(gcm.getStyleSheetGroups()));
		StyleSheetGroup ungrouped = gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS);
		assertNotNull(ungrouped);
		StyleSheet ss = (StyleSheet)ungrouped.getAllStyleSheets().nextElement();
		assertEquals("Important", ss.getName());
		assertSame(ungrouped, ss.getStyleGroup());

		// the tree built again from the map shows the group and the style
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { _mod._ssPanel.getStylesFromMap(); }
		});
		// The rebuilt top node has the new group and the style as its two children.
		assertEquals(2, _mod._ssPanel._top.getChildCount());

		// removing the style's leaf takes it off the map
		SSLeaf styleLeaf = null;
		// Every child of _top is cast to SSLeaf; only those with a non-null _ss hold a style, so
		// the loop keeps the style's leaf.
		for (int i = 0; i < _mod._ssPanel._top.getChildCount(); i++) {
			SSLeaf l = (SSLeaf)_mod._ssPanel._top.getChildAt(i);
			if (l._ss != null)
				styleLeaf = l;
		}
		assertNotNull(styleLeaf);
		Vector v = new Vector();
		v.add(styleLeaf);
		// removeStyles takes an Enumeration, so the leaf is wrapped in one before it is handed to
		// the Swing thread.
		final Enumeration e = v.elements();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { _mod.removeStyles(e); }
		});
		assertFalse(ungrouped.getAllStyleSheets().hasMoreElements());
		// The one node left is the group from handleNewGroup.
		assertEquals(1, _mod._ssPanel._top.getChildCount());
		assertTrue(_mod._ssPanel._top.getChildAt(0) instanceof SSLeaf);
	}

	@Test
	public void aStyleCutAndPastedIntoItsOwnGroupStays() throws Exception
	{
		final GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		_mod._currentCMap = new CMapComponent(gcm);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Rebuilds the shared tree from the new empty map so that nodes left from earlier
				// tests are not picked up.
				_mod._ssPanel.getStylesFromMap();
				StyleSheet ss = new StyleSheet();
				ss.setName("Kept");
				_mod._ssPanel.addStyle(ss, _mod._ssPanel._top, 0, true);
				SSLeaf leaf = null;
				for (int i = 0; i < _mod._ssPanel._top.getChildCount(); i++) {
					SSLeaf l = (SSLeaf)_mod._ssPanel._top.getChildAt(i);
					if (l._ss != null)
						leaf = l;
				}
				TreePath path = new TreePath(leaf.getPath());
				_mod._ssPanel._tree.setSelectionPath(path);
				// Cuts the selected style; the same path is then selected again so that the paste
				// goes into the style's own place.
				_mod.handleStyleTreeCutCopy(true);
				_mod._ssPanel._tree.setSelectionPath(path);
				_mod.handleStyleTreePaste();
			}
		});
		StyleSheetGroup ungrouped = gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS);
		assertNotNull(ungrouped);
		// The style must still be in the ungrouped group after the cut and the paste.
		assertTrue(ungrouped.getAllStyleSheets().hasMoreElements());
		assertEquals("Kept", ((StyleSheet)ungrouped.getAllStyleSheets().nextElement()).getName());
	}
}
