package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The editing jobs as the program joins them: a new map opens in a CMapWnd (CMapViewerMod), the
 * mouse and keys on its CMapComponent become CMap events (CMapListener) that CMapEditMod handles,
 * and CMapRenderMod carries out the requests it posts.
 */
public class CMapEditJobsTest
{
	Core _core;
	CMapWnd _wnd;
	CMapComponent _cmc;
	ConceptMap _cm;

	@Before
	public void setUp() throws Exception
	{
		// The modules are loaded by name, as the program loads its module list; while a module
		// is not in the build the jobs cannot be run.
		Vector mods = new Vector();
		mods.add("nlk.cmap.CMapRenderMod");
		mods.add("nlk.cmap.CMapViewerMod");
		mods.add("nlk.cmap.CMapEditMod");
		for (int i = 0; i < mods.size(); i++)
			Assume.assumeTrue("module not in the build: " + mods.elementAt(i), loadable((String)mods.elementAt(i)));
		_core = new Core();
		_core.setExitOnTerminate(false);
		_core.registerWndType(CMapWnd.class);
		_core.loadModules(mods);

		_cm = CMapCreationHelper.createAndShowNewCMap(null, _core, null, null);
		Enumeration e = _core.getAllWndInstances("CMapWnd");
		_wnd = (CMapWnd)e.nextElement();
		_cmc = _wnd.getCMapComponentInFocus();
		onEdt(new Runnable()
		{
			public void run()
			{
				_wnd.toFront();
			}
		});
	}

