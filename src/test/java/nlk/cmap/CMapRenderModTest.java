/*
 * Tests CMapRenderMod on its own, with a Recorder that stores every CMapChangedEvt it posts. Each
 * test sends requests to an empty map through the core, checks the model and the component
 * directly, and then calls undoAll. undoAll replays the undo requests carried by the recorded
 * notices, newest first, and the test checks that the earlier state is back. The requests cover
 * adding, deleting, editing text, moving, reversing, adding bends, merging nodes and handling
 * resource groups and links. Action ids are passed with each request, and some tests check that a
 * notice carries the id of the action it belongs to.
 */
package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.Module;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.util.CMapComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * CMapRenderMod carries out the requests on a map and answers each with the notice of what
 * changed, carrying the requests that undo it; replaying those undoes the change.
 */
public class CMapRenderModTest
{
	/** Records the notices the renderer posts. */
	public static class Recorder implements Module
	{
		/**
		 * Each notice in arrival order, including subtypes such as CMapConceptAddedEvt and
		 * CMapDSChangedEvt, since the tests cast them.
		 */
		public Vector _changes = new Vector();
		protected Core _core;
		public void initialize(Core core) { _core = core; }
		public String getName() { return "Recorder"; }
		public String getVersion() { return "1"; }
		public String getDescription() { return "records map notices"; }
		public void registerDSTypes() { }
		public void registerPopupTypes() { }
		public void addMenus() { }
		public void addEvtHandlers() throws Exception
		{
			// Registered for the base notice type; the tests rely on this receiving the subtypes
			// too.
			_core.registerForModuleEvt(this, new CMapChangedEvt(), this, "hndlChanged", 5);
		}
		public void addDSInstances() { }
		public void getFromCore() { }
		public void initCompleted() { }
		public boolean okToTerminate() { return true; }
		public void preliminaryCleanup() { }
		public void finalCleanup() { }
		/**
		 * Found by this name string from addEvtHandlers.
		 */
		public void hndlChanged(CMapChangedEvt evt) { _changes.addElement(evt); }
	}

	Core _core;
	CMapRenderMod _render;
	Recorder _rec;
	CMapComponent _cmc;
	ConceptMap _cm;

	@Before
	public void setUp()
	{
		// A new core, renderer and map for each test, so no notice or node carries over.
		_core = new Core();
		_render = new CMapRenderMod();
		_rec = new Recorder();
		Vector v = new Vector();
		v.add(_render);
		v.add(_rec);
		_core.startModules(v);
		_cm = new ConceptMap();
		_cmc = new CMapComponent(new GraphicalConceptMap(_cm));
	}

	/**
	 * Creates a concept that is not yet in the map; only a CMapAddConceptEvt puts it there.
	 */
	GraphicalConcept concept(String label, int x, int y) throws Exception
	{
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		gc.setX(x);
		gc.setY(y);
		return gc;
	}

	/**
	 * The action id may be null, as it is for selection and some other requests below.
	 */
	void post(CMapEvt evt, ObjectId actionId) throws Exception
	{
		evt._cmapComp = _cmc;
		evt._actionId = actionId;
		_core.postModuleEvt(evt);
	}

	/** Replays the undo requests of the recorded changes, newest first, as CMapEditMod does. */
	void undoAll() throws Exception
	{
		// Only notices that are CMapDSChangedEvt carry undo requests; a plain CMapChangedEvt
		// answers a request that changed nothing.
		Vector undo = new Vector();
		for (int i = 0; i < _rec._changes.size(); i++)
			if (_rec._changes.elementAt(i) instanceof CMapDSChangedEvt)
				undo.addAll(((CMapDSChangedEvt)_rec._changes.elementAt(i))._undoEvents);
		// Cleared before replaying, so afterwards the list holds only the notices the undo itself
		// produced.
		_rec._changes.clear();
		// Newest first: three moves recorded as m1, m2, m3 are undone as m3, m2, m1.
		for (int i = undo.size() - 1; i >= 0; i--)
			_core.postModuleEvt((CMapEvt)undo.elementAt(i));
	}

	@Test
	public void addingAConceptPutsItInTheMapAndItsUndoTakesItOut() throws Exception
	{
		GraphicalConcept gc = concept("water", 100, 80);
		ObjectId action = new ObjectId();
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, action);

