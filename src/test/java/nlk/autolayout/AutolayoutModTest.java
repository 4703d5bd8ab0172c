/*
 * Starts CMapRenderMod, AutolayoutMod and a Recorder in one Core, then builds a three-node map,
 * plants-need-water, with water drawn above plants. Each test posts an AutolayoutReqEvt for the
 * map's component. It then reads the new node positions and connection bends straight from the
 * graphical objects, and reads the reply and the layout notice from the Recorder. The second test
 * captures the layout before and after, replays the accept request the way AutolayoutMod posts it,
 * and checks that its undo event restores every original coordinate.
 */
package nlk.autolayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.Module;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.cmap.CMapRenderMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.autolayout.AutolayoutReqReplyEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.util.CMapComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * A small map laid out through AutolayoutMod's request event, as CXLMod and TripleMod ask for
 * it, with CMapRenderMod giving the map the new layout.
 */
public class AutolayoutModTest
{
	/** Records the replies and layout notices. */
	public static class Recorder implements Module
	{
		/**
		 * Each AutolayoutReqReplyEvt seen, in arrival order; the tests expect exactly one per
		 * request.
		 */
		public Vector _replies = new Vector();
		/**
		 * Each CMapModifiedLayoutEvt seen; the second test clears it so that the accept notice
		 * comes first.
		 */
		public Vector _layouts = new Vector();
		protected Core _core;
		/**
		 * addEvtHandlers uses this core, so the core must call initialize before it.
		 */
		public void initialize(Core core) { _core = core; }
		public String getName() { return "Recorder"; }
		public String getVersion() { return "1"; }
		public String getDescription() { return "records layout replies"; }
		public void registerDSTypes() { }
		public void registerPopupTypes() { }
		public void addMenus() { }
		public void addEvtHandlers() throws Exception
		{
			// Handlers are found by their name strings, so renaming hndlReply or hndlLayout must
			// change these strings too.
			_core.registerForModuleEvt(this, new AutolayoutReqReplyEvt(), this, "hndlReply", 5);
			_core.registerForModuleEvt(this, new CMapModifiedLayoutEvt(), this, "hndlLayout", 5);
		}
		public void addDSInstances() { }
		public void getFromCore() { }
		public void initCompleted() { }
		public boolean okToTerminate() { return true; }
		public void preliminaryCleanup() { }
		public void finalCleanup() { }
		public void hndlReply(AutolayoutReqReplyEvt evt) { _replies.addElement(evt); }
		public void hndlLayout(CMapModifiedLayoutEvt evt) { _layouts.addElement(evt); }
	}

	Core _core;
	Recorder _rec;
	CMapComponent _cmc;
	ConceptMap _cm;
	GraphicalConcept _plants, _water;
	GraphicalLinkingPhrase _need;
	GraphicalConnection _c1, _c2;

	@Before
	public void setUp() throws Exception
	{
		_core = new Core();
		_rec = new Recorder();
		Vector v = new Vector();
		v.add(new CMapRenderMod());
		v.add(new AutolayoutMod());
		v.add(_rec);
		// The map events below are posted after this call, so CMapRenderMod must already be
		// handling them.
		_core.startModules(v);
		_cm = new ConceptMap();
		// One component wraps the graphical map; every event and layout request below refers to
		// this same object.
		_cmc = new CMapComponent(new GraphicalConceptMap(_cm));

		// water is drawn above plants: the layout has to turn the map over
		_water = new GraphicalConcept(new Concept("water"));
		_water.setX(120);
		_water.setY(40);
		_plants = new GraphicalConcept(new Concept("plants"));
		_plants.setX(100);
		_plants.setY(300);
		_need = new GraphicalLinkingPhrase(new LinkingPhrase("need"));
		_need.setX(400);
		_need.setY(200);
		CMapAddConceptEvt a = new CMapAddConceptEvt(null);
		a._ge = _water;
		// Going through the core rather than adding nodes directly lets CMapRenderMod wire the
		// model and the graphical map as the editor would.
		post(a);
		a = new CMapAddConceptEvt(null);
		a._ge = _plants;
		post(a);
		CMapAddLinkingPhraseEvt l = new CMapAddLinkingPhraseEvt(null);
		l._ge = _need;
		post(l);
		_c1 = connect(_plants, _need);
		_c2 = connect(_need, _water);
	}

	/**
	 * Attaches the shared component and a fresh action id before posting, so each setup step is a
	 * separate action.
	 */
	void post(CMapEvt evt) throws Exception
	{
		evt._cmapComp = _cmc;
		evt._actionId = new ObjectId();
		_core.postModuleEvt(evt);
	}