	static boolean loadable(String className)
	{
		try
		{
			Class.forName(className);
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	@After
	public void tearDown() throws Exception
	{
		if (_wnd != null)
			onEdt(new Runnable()
			{
				public void run()
				{
					_wnd.dispose();
				}
			});
	}

	static void onEdt(Runnable r) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	void mouse(final int id, final int x, final int y, final int clicks, final int mods) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				_cmc.dispatchEvent(new MouseEvent(_cmc, id, System.currentTimeMillis(), mods, x, y, clicks, false, MouseEvent.BUTTON1));
			}
		});
	}

	void click(int x, int y, int clicks) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, 0);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, clicks, 0);
	}

	void key(final java.awt.Component target, final int id, final int code, final char c) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				target.dispatchEvent(new KeyEvent(target, id, System.currentTimeMillis(), 0, code, c));
			}
		});
	}

	/** Types the text into whatever takes the keys of the map (the node text editor when open). */
	void type(String s) throws Exception
	{
		java.awt.Component target = textEditor();
		for (int i = 0; i < s.length(); i++)
			key(target, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, s.charAt(i));
	}

	java.awt.Component textEditor()
	{
		for (int i = 0; i < _cmc.getComponentCount(); i++)
			if (_cmc.getComponent(i) instanceof javax.swing.JTextArea)
				return _cmc.getComponent(i);
		return _cmc;
	}

	GraphicalConcept onlyConcept(String label)
	{
		Enumeration e = _cmc.getAllGraphicalEntitys();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof GraphicalConcept && label.equals(((GraphicalConcept)o).getNodeLabel()))
				return (GraphicalConcept)o;
		}
		return null;
	}

	/** Double-click on the background, double-click the new concept, type its text, Escape. */
	GraphicalConcept createConcept(int x, int y, String text) throws Exception
	{
		click(x, y, 1);
		click(x, y, 2);
		GraphicalConcept gc = onlyConcept("????");
		assertNotNull("a double click on the background makes a concept", gc);
		click(x, y, 1);
		click(x, y, 2);
		assertTrue(_cmc.isInTextEditMode());
		onEdt(new Runnable()
		{
			public void run()
			{
				((javax.swing.JTextArea)textEditor()).selectAll();
			}
		});
		type(text);
		key(textEditor(), KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertFalse(_cmc.isInTextEditMode());
		assertEquals(text, gc.getNodeLabel());
		return gc;
	}

	void menu(String path) throws Exception
	{
		_core.postWndMenuItemEvt(_wnd, path, new MenuItemChosenEvt());
	}

	void waitForFocus() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				_cmc.requestFocusInWindow();
			}
		});
		for (int i = 0; i < 50 && !_cmc.stillHaveFocus(); i++)
			Thread.sleep(100);
	}

	@Test
	public void aConceptIsCreatedOnTheBackgroundAndItsTextTyped() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "water");
		assertEquals(1, _cm.getNumConcepts());
		assertSame(gc, _cmc.getEntityAt(new Point(200, 150)));
	}

	@Test
	public void draggingFromAConceptsMiniBarLinksItToANewConceptThroughALinkingPhrase() throws Exception
	{
		GraphicalConcept a = createConcept(150, 120, "clouds");
		click(150, 120, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(a));
		Rectangle mb = _cmc.getMiniBarBounds(a);
		int x = (int)mb.getCenterX(), y = (int)mb.getCenterY();
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x + 40, y + 60, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 350, 320, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 350, 320, 1, 0);

		assertEquals(2, _cm.getNumConcepts());
		assertEquals(1, _cm.getNumLinkingPhrases());
		assertEquals(2, _cm.getNumConnections());
		assertTrue(a.getNodeRef().hasOutgoingConnections());
	}

	@Test
	public void deleteRemovesTheSelectedConceptAndUndoBringsItBack() throws Exception
	{
		GraphicalConcept gc = createConcept(220, 160, "rain");
		click(220, 160, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(gc));
		waitForFocus();
		menu("Edit/Delete");
		assertEquals(0, _cm.getNumConcepts());

		menu("Edit/Undo");
		assertEquals(1, _cm.getNumConcepts());
		GraphicalEntity back = _cmc.getEntityAt(new Point(220, 160));
		assertSame(gc, back);

		menu("Edit/Redo");
		assertEquals(0, _cm.getNumConcepts());
	}

	@Test
	public void undoFirstTakesBackTheTypedTextThenTheConceptAndRedoRepeatsThem() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "snow");
		waitForFocus();
		menu("Edit/Undo");
		assertEquals(1, _cm.getNumConcepts());
		assertEquals("????", gc.getNodeLabel());
		menu("Edit/Undo");
		assertEquals(0, _cm.getNumConcepts());

		menu("Edit/Redo");
		assertEquals(1, _cm.getNumConcepts());
		menu("Edit/Redo");
		assertEquals("snow", gc.getNodeLabel());
	}

	@Test
	public void draggingAConceptMovesItAndUndoPutsItBack() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "ice");
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 220, 170, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 260, 210, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 260, 210, 1, 0);
		assertEquals(260, gc.getX());
		assertEquals(210, gc.getY());

		waitForFocus();
		menu("Edit/Undo");
		assertEquals(200, gc.getX());
		assertEquals(150, gc.getY());
	}

	@Test
	public void aCutConceptIsPastedBackAsACopy() throws Exception
	{
		createConcept(200, 150, "steam");
		click(200, 150, 1);
		waitForFocus();
		menu("Edit/Cut");
		assertEquals(0, _cm.getNumConcepts());
		menu("Edit/Paste");
		assertEquals(1, _cm.getNumConcepts());
		GraphicalConcept pasted = onlyConcept("steam");
		assertNotNull(pasted);
		assertTrue(_cmc.isGraphicalEntitySelected(pasted));
	}

	@Test
	public void formatChangeCaseChangesTheSelectedConcept() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "water cycle");
		click(200, 150, 1);
		waitForFocus();
		menu("Format/ChangeCase/Title_Case");
		assertEquals("Water Cycle", gc.getNodeLabel());
		menu("Format/ChangeCase/UPPERCASE");
		assertEquals("WATER CYCLE", gc.getNodeLabel());
	}
}
