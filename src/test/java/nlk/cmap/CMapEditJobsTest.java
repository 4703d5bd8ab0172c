/*
 * Runs editing jobs end to end on a shown map window. setUp loads the needed modules from the
 * program's module list, opens a new map and brings its window to the front; each test then feeds
 * mouse and key events, menu paths or module events to the map's CMapComponent and checks the
 * ConceptMap, labels and selection that result. Input goes two ways: dispatched on the Swing
 * thread, so its handlers have run on return (mouse, click, key), or posted to the system event
 * queue, where later events wait behind earlier ones (postClick, postKeys). Work that ends on
 * another thread is awaited by polling with sleeps, and Swing parts are found by searching the
 * component tree.
 */
package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
	/**
	 * Set anew for each test in setUp: the core, the window of the new map, its component in focus
	 * and the map it shows.
	 */
	Core _core;
	CMapWnd _wnd;
	CMapComponent _cmc;
	ConceptMap _cm;

	static
	{
		// MouseEvent's class is set up before any window shows: set up on the Swing thread while
		// the toolkit's thread handles a pointer crossing, the two wait for each other
		MouseEvent.getMouseModifiersText(0);
	}

	@Before
	public void setUp() throws Exception
	{
		// The modules are loaded by name, in the order of the program's module list; while a
		// module is not in the build the jobs cannot be run.
		Vector mods = Core.readClassList(Core.MODULE_LIST);
		// retainAll keeps the list's own order and drops every module but these five.
		mods.retainAll(java.util.Arrays.asList(new String[] { "nlk.cmap.CMapRenderMod", "nlk.cmap.CMapViewerMod",
			"nlk.cmap.CMapKeyboardTraversalMod", "nlk.cmap.CMapEditMod", "nlk.bigNodes.BigNodesMod" }));
		// Assume skips the test, rather than failing it, for any module class that cannot be
		// loaded.
		for (int i = 0; i < mods.size(); i++)
			Assume.assumeTrue("module not in the build: " + mods.elementAt(i), loadable((String)mods.elementAt(i)));
		_core = new Core();
		_core.setExitOnTerminate(false);
		_core.registerWndType(CMapWnd.class);
		_core.loadModules(mods);

		// The window is then taken as the first CMapWnd instance the core enumerates.
		_cm = CMapCreationHelper.createAndShowNewCMap(null, _core, null, null);
		Enumeration e = _core.getAllWndInstances("CMapWnd");
		_wnd = (CMapWnd)e.nextElement();
		_cmc = _wnd.getCMapComponentInFocus();
		// toFront runs on the Swing thread and is waited for, so the window is in front before a
		// test begins.
		onEdt(new Runnable()
		{
			public void run()
			{
				_wnd.toFront();
			}
		});
	}

	/**
	 * Throwable is caught, not only ClassNotFoundException, so a class whose loading or static
	 * setup throws an Error also counts as not loadable; Class.forName also runs that static
	 * setup.
	 */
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

	/**
	 * A setUp stopped by Assume before the window was found leaves _wnd null, and nothing is
	 * disposed.
	 */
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

	/**
	 * Runs the task on the Swing event thread and returns only after it is done; it runs directly
	 * when already there, since invokeAndWait throws an Error when called from that thread.
	 */
	static void onEdt(Runnable r) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	/**
	 * One button-1 mouse event, dispatched straight to the map component, so its listeners have
	 * run on return; clicks is the click count and mods the modifier mask.
	 */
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

	/**
	 * Press with the button-down mask, then release and click without it, at one point and click
	 * count; click(x, y, 1) followed by click(x, y, 2) makes a double click.
	 */
	void click(int x, int y, int clicks) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, 0);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, clicks, 0);
	}

	/**
	 * One key event without modifiers, dispatched to target on the Swing thread.
	 */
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
		// The target is found once, so every character goes to the editor that was open when
		// typing began.
		java.awt.Component target = textEditor();
		for (int i = 0; i < s.length(); i++)
			key(target, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, s.charAt(i));
	}

	/**
	 * The first JTextArea child of the map component is taken as the node text editor; without one
	 * the map component itself gets the keys.
	 */
	java.awt.Component textEditor()
	{
		for (int i = 0; i < _cmc.getComponentCount(); i++)
			if (_cmc.getComponent(i) instanceof javax.swing.JTextArea)
				return _cmc.getComponent(i);
		return _cmc;
	}

	/**
	 * Returns the first GraphicalConcept, in the component's order, whose label equals the text
	 * exactly, or null when none does.
	 */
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
		// The first double click on the background makes a concept whose label is still the
		// placeholder "????".
		click(x, y, 1);
		click(x, y, 2);
		GraphicalConcept gc = onlyConcept("????");
		assertNotNull("a double click on the background makes a concept", gc);
		// A second double click at the same point, now on the concept, opens its text editor.
		click(x, y, 1);
		click(x, y, 2);
		assertTrue(_cmc.isInTextEditMode());
		// The placeholder is selected so that the typed text replaces it instead of being added to
		// it.
		onEdt(new Runnable()
		{
			public void run()
			{
				((javax.swing.JTextArea)textEditor()).selectAll();
			}
		});
		type(text);
		// Escape pressed in the editor ends the edit and keeps the typed text, as the asserts
		// after it check.
		key(textEditor(), KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertFalse(_cmc.isInTextEditMode());
		assertEquals(text, gc.getNodeLabel());
		return gc;
	}

	/**
	 * Posts the menu choice for the path, levels split by "/", straight to the core without using
	 * the Swing menu.
	 */
	void menu(String path) throws Exception
	{
		_core.postWndMenuItemEvt(_wnd, path, new MenuItemChosenEvt());
	}

	/**
	 * Asks for focus on the Swing thread, then polls stillHaveFocus every 100 ms, at most 50 times
	 * (about 5 seconds); it returns without failing if focus never comes, leaving the asserts
	 * after it to show that.
	 */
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
		// The concept made at (200, 150) must be the entity found at that point.
		GraphicalConcept gc = createConcept(200, 150, "water");
		assertEquals(1, _cm.getNumConcepts());
		assertSame(gc, _cmc.getEntityAt(new Point(200, 150)));
	}

	@Test
	public void aKeyOnTheSelectedConceptStartsItsTextWithThatKey() throws Exception
	{
		// The double click makes a concept and leaves it selected.
		click(200, 150, 1);
		click(200, 150, 2);
		GraphicalConcept gc = onlyConcept("????");
		assertTrue(_cmc.isGraphicalEntitySelected(gc));
		waitForFocus();
		// the key's press opens the editor; its typed character still comes to the map
		key(_cmc, KeyEvent.KEY_PRESSED, KeyEvent.VK_P, 'P');
		assertTrue(_cmc.isInTextEditMode());
		key(_cmc, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'P');
		type("lants");
		key(textEditor(), KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertEquals("Plants", gc.getNodeLabel());
	}

	/** Posts the input to the Swing event queue, where the user's input comes from. */
	static void post(java.awt.AWTEvent e)
	{
		java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	/**
	 * For n clicks posts n press, release and click triples whose click count rises 1, 2, ... n,
	 * as a real double click comes; posting returns at once and the events run later in queue
	 * order.
	 */
	void postClick(int x, int y, int clicks)
	{
		for (int i = 1; i <= clicks; i++)
		{
			post(new MouseEvent(_cmc, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, i, false, MouseEvent.BUTTON1));
			post(new MouseEvent(_cmc, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, i, false, MouseEvent.BUTTON1));
			post(new MouseEvent(_cmc, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, i, false, MouseEvent.BUTTON1));
		}
	}

	/** Posts the keys of the text as a keyboard gives them, capitals with Shift. */
	void postKeys(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			// An upper-case letter carries SHIFT_DOWN_MASK and is wrapped in a Shift press and
			// release: "S" gives five events (Shift down, S pressed, S typed, S released, Shift
			// up), "u" three.
			int mods = Character.isUpperCase(c) ? InputEvent.SHIFT_DOWN_MASK : 0;
			if (mods != 0)
				post(new KeyEvent(_cmc, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
			post(new KeyEvent(_cmc, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, c));
			post(new KeyEvent(_cmc, KeyEvent.KEY_TYPED, System.currentTimeMillis(), mods, KeyEvent.VK_UNDEFINED, c));
			post(new KeyEvent(_cmc, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), mods, code, c));
			if (mods != 0)
				post(new KeyEvent(_cmc, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		}
	}

	@Test
	public void capitalsTypedRightAfterADoubleClickOnTheBackgroundBeginTheNewConcepts() throws Exception
	{
		waitForFocus();
		String[] words = { "Sun", "Light", "Plants", "Food" };
		for (int i = 0; i < words.length; i++)
		{
			// the keys come while the map still handles the double click: they wait for it, and
			// the rest of them for the edit their first key opens
			postClick(80 + 100 * i, 150, 2);
			postKeys(words[i]);
			// A single click at (400, 400), away from the new concept, is queued behind the keys.
			postClick(400, 400, 1);
			// Polls every 50 ms, at most 100 times (about 5 seconds), until the entity at the
			// double-click point is a concept, no edit is open and its label is no longer "????";
			// for the third word, "Plants", that point is (80 + 100 * 2, 150) = (280, 150).
			GraphicalEntity ge = null;
			for (int j = 0; j < 100 && (!(ge instanceof GraphicalConcept) || _cmc.isInTextEditMode()
				|| "????".equals(((GraphicalConcept)ge).getNodeLabel())); j++)
			{
				Thread.sleep(50);
				ge = _cmc.getEntityAt(new Point(80 + 100 * i, 150));
			}
			assertEquals(words[i], ((GraphicalConcept)ge).getNodeLabel());
		}
	}

	@Test
	public void draggingFromAConceptsMiniBarLinksItToANewConceptThroughALinkingPhrase() throws Exception
	{
		GraphicalConcept a = createConcept(150, 120, "clouds");
		click(150, 120, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(a));
		Rectangle mb = _cmc.getMiniBarBounds(a);
		// Pressing at the centre of the selected concept's mini bar and dragging to (350, 320)
		// makes the link.
		int x = (int)mb.getCenterX(), y = (int)mb.getCenterY();
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x + 40, y + 60, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 350, 320, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 350, 320, 1, 0);

		// One new concept, one linking phrase and two connections result, and a's node has an
		// outgoing connection.
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(1, _cm.getNumLinkingPhrases());
		assertEquals(2, _cm.getNumConnections());
		assertTrue(a.getNodeRef().hasOutgoingConnections());
	}

	/** Drags from the mini bar of the concept to the point: a linking phrase and a new concept. */
	void linkToNewConcept(GraphicalConcept a, int toX, int toY) throws Exception
	{
		// The concept is selected first, as in the test above before its mini bar is used.
		click(a.getX(), a.getY(), 1);
		Rectangle mb = _cmc.getMiniBarBounds(a);
		int x = (int)mb.getCenterX(), y = (int)mb.getCenterY();
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, InputEvent.BUTTON1_DOWN_MASK);
		// A short first drag leaves the mini bar; the second ends at the target point, where the
		// release drops the new concept.
		mouse(MouseEvent.MOUSE_DRAGGED, x + 10, y + 20, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, toX, toY, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, toX, toY, 1, 0);
	}

	@Test
	public void tabAndSMoveTheSelectionBeforeAPlainKeyStartsAnEdit() throws Exception
	{
		GraphicalConcept a = createConcept(150, 120, "sun");
		linkToNewConcept(a, 350, 320);
		// The first concept is selected again after the link is made.
		click(150, 120, 1);
		waitForFocus();
		// Tab reaches the map's keys (no focus traversal): the next concept is selected
		key(_cmc, KeyEvent.KEY_PRESSED, KeyEvent.VK_TAB, '\t');
		assertFalse(_cmc.isGraphicalEntitySelected(a));
		assertTrue(_cmc.isFocusOwner());
		// CMapKeyboardTraversalMod, loaded before CMapEditMod, gets S first at the same priority:
		// the concept's connection is selected and no text edit starts
		click(150, 120, 1);
		key(_cmc, KeyEvent.KEY_PRESSED, KeyEvent.VK_S, 's');
		assertFalse(_cmc.isInTextEditMode());
		assertEquals("sun", a.getNodeLabel());
		// Counts the connections among the selected entities; exactly one shows S reached the
		// traversal module and opened no edit.
		Enumeration e = _cmc.getSelectedGraphicalEntitys();
		int connections = 0;
		while (e.hasMoreElements())
			if (e.nextElement() instanceof nlk.base.GraphicalConnection)
				connections++;
		assertEquals(1, connections);
	}

	@Test
	public void cuttingALinkedConceptAndUndoBringItBackWithItsConnection() throws Exception
	{
		GraphicalConcept a = createConcept(150, 120, "plants");
		linkToNewConcept(a, 350, 320);
		assertEquals(2, _cm.getNumConnections());
		// b is the new concept the link put at (350, 320).
		GraphicalEntity b = _cmc.getEntityAt(new Point(350, 320));
		click(350, 320, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(b));
		waitForFocus();
		// Cutting b takes its connection with it: one concept and one connection are left.
		menu("Edit/Cut");
		assertEquals(1, _cm.getNumConcepts());
		assertEquals(1, _cm.getNumConnections());

		// Undo brings both back, and b again has an incoming connection.
		menu("Edit/Undo");
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(2, _cm.getNumConnections());
		assertTrue(((GraphicalConcept)b).getNodeRef().hasIncomingConnections());
	}

	/**
	 * A concept added during a collaboration session goes to the others as an action (sent as a
	 * copy); a map that lacks the concept gets it, with its text.
	 */
	@Test
	public void aConceptAddedInACollaborationSessionIsRebuiltInAMapThatLacksIt() throws Exception
	{
		GraphicalConcept gc = createConcept(220, 160, "hail");
		nlk.synCollab.utils.CollaborationStorableEventHandler h = new nlk.synCollab.utils.CollaborationStorableEventHandler(
			_core, new nlk.synCollab.client.CollaborationMod(), "Ann");
		// The added event is filled by hand with the new concept and its component.
		nlk.event.cmap.CMapConceptAddedEvt added = new nlk.event.cmap.CMapConceptAddedEvt(null);
		added._ge = gc;
		added._cmapComp = _cmc;
		// The action made from the event is written and read back with Java serialization, so the
		// map later gets a copy and not the object that was sent.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
		out.writeObject(h.handleCMapEntityAddedEvt(added));
		out.close();
		Object sent = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();

		click(220, 160, 1);
		waitForFocus();
		// Deleting the concept leaves a map that lacks it.
		menu("Edit/Delete");
		assertEquals(0, _cm.getNumConcepts());
		// The handler turns the copied action into a module event for this component; posting it
		// rebuilds the concept with its text.
		_core.postModuleEvt(h.handleEntityAddedAction((nlk.util.storableEvents.EntityAddedAction)sent, _cmc));
		assertEquals(1, _cm.getNumConcepts());
		assertNotNull(onlyConcept("hail"));
	}

	@Test
	public void droppingSeveralMovedConceptsGivesTheFinalMoveOfThose() throws Exception
	{
		GraphicalConcept a = createConcept(120, 160, "rain");
		GraphicalConcept b = createConcept(320, 160, "snow");
		nlk.synCollab.utils.CollaborationStorableEventHandler h = new nlk.synCollab.utils.CollaborationStorableEventHandler(
			_core, new nlk.synCollab.client.CollaborationMod(), "Ann");
		// A location change of both concepts is reported first, with an empty vector of extension
		// point values.
		nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt moved = new nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt(null);
		moved._vEntities = new Vector(java.util.Arrays.asList(new Object[] { a, b }));
		moved._vExtPointValues = new Vector();
		moved._cmapComp = _cmc;
		h.handleCMapEntityModifiedEvt(moved);
		// The drop of the same two concepts then gives a final EntityModifiedAction that names
		// their ids in the same order, a then b.
		nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt dropped = new nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt(null);
		dropped._vEntities = new Vector(java.util.Arrays.asList(new Object[] { a, b }));
		nlk.util.storableEvents.EntityModifiedAction fin = h.handleCMapDroppedVectorOfEntitiesEvt(dropped);
		assertNotNull("the drop gives the final move", fin);
		assertEquals(Boolean.TRUE, fin.getField("finalAction"));
		assertEquals(java.util.Arrays.asList(new Object[] { a.getId(), b.getId() }), fin.getVectorOfEntities());
		assertNull("handed over once", h.handleCMapDroppedVectorOfEntitiesEvt(dropped));
	}

	@Test
	public void deleteRemovesTheSelectedConceptAndUndoBringsItBack() throws Exception
	{
		GraphicalConcept gc = createConcept(220, 160, "rain");
		click(220, 160, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(gc));
		waitForFocus();
		// Delete, Undo and Redo go through the core's menu path; after Undo the same
		// GraphicalConcept object is found at its point.
		menu("Edit/Delete");
		assertEquals(0, _cm.getNumConcepts());

		menu("Edit/Undo");
		assertEquals(1, _cm.getNumConcepts());
		GraphicalEntity back = _cmc.getEntityAt(new Point(220, 160));
		assertSame(gc, back);

		menu("Edit/Redo");
		assertEquals(0, _cm.getNumConcepts());
	}

	/** The menu bar item whose path of texts is given, e.g. "Edit", "Delete". */
	@Test
	public void aCommandChosenInTheOpenMenuBarReachesTheFocusedMap() throws Exception
	{
		GraphicalConcept gc = createConcept(220, 160, "soil");
		click(220, 160, 1);
		waitForFocus();
		assertTrue(_cmc.isFocusOwner());
		// The Delete item is found in the shown menu bar by its texts.
		final javax.swing.JMenuItem delete = menuItem(_wnd.getJMenuBar(), "Edit", "Delete");
		assertNotNull(delete);
		// an open menu takes the focus to the window's root pane while it is open
		onEdt(new Runnable()
		{
			public void run()
			{
				((javax.swing.JMenu)((javax.swing.JPopupMenu)delete.getParent()).getInvoker()).doClick(0);
			}
		});
		// Polls up to 50 times, 100 ms apart, until the open menu has taken the focus from the
		// map.
		for (int i = 0; i < 50 && _cmc.isFocusOwner(); i++)
			Thread.sleep(100);
		assertFalse(_cmc.isFocusOwner());
		// Delete is clicked while the menu is open and the map is not focused.
		onEdt(new Runnable()
		{
			public void run()
			{
				delete.doClick(0);
			}
		});
		// the menu choice reaches its handler off the Swing event thread
		for (int i = 0; i < 50 && _cm.getNumConcepts() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, _cm.getNumConcepts());
	}

	@Test
	public void undoFirstTakesBackTheTypedTextThenTheConceptAndRedoRepeatsThem() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "snow");
		waitForFocus();
		// The first Undo takes back only the typed text: the concept stays, with its placeholder
		// label.
		menu("Edit/Undo");
		assertEquals(1, _cm.getNumConcepts());
		assertEquals("????", gc.getNodeLabel());
		menu("Edit/Undo");
		assertEquals(0, _cm.getNumConcepts());

		// Redo repeats the steps in the same order: first the concept, then its text.
		menu("Edit/Redo");
		assertEquals(1, _cm.getNumConcepts());
		menu("Edit/Redo");
		assertEquals("snow", gc.getNodeLabel());
	}

	@Test
	public void draggingAConceptMovesItAndUndoPutsItBack() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "ice");
		// Pressed on the concept and dragged in two steps; the asserts show its x and y follow the
		// pointer from (200, 150) to the release point (260, 210).
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 220, 170, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 260, 210, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 260, 210, 1, 0);
		assertEquals(260, gc.getX());
		assertEquals(210, gc.getY());

		waitForFocus();
		// Undo puts the concept back at (200, 150).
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
		// The pasted concept is found by its label and must be selected.
		menu("Edit/Paste");
		assertEquals(1, _cm.getNumConcepts());
		GraphicalConcept pasted = onlyConcept("steam");
		assertNotNull(pasted);
		assertTrue(_cmc.isGraphicalEntitySelected(pasted));
	}

	@Test
	public void theZoomBoxScalesTheMapAndPutsBackAnEntryThatIsNoNumber() throws Exception
	{
		createConcept(200, 150, "leaf");
		final javax.swing.JComboBox cb = zoomBox();
		assertNotNull(cb);
		onEdt(new Runnable()
		{
			public void run()
			{
				// Choosing "150" sets the scale factor to 1.5.
				cb.setSelectedItem("150");
			}
		});
		assertEquals(1.5, _cmc.getScaleFactor(), 0.001);
		// the concept at map point (200, 150) is now drawn at (300, 225)
		assertEquals(new Point(200, 150), _cmc.ComponentToMap(new Point(300, 225)));

		// An entry that is no number leaves the scale at 1.5, and the box shows "150" again.
		onEdt(new Runnable()
		{
			public void run()
			{
				cb.setSelectedItem("abc");
			}
		});
		assertEquals(1.5, _cmc.getScaleFactor(), 0.001);
		assertEquals("150", cb.getSelectedItem());
	}

	/**
	 * Returns the inner combo box (_cb) of the first toolbar item that is a
	 * CMapEditMod.ZoomComboBox, or null when there is none.
	 */
	javax.swing.JComboBox zoomBox()
	{
		for (Enumeration e = _wnd.getToolBarItems(); e.hasMoreElements();)
		{
			Object comp = ((core.base.CoreWnd.ToolbarCompInfo)e.nextElement()).comp;
			if (comp instanceof CMapEditMod.ZoomComboBox)
				return ((CMapEditMod.ZoomComboBox)comp)._cb;
		}
		return null;
	}

	@Test
	public void formatChangeCaseChangesTheSelectedConcept() throws Exception
	{
		GraphicalConcept gc = createConcept(200, 150, "water cycle");
		click(200, 150, 1);
		waitForFocus();
		// More slashes reach a submenu; Title_Case turns "water cycle" into "Water Cycle", and
		// UPPERCASE that into "WATER CYCLE".
		menu("Format/ChangeCase/Title_Case");
		assertEquals("Water Cycle", gc.getNodeLabel());
		menu("Format/ChangeCase/UPPERCASE");
		assertEquals("WATER CYCLE", gc.getNodeLabel());
	}

	/** The item of the menu bar at the path of texts (menu, submenus, item). */
	public static javax.swing.JMenuItem menuItem(javax.swing.JMenuBar bar, String... path)
	{
		javax.swing.MenuElement cur = bar;
		for (int i = 0; i < path.length && cur != null; i++)
		{
			// A JMenu's children are those of its popup menu; the bar's children are its menus.
			javax.swing.MenuElement[] kids = (cur instanceof javax.swing.JMenu) ? ((javax.swing.JMenu)cur).getPopupMenu().getSubElements() : cur.getSubElements();
			// cur is cleared so that a level with no match ends the walk and gives null; when two
			// items share a text, the last one is taken.
			cur = null;
			for (int j = 0; j < kids.length; j++)
				if (kids[j] instanceof javax.swing.JMenuItem && path[i].equals(((javax.swing.JMenuItem)kids[j]).getText()))
					cur = kids[j];
		}
		return (javax.swing.JMenuItem)cur;
	}

	/**
	 * Clicks the item on the Swing thread, unlike menu, which posts the path to the core directly.
	 */
	void clickItem(final javax.swing.JMenuItem item) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				item.doClick(0);
			}
		});
		// the Core hands a menu choice to a thread of its own: wait until it is done
		for (int i = 0; i < 100 && menuThreadRunning(); i++)
			Thread.sleep(50);
	}

	/**
	 * True while any live thread's name starts with "menu item "; getAllStackTraces gives the
	 * threads that are alive.
	 */
	static boolean menuThreadRunning()
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("menu item "))
				return true;
		return false;
	}

	@Test
	public void threeConceptsGoIntoANestedNodeThatCollapsesAndEachStepIsUndone() throws Exception
	{
		GraphicalConcept cat = createConcept(150, 150, "Cat");
		GraphicalConcept dog = createConcept(350, 150, "Dog");
		GraphicalConcept cow = createConcept(250, 300, "Cow");
		waitForFocus();
		// Select All, then Tools/BigNode/Create, puts all three concepts under one parent big
		// node.
		menu("Edit/SelectAll");
		menu("Tools/BigNode/Create");
		nlk.base.Node big = cat.getNodeRef().getParentBigNodeRef();
		assertNotNull(big);
		assertSame(big, dog.getNodeRef().getParentBigNodeRef());
		assertSame(big, cow.getNodeRef().getParentBigNodeRef());
		// The big node's graphical form in this map is looked up by the id of the component's
		// graphical map; it starts expanded with its concepts shown.
		nlk.base.GraphicalNode gnBig = (nlk.base.GraphicalNode)big.getGraphicalRepRef(_cmc.getGraphicalConceptMapRef().getId());
		assertTrue(gnBig.isExpanded() && cat.isVisible());

		// A click 6 pixels in from the top left corner of its bounds selects the big node itself,
		// as the assert after it checks.
		Rectangle r = gnBig.getBounds(_cmc.getDrawingContext());
		click(r.x + 6, r.y + 6, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(gnBig));
		// Expand / Collapse is chosen in the shown menu and waited for; collapsing hides the
		// concepts, and Undo expands the node again.
		clickItem(menuItem(_wnd.getJMenuBar(), "Tools", "Nested Node", "Expand / Collapse"));
		assertFalse(gnBig.isExpanded());
		assertFalse(cat.isVisible());
		menu("Edit/Undo");
		assertTrue(gnBig.isExpanded());

		// A click at (450, 450), away from the concepts, comes before Cat is clicked and must be
		// selected.
		click(450, 450, 1);
		click(150, 150, 1);
		assertTrue(_cmc.isGraphicalEntitySelected(cat));
		// Remove takes Cat out of the big node; Undo puts it back under the same node.
		menu("Tools/BigNode/Remove");
		assertNull(cat.getNodeRef().getParentBigNodeRef());
		menu("Edit/Undo");
		assertSame(big, cat.getNodeRef().getParentBigNodeRef());
	}

	@Test
	public void theLassoTickIsClearedWhenTheLassoIsDone() throws Exception
	{
		GraphicalConcept gc = createConcept(150, 150, "leaf");
		javax.swing.JMenuItem lasso = menuItem(_wnd.getJMenuBar(), "Edit", "Lasso Selection");
		// Choosing Lasso Selection ticks its item.
		clickItem(lasso);
		assertTrue(lasso.isSelected());
		click(400, 400, 1);
		// The lasso goes from (80, 80) round (250, 80), (250, 250) and (80, 250) to (80, 90),
		// enclosing the concept at (150, 150); after the release the concept is selected and the
		// tick is cleared.
		mouse(MouseEvent.MOUSE_PRESSED, 80, 80, 1, InputEvent.BUTTON1_DOWN_MASK);
		int[][] pts = { { 250, 80 }, { 250, 250 }, { 80, 250 }, { 80, 90 } };
		for (int i = 0; i < pts.length; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, pts[i][0], pts[i][1], 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 80, 90, 1, 0);
		assertTrue(_cmc.isGraphicalEntitySelected(gc));
		assertFalse(lasso.isSelected());
	}

	@Test
	public void cancellingSaveAsStillAnswersTheAwaitedSave() throws Exception
	{
		// a never saved map is saved through Save As; the save is awaited with no time limit, as
		// the close prompt does
		nlk.event.cmap.CMapSaveMapEvt save = new nlk.event.cmap.CMapSaveMapEvt(null);
		save._cmapComp = _cmc;
		// The synchronizer pairs the save request with its CMapMapSavedEvt reply; it waits on a
		// thread of its own, so this thread can find and cancel the dialog.
		final core.util.EventSynchronizer es = new core.util.EventSynchronizer(_core, null, save,
			new nlk.event.cmap.CMapMapSavedEvt(), -1, 1);
		Thread t = awaitOnItsOwnThread(es);
		javax.swing.JDialog dlg = null;
		// Polls up to 100 times, 100 ms apart, for a showing SaveCMapDialog.
		for (int i = 0; i < 100 && dlg == null; i++)
		{
			java.awt.Window[] ws = java.awt.Window.getWindows();
			for (int j = 0; j < ws.length; j++)
				if (ws[j] instanceof nlk.util.resourceChoosers.SaveCMapDialog && ws[j].isShowing())
					dlg = (javax.swing.JDialog)ws[j];
			Thread.sleep(100);
		}
		assertNotNull("Save As asks where to save", dlg);
		final javax.swing.AbstractButton cancel = button(dlg, "Cancel");
		onEdt(new Runnable()
		{
			public void run()
			{
				cancel.doClick(0);
			}
		});
		// The waiting thread must end within 10 seconds, and the reply it got must carry an
		// exception in _xcp.
		t.join(10000);
		assertFalse("the awaited save is answered", t.isAlive());
		assertNotNull(((nlk.event.cmap.CMapMapSavedEvt)es.getReplyEvent())._xcp);
	}

	@Test
	public void aSaveWaitingForALockThatFailsIsAnswered() throws Exception
	{
		// a map of a place, unlocked: its save waits for the lock, which the place cannot give
		// (its server is gone); the save is awaited with no time limit, as the close prompt does
		_cm.getResourceInfoRef().cacheServerId(new nlk.base.ObjectId());
		_cm.getResourceInfoRef().cacheProjectId(new nlk.base.ObjectId());
		_cm.getResourceInfoRef().removeTrans("SAVED_ONCE");
		// The core is to call refuseLock on this object for each LockResourceEvt, so the save's
		// lock request fails.
		_core.registerForModuleEvt(null, new nlk.event.resourceLockMod.LockResourceEvt(), this, "refuseLock", 0);
		nlk.event.cmap.CMapSaveMapEvt save = new nlk.event.cmap.CMapSaveMapEvt(null);
		save._cmapComp = _cmc;
		final core.util.EventSynchronizer es = new core.util.EventSynchronizer(_core, null, save,
			new nlk.event.cmap.CMapMapSavedEvt(), -1, 1);
		Thread t = awaitOnItsOwnThread(es);
		t.join(10000);
		assertFalse("the awaited save is answered", t.isAlive());
		assertNotNull(((nlk.event.cmap.CMapMapSavedEvt)es.getReplyEvent())._xcp);
	}

	/** Awaits the synchronizer's reply on a thread of its own, as the close prompt does. */
	Thread awaitOnItsOwnThread(final core.util.EventSynchronizer es)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Any exception is only printed; the caller judges the wait by the reply and
					// by whether the thread is still alive.
					es.go(0, 17);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// A daemon thread does not keep the JVM alive if the wait never ends.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Replies to the lock request with a failure: a ResioXcp whose cause is a ConnectException.
	 */
	public void refuseLock(nlk.event.resourceLockMod.LockResourceEvt lre)
	{
		lre.reply(new nlk.event.resourceLockMod.LockResourceRepEvt(null,
			new nlk.exception.resio.ResioXcp(new java.net.ConnectException("Connection refused"))));
	}

	@Test
	public void cancellingAnExportClosesItsProgressAndLeavesNoFile() throws Exception
	{
		// an export that is still writing its temporary file when Cancel is pressed
		final java.io.File[] written = new java.io.File[1];
		// writing is released once the file exists and cancelled once Cancel has been pressed; the
		// handler waits up to 10 seconds on cancelled, so the export is still running when Cancel
		// is clicked.
		final java.util.concurrent.CountDownLatch writing = new java.util.concurrent.CountDownLatch(1);
		final java.util.concurrent.CountDownLatch cancelled = new java.util.concurrent.CountDownLatch(1);
		// The handler writes three bytes to the file it is given, waits, and reports success
		// whatever happens while it waits.
		CMapExporter.ExtensionHandler slow = new CMapExporter.AbstractExtensionHandler("Slow", new String[] { "png" })
		{
			public boolean exportToFile(java.io.File file, CMapComponent cmc)
			{
				try
				{
					written[0] = file;
					java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2, 3 });
					writing.countDown();
					cancelled.await(10, java.util.concurrent.TimeUnit.SECONDS);
				}
				catch (Exception e)
				{
				}
				return true;
			}
		};
		java.io.File dir = java.nio.file.Files.createTempDirectory("export").toFile();
		CMapExportDlg dlg = new CMapExportDlg(null, _cmc);
		// The file name is set through the dialog's private _FileName field by reflection, so no
		// file chooser is shown.
		java.lang.reflect.Field name = CMapExportDlg.class.getDeclaredField("_FileName");
		name.setAccessible(true);
		name.set(dlg, new java.io.File(dir, "map.png").getPath());
		// The saver runs the slow handler on a daemon thread of its own.
		Thread t = new Thread(dlg.new ImageSaverThread(slow));
		t.setDaemon(true);
		t.start();
		assertTrue(writing.await(10, java.util.concurrent.TimeUnit.SECONDS));
		java.awt.Window progress = null;
		// Polls up to 100 times, 100 ms apart, for a showing CoreProgressDialog.
		for (int i = 0; i < 100 && progress == null; i++)
		{
			java.awt.Window[] ws = java.awt.Window.getWindows();
			for (int j = 0; j < ws.length; j++)
				if (ws[j] instanceof core.util.CoreProgressDialog && ws[j].isShowing())
					progress = ws[j];
			Thread.sleep(100);
		}
		assertNotNull(progress);
		final javax.swing.AbstractButton cancel = button(progress, "Cancel");
		onEdt(new Runnable()
		{
			public void run()
			{
				cancel.doClick(0);
			}
		});
		// The handler is let go only after Cancel was clicked, so the saver finishes with the
		// cancel already made.
		cancelled.countDown();
		t.join(10000);
		assertFalse(t.isAlive());
		// Neither the file the handler wrote nor map.png may remain.
		assertFalse("the partial file is removed", written[0].exists());
		assertFalse(new java.io.File(dir, "map.png").exists());
		// The progress dialog is polled up to 50 times, 100 ms apart, until it is no longer
		// showing.
		for (int i = 0; i < 50 && progress.isShowing(); i++)
			Thread.sleep(100);
		assertFalse("the progress dialog closes", progress.isShowing());
	}

	/**
	 * Depth-first search of the container for the first AbstractButton whose text equals the given
	 * text, or null; a child container that holds a match is searched twice, once to test and once
	 * to return it.
	 */
	static javax.swing.AbstractButton button(java.awt.Container c, String text)
	{
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			java.awt.Component k = c.getComponent(i);
			if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton)k).getText()))
				return (javax.swing.AbstractButton)k;
			if (k instanceof java.awt.Container && button((java.awt.Container)k, text) != null)
				return button((java.awt.Container)k, text);
		}
		return null;
	}
}