		assertEquals(1, _cm.getNumConcepts());
		// The concept was placed at (100, 80), so that point hits it.
		assertSame(gc, _cmc.getEntityAt(new Point(100, 80)));
		CMapConceptAddedEvt added = (CMapConceptAddedEvt)_rec._changes.firstElement();
		assertSame(gc, added._ge);
		assertSame(action, added._actionId);
		// One request is enough to undo an add.
		assertEquals(1, added._undoEvents.size());

		undoAll();
		assertEquals(0, _cm.getNumConcepts());
		// Once the concept is removed, the point hits the map itself.
		assertTrue(_cmc.getEntityAt(new Point(100, 80)) instanceof GraphicalConceptMap);
	}

	@Test
	public void addingTheSameConceptTwiceIsAnsweredWithoutAChange() throws Exception
	{
		GraphicalConcept gc = concept("water", 100, 80);
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		// Changes are cleared after the first add, so only the answer to the second add is
		// examined.
		post(add, new ObjectId());
		_rec._changes.clear();

		add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, new ObjectId());
		assertEquals(1, _cm.getNumConcepts());
		// A duplicate add still gets exactly one answer, but not a CMapDSChangedEvt, so it carries
		// nothing to undo.
		assertEquals(1, _rec._changes.size());
		CMapChangedEvt answer = (CMapChangedEvt)_rec._changes.firstElement();
		assertFalse(answer instanceof CMapDSChangedEvt);
	}

	@Test
	public void deletingAConceptTakesItsConnectionsAndUndoPutsAllBack() throws Exception
	{
		GraphicalConcept a = concept("sun", 100, 100);
		GraphicalConcept b = concept("light", 300, 100);
		GraphicalLinkingPhrase lp = new GraphicalLinkingPhrase(new LinkingPhrase("gives"));
		lp.setX(200);
		lp.setY(100);
		ObjectId action = new ObjectId();
		CMapAddConceptEvt addA = new CMapAddConceptEvt(null);
		addA._ge = a;
		post(addA, action);
		CMapAddConceptEvt addB = new CMapAddConceptEvt(null);
		addB._ge = b;
		// The three nodes share one action id, while each connection gets its own id.
		post(addB, action);
		CMapAddLinkingPhraseEvt addLp = new CMapAddLinkingPhraseEvt(null);
		addLp._ge = lp;
		post(addLp, action);
		GraphicalConnection c1 = connection(a, lp);
		GraphicalConnection c2 = connection(lp, b);
		assertEquals(2, _cm.getNumConnections());
		_rec._changes.clear();

		CMapSelectConceptEvt sel = new CMapSelectConceptEvt(null);
		sel._ge = a;
		// Selection is a separate request; the delete below acts on whatever is selected.
		post(sel, null);
		assertTrue(_cmc.isGraphicalEntitySelected(a));
		CMapDeleteSelectedEntitiesEvt del = new CMapDeleteSelectedEntitiesEvt(null);
		post(del, new ObjectId());

		assertEquals(1, _cm.getNumConcepts());
		// The sun-gives connection goes with the deleted concept, while gives-light stays.
		assertEquals(1, _cm.getNumConnections());
		// The phrase keeps its outgoing connection but has no incoming one left.
		assertFalse(lp.getNodeRef().getIncomingConnectionRefs().hasMoreElements());
		assertFalse(_cmc.isGraphicalEntitySelected(a));

		undoAll();
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(2, _cm.getNumConnections());
		// Undo restores the same Connection objects into the phrase's lists, not new copies.
		assertSame(c1.getConnectionRef(), lp.getNodeRef().getIncomingConnectionRefs().nextElement());
		assertSame(c2.getConnectionRef(), lp.getNodeRef().getOutgoingConnectionRefs().nextElement());
	}

	/**
	 * Two overloads allow only concept-to-phrase and phrase-to-concept connections; both build the
	 * model connection from the node references.
	 */
	GraphicalConnection connection(GraphicalConcept from, GraphicalLinkingPhrase to) throws Exception
	{
		return connect(new GraphicalConnection(new Connection(from.getNodeRef(), to.getNodeRef())), from, to);
	}

	GraphicalConnection connection(GraphicalLinkingPhrase from, GraphicalConcept to) throws Exception
	{
		return connect(new GraphicalConnection(new Connection(from.getNodeRef(), to.getNodeRef())), from, to);
	}

	/**
	 * Each connection is added under its own new action id.
	 */
	GraphicalConnection connect(GraphicalConnection gc, nlk.base.GraphicalNode from, nlk.base.GraphicalNode to) throws Exception
	{
		gc.setFirstGraphicalNodeRef(from);
		gc.setSecondGraphicalNodeRef(to);
		CMapAddConnectionEvt add = new CMapAddConnectionEvt(null);
		add._ge = gc;
		post(add, new ObjectId());
		return gc;
	}

	@Test
	public void theTextTypedInTheEditorBecomesTheLabelUnderTheActionOfTheEditsStart() throws Exception
	{
		GraphicalConcept gc = concept("????", 100, 80);
		ObjectId action = new ObjectId();
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, action);
		CMapStartTextEditNodeEvt start = new CMapStartTextEditNodeEvt(null);
		start._ge = gc;
		// The edit is started under the add's action id, while stop below is posted with none.
		post(start, action);
		assertTrue(_cmc.isInTextEditMode());
		// The editor starts with the node's current label.
		assertEquals("????", _cmc.getTextEditText());

		_cmc.getTextEditor().setText("water cycle");
		_rec._changes.clear();
		CMapStopTextEditNodeEvt stop = new CMapStopTextEditNodeEvt(null);
		stop._ge = gc;
		post(stop, null);

		assertFalse(_cmc.isInTextEditMode());
		assertEquals("water cycle", gc.getNodeLabel());
		CMapEntityTextModifiedEvt mod = (CMapEntityTextModifiedEvt)_rec._changes.firstElement();
		// The modified notice carries the start's action id, which groups the edit with the add.
		assertSame(action, mod._actionId);
		// The undo request sets the label back to its text before the edit.
		assertEquals("????", ((CMapModifyEntityTextEvt)mod._undoEvents.firstElement())._text);
	}

	@Test
	public void movingTheSelectionIsUndoneToWhereItStarted() throws Exception
	{
		GraphicalConcept gc = concept("rain", 100, 80);
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, new ObjectId());
		CMapSelectConceptEvt sel = new CMapSelectConceptEvt(null);
		sel._ge = gc;
		// The first concept is selected so that the moves below, which name no entity, act on it.
		post(sel, null);
		_rec._changes.clear();

		ObjectId action = new ObjectId();
		// Three moves under one action id, each by (10, 5), take (100, 80) to (130, 95).
		for (int i = 0; i < 3; i++)
		{
			CMapModifySelectedRelativeLocationEvt move = new CMapModifySelectedRelativeLocationEvt(null);
			move._x = 10;
			move._y = 5;
			post(move, action);
		}
		assertEquals(130, gc.getX());
		assertEquals(95, gc.getY());

		// Each move records its own undo, and all three are replayed in reverse.
		undoAll();
		assertEquals(100, gc.getX());
		assertEquals(80, gc.getY());
	}

	@Test
	public void aMoveIsKeptOnTheCanvas() throws Exception
	{
		GraphicalConcept gc = concept("rain", 20, 20);
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, new ObjectId());
		CMapModifySelectedRelativeLocationEvt move = new CMapModifySelectedRelativeLocationEvt(null);
		// Here the entity is named on the request, and it was never selected.
		move._ge = gc;
		move._x = -50;
		move._y = -50;
		post(move, new ObjectId());
		// 20 - 50 would give -30 on both axes; the result is kept at 0.
		assertEquals(0, gc.getX());
		assertEquals(0, gc.getY());
		// The move must leave no connection being drawn, and the component keeps its map.
		assertNull(_cmc.getNewConnectionInfo());
		assertNotNull(_cmc.getGraphicalConceptMapRef());
	}

	@Test
	public void reversingAConnectionSwapsItsEndsAndUndoRestoresTheOriginal() throws Exception
	{
		GraphicalConcept a = concept("sun", 100, 100);
		GraphicalLinkingPhrase lp = new GraphicalLinkingPhrase(new LinkingPhrase("warms"));
		lp.setX(200);
		lp.setY(100);
		CMapAddConceptEvt addA = new CMapAddConceptEvt(null);
		addA._ge = a;
		post(addA, new ObjectId());
		CMapAddLinkingPhraseEvt addLp = new CMapAddLinkingPhraseEvt(null);
		addLp._ge = lp;
		post(addLp, new ObjectId());
		GraphicalConnection c = connection(a, lp);
		_rec._changes.clear();

		nlk.event.cmap.CMapReverseConnectionDirectionEvt rev = new nlk.event.cmap.CMapReverseConnectionDirectionEvt(null);
		rev._ge = c;
		post(rev, null);
		assertEquals(1, _cm.getNumConnections());
		Connection now = (Connection)_cm.getConnectionRefs().nextElement();
		// After reversal, the phrase is the first node and the concept the second.
		assertSame(lp.getNodeRef(), now.getFirstNodeRef());
		assertSame(a.getNodeRef(), now.getSecondNodeRef());
		assertTrue(lp.getNodeRef().hasOutgoingConnections());
		// Only the new first node lists the connection as outgoing.
		assertFalse(a.getNodeRef().hasOutgoingConnections());

		undoAll();
		assertEquals(1, _cm.getNumConnections());
		// Undo brings back the original Connection object, not just a connection with the original
		// direction.
		assertSame(c.getConnectionRef(), _cm.getConnectionRefs().nextElement());
		assertTrue(a.getNodeRef().hasOutgoingConnections());
		assertFalse(lp.getNodeRef().hasOutgoingConnections());
	}

	@Test
	public void aBendIsAddedAfterTheGivenPointAndUndoTakesItOut() throws Exception
	{
		GraphicalConcept a = concept("sun", 100, 100);
		GraphicalLinkingPhrase lp = new GraphicalLinkingPhrase(new LinkingPhrase("warms"));
		lp.setX(300);
		lp.setY(100);
		CMapAddConceptEvt addA = new CMapAddConceptEvt(null);
		addA._ge = a;
		post(addA, new ObjectId());
		CMapAddLinkingPhraseEvt addLp = new CMapAddLinkingPhraseEvt(null);
		addLp._ge = lp;
		post(addLp, new ObjectId());
		GraphicalConnection c = connection(a, lp);
		_rec._changes.clear();

		nlk.event.cmap.CMapAddConnectionCtrlPtEvt bend = new nlk.event.cmap.CMapAddConnectionCtrlPtEvt(null);
		bend._ge = c;
		// Both bends use index 0, and the later one ends up first in the list, so each new bend
		// goes in ahead of those already at that position.
		bend._ctrlPt = 0;
		bend._x = 200;
		bend._y = 160;
		post(bend, new ObjectId());
		bend = new nlk.event.cmap.CMapAddConnectionCtrlPtEvt(null);
		bend._ge = c;
		bend._ctrlPt = 0;
		bend._x = 150;
		bend._y = 140;
		post(bend, new ObjectId());
		java.util.Enumeration e = c.getControlPointRefs();
		// (150, 140) was added second but comes first.
		assertEquals(new Point(150, 140), e.nextElement());
		assertEquals(new Point(200, 160), e.nextElement());
		assertFalse(e.hasMoreElements());

		undoAll();
		// Undoing both additions leaves the connection straight.
		assertFalse(c.getControlPointRefs().hasMoreElements());
	}

	@Test
	public void mergingTwoConceptsKeepsTheConnectionsOfBothAndUndoSplitsThemAgain() throws Exception
	{
		GraphicalConcept a = concept("Clouds", 100, 100);
		// Both concepts have the label Clouds, and each has its own phrase below it.
		GraphicalConcept b = concept("Clouds", 300, 100);
		GraphicalLinkingPhrase lpA = new GraphicalLinkingPhrase(new LinkingPhrase("bring"));
		GraphicalLinkingPhrase lpB = new GraphicalLinkingPhrase(new LinkingPhrase("hide"));
		lpA.setX(100);
		lpA.setY(200);
		lpB.setX(300);
		lpB.setY(200);
		GraphicalEntity[] nodes = { a, b, lpA, lpB };
		for (int i = 0; i < nodes.length; i++)
		{
			// The first two array entries are concepts and the last two phrases, so the array
			// order decides which add event each gets.
			nlk.event.cmap.CMapAddEntityEvt add = (i < 2) ? new CMapAddConceptEvt(null) : new CMapAddLinkingPhraseEvt(null);
			add._ge = nodes[i];
			post(add, new ObjectId());
		}
		connection(a, lpA);
		connection(b, lpB);
		_rec._changes.clear();

		CMapMergeNodesEvt merge = new CMapMergeNodesEvt(null);
		// a is the node that remains; b's connections move to it.
		merge._ge = a;
		merge._vNodesToMerge = new Vector();
		merge._vNodesToMerge.add(a);
		merge._vNodesToMerge.add(b);
		post(merge, null);
		assertEquals(1, _cm.getNumConcepts());
		// Both connections survive, now both leaving a.
		assertEquals(2, _cm.getNumConnections());
		Enumeration e = a.getNodeRef().getOutgoingConnectionRefs();
		assertSame(lpA.getNodeRef(), ((Connection)e.nextElement()).getSecondNodeRef());
		// a's outgoing connections list its own first, then the one taken over from b.
		assertSame(lpB.getNodeRef(), ((Connection)e.nextElement()).getSecondNodeRef());
		// The last notice is CMapNodesMergedEvt, after any notices for the steps of the merge.
		assertTrue(_rec._changes.lastElement() instanceof CMapNodesMergedEvt);

		undoAll();
		assertEquals(2, _cm.getNumConcepts());
		// After undo, b has its own connection to hide again.
		assertSame(lpB.getNodeRef(), ((Connection)b.getNodeRef().getOutgoingConnectionRefs().nextElement()).getSecondNodeRef());
		// a is back to its one connection, to bring.
		assertEquals(1, count(a.getNodeRef().getOutgoingConnectionRefs()));
	}

	static int count(Enumeration e)
	{
		// Counting reads the enumeration to the end, so it cannot be used again afterwards.
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	@Test
	public void aResourceLinkAddedToAConceptIsListedFromItsIconAndDeletingTheGroupIsUndone() throws Exception
	{
		GraphicalConcept gc = concept("Sun", 100, 80);
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, new ObjectId());
		ResourceGroup rg = new ResourceGroup();
		// The group belongs to gc's node, and the graphical group is drawn with gc.
		rg.setNodeRef(gc.getNodeRef());
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, gc);
		ResourceLink rl = new ResourceLink(null, "sun", "", "sun", "image/gif", new Vector());
		GraphicalResourceLink grl = new GraphicalResourceLink(rl, "image/gif");
		grl.setGraphicalResourceGroupRef(grg);
		// a group is attached as transient; a stored link in it makes it stored with the concept
		ObjectId action = new ObjectId();
		CMapAddResourceGroupEvt addGroup = new CMapAddResourceGroupEvt(null);
		addGroup._ge = grg;
		addGroup._bTransient = true;
		post(addGroup, action);
		CMapAddResourceLinkEvt addLink = new CMapAddResourceLinkEvt(null);
		addLink._ge = grl;
		// The link goes into the group set on grl above, under the same action as the group.
		post(addLink, action);
		assertSame(rg, gc.getNodeRef().getResourceGroupRefs().nextElement());
		assertSame(rl, rg.getResourceLinkRefs().nextElement());
		// The group is visible once it holds a link.
		assertTrue(grg.isVisible());

		CMapShowResourceLinksEvt show = new CMapShowResourceLinksEvt(null);
		show._ge = grg;
		post(show, null);
		assertTrue(_cmc.getResourceGroupLinksPopup().isVisible());
		// The popup is hidden before the delete so that it does not stay open.
		_cmc.hideResourceGroupLinksPopup();

		_rec._changes.clear();
		CMapDeleteResourceGroupEvt del = new CMapDeleteResourceGroupEvt(null);
		del._ge = grg;
		post(del, new ObjectId());
		// Deleting the group removes it from the node's complete list of groups.
		assertFalse(gc.getNodeRef().getAllResourceGroupRefs().hasMoreElements());
		undoAll();
		assertSame(rg, gc.getNodeRef().getResourceGroupRefs().nextElement());
		// Undo restores the same group and link objects.
		assertSame(rl, rg.getResourceLinkRefs().nextElement());
	}

	@Test
	public void undoingALinkAddedToAConceptWithoutAGroupLeavesNoGroup() throws Exception
	{
		GraphicalConcept gc = concept("Sun", 100, 80);
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		post(add, new ObjectId());
		ResourceLink rl = new ResourceLink(null, "sun", "", "sun", "image/gif", new Vector());
		GraphicalResourceLink grl = new GraphicalResourceLink(rl, "image/gif");
		_rec._changes.clear();
		CMapAddResourceLinkEvt addLink = new CMapAddResourceLinkEvt(null);
		addLink._ge = grl;
		// No group is given, only the concept to add the link to.
		addLink._geAddTo = gc;
		post(addLink, null);
		// Adding the link created a group on the concept.
		assertTrue(gc.getNodeRef().getAllResourceGroupRefs().hasMoreElements());
		undoAll();
		// Undo removes the link and also the group that the add created.
		assertFalse(gc.getNodeRef().getAllResourceGroupRefs().hasMoreElements());
	}
}