	GraphicalConnection connect(GraphicalNode from, GraphicalNode to) throws Exception
	{
		// The model connection joins the node references, while the graphical ends are set
		// separately; both are needed before the add event is posted.
		GraphicalConnection gc = new GraphicalConnection(new Connection(from.getNodeRef(), to.getNodeRef()));
		gc.setFirstGraphicalNodeRef(from);
		gc.setSecondGraphicalNodeRef(to);
		CMapAddConnectionEvt add = new CMapAddConnectionEvt(null);
		add._ge = gc;
		post(add);
		return gc;
	}

	@Test
	public void aHierarchicalLayoutPutsEachPropositionTopDownWithTheChosenLines() throws Exception
	{
		AutolayoutParameters p = new AutolayoutParameters();
		p._lineShape = 2; // polylines
		AutolayoutReqEvt req = new AutolayoutReqEvt(null, _cmc, p);
		// The assertions that follow expect the request to have been carried out and answered by
		// the time postModuleEvt returns.
		_core.postModuleEvt(req);

		assertEquals(1, _rec._replies.size());
		// The reply must name this component's own graphical map, not a copy.
		assertSame(_cmc.getGraphicalConceptMapRef(), ((AutolayoutReqReplyEvt)_rec._replies.firstElement()).getGraphicalCMap());

		// plants, then need, then water, each level below the one before
		assertTrue(_plants.getY() < _need.getY());
		assertTrue(_need.getY() < _water.getY());
		// The vertical gap between neighbouring levels is at least the configured minimum.
		assertTrue(_need.getY() - _plants.getY() >= p._minSpacingY);
		// the whole map starts near the top-left corner of the canvas
		assertEquals(25 + _plants.getHeight() / 2, _plants.getY(), 1);

		// the lines are polylines turning half way between the levels (one bend: the nodes are
		// in line)
		assertEquals(Integer.valueOf(4), _c1.getStyleSheet().get(GraphicalConnection.CONNECTION_LINE_STYLE));
		// plants and need share an x, which is why the polyline needs only one bend, as the
		// assertions below expect.
		assertEquals(_plants.getX(), _need.getX());
		Vector bends = new Vector();
		for (Enumeration e = _c1.getControlPointRefs(); e.hasMoreElements();)
			bends.add(e.nextElement());
		assertEquals(1, bends.size());
		// With centre coordinates, the bend's y is the mean of the two node y values, within one
		// pixel for integer rounding.
		int mid = (_plants.getY() + _need.getY()) / 2;
		assertEquals(mid, ((java.awt.Point)bends.get(0)).y, 1);
		assertEquals(_need.getX(), ((java.awt.Point)bends.get(0)).x, 1);

		// the map was told of the new layout
		assertEquals(1, _rec._layouts.size());
		// The notice carries the modify request it answers, and that request holds the layout that
		// was applied.
		CMapModifyLayoutEvt applied = ((CMapModifiedLayoutEvt)_rec._layouts.firstElement())._modifyLayoutRequestingEvt;
		assertNotNull(applied._newLayout);
	}

	@Test
	public void theLayoutAcceptedPutsBackTheOriginalOneWhenUndone() throws Exception
	{
		// Captured before the layout request, so it still holds water at y 40, plants at y 300 and
		// need at x 400.
		RestoreInfoCMapLayout orig = new RestoreInfoCMapLayout(_cmc.getGraphicalConceptMapRef());
		AutolayoutReqEvt req = new AutolayoutReqEvt(null, _cmc, new AutolayoutParameters());
		_core.postModuleEvt(req);
		assertTrue(_plants.getY() < _water.getY());
		// Captured after the layout, so it holds the positions the request computed.
		RestoreInfoCMapLayout laidOut = new RestoreInfoCMapLayout(_cmc.getGraphicalConceptMapRef());

		// as AutolayoutMod.okayed posts it: the new layout with the one it replaces
		_rec._layouts.clear();
		CMapModifyLayoutEvt ok = new CMapModifyLayoutEvt(null, _cmc, laidOut, orig);
		// Re-applies the computed layout; the notice it produces must carry one undo event that
		// puts orig back.
		_core.postModuleEvt(ok);
		CMapModifiedLayoutEvt done = (CMapModifiedLayoutEvt)_rec._layouts.firstElement();
		assertEquals(1, done._undoEvents.size());

		_core.postModuleEvt((CMapEvt)done._undoEvents.firstElement());
		// Replaying the undo restores the exact coordinates set in setUp, not just the earlier
		// order.
		assertEquals(300, _plants.getY());
		assertEquals(40, _water.getY());
		assertEquals(400, _need.getX());
	}
}
