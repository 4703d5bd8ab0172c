/*
 * Checks MapHistory's step bookkeeping. Actions that share an event id form one step, and
 * changeLastAction replaces the last action instead of adding one. It also checks the
 * one-line-per-action export and the history's state after a serialization round trip through
 * Cloner.deepCopy. The last test records a real map under a Core running CMapRenderMod and a
 * change recorder. It then deep-copies the history and replays it through
 * MapHistoryStorableEventHandler. The starting snapshot must hold only the first concept, and the
 * replayed add must restore the second one at its position.
 */
package nlk.mapHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.io.File;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapRenderMod;
import nlk.cmap.CMapRenderModTest;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.Cloner;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.ReplaceCMapAction;

import org.junit.Test;

/**
 * The recording of a map as MapHistoryMod makes and plays it: the actions grouped into the steps
 * the player's slider goes through, and the lines of the export.
 */
public class MapHistoryTest
{
	/**
	 * Tags the action with an event id and returns the same action, so that it can be built and
	 * appended in one expression.
	 */
	Action act(Action a, ObjectId eventId)
	{
		a.setEventId(eventId);
		return a;
	}

	@Test
	public void actionsOfOneUserActionMakeOneStepAndADragKeepsItsStep() throws Exception
	{
		// An empty history has no steps, and asking for the last action of a missing step gives
		// -1.
		MapHistory mh = new MapHistory();
		assertEquals(0, mh.getStepCount());
		assertEquals(-1, mh.getLastActionIndexForStep(0));

		// recording starts with the map as it is: step 0
		mh.appendAction(act(new ReplaceCMapAction("800", "ann", new ConceptMap()), null), null);
		// a concept added: step 1
		ObjectId add = new ObjectId();
		// The added event carries the graphical concept, whose label "water" appears in that
		// action's export line.
		GraphicalConcept water = new GraphicalConcept(new Concept("water"));
		CMapConceptAddedEvt added = new CMapConceptAddedEvt(null);
		added._ge = water;
		mh.appendAction(act(new EntityAddedAction("001", "ann", new Vector(), false), add), added);
		// a concept deleted with its connection (one user action, two actions): step 2
		ObjectId del = new ObjectId();
		// Both deletions share the id del, so they count as one step even though they are two
		// actions.
		mh.appendAction(act(new EntityDeletedAction("002", "ann", new Vector()), del), null);
		mh.appendAction(act(new EntityDeletedAction("002", "ann", new Vector()), del), null);
		// a drag: its later moves replace the first one, in the same step 3
		ObjectId drag = new ObjectId();
		mh.appendAction(act(new EntityModifiedAction("604", "bob", water.getId(), 10, 10), drag), null);
		Action last = act(new EntityModifiedAction("604", "bob", water.getId(), 50, 70), drag);
		// Replaces the drag's first move rather than appending, so the drag stays one action in
		// step 3.
		mh.changeLastAction(last, null);

		// Trace: the actions are replace, add, delete, delete and move, five in all; their steps
		// are 0, 1, 2, 2 and 3, so the largest step is 3 and there are four steps.
		assertEquals(5, mh.getActionCount());
		assertEquals(3, mh.getMaxStepNumber());
		assertEquals(4, mh.getStepCount());
		assertEquals(2, mh.getStepNumberForActionIndex(2));
		assertEquals(2, mh.getStepNumberForActionIndex(3));
		assertEquals(3, mh.getLastActionIndexForStep(2));
		assertEquals(4, mh.getLastActionIndexForStep(3));
		assertSame(last, mh.getLastAction());
		// Step 4 is past the largest step, so no action index exists for it.
		assertEquals(-1, mh.getLastActionIndexForStep(4));

		// one line an action for the export, after the header
		assertEquals(5, mh.getExportStrings().size());
		// Export entry i belongs to action i, and its first tab-separated field is the step
		// number: entry 1 is the add in step 1, and entry 4 is the drag in step 3.
		String line = (String)mh.getExportStrings().elementAt(1);
		assertTrue(line, line.startsWith("1\t"));
		assertTrue(line, line.endsWith("\tann\t001\tConcept Added: water\n"));
		assertTrue(((String)mh.getExportStrings().elementAt(4)).startsWith("3\t"));
		assertTrue(MapHistory.getExportHeaderRow().endsWith("\n"));
	}

	@Test
	public void aSavedRecordingKeepsItsStepsAndTheTimeItWasSaved() throws Exception
	{
		MapHistory mh = new MapHistory();
		mh.appendAction(act(new ReplaceCMapAction("800", "ann", new ConceptMap()), null), null);
		mh.appendAction(act(new EntityAddedAction("001", "ann", new Vector(), false), new ObjectId()), null);

		// The deep copy serializes and reads back the history, and the copy must carry a
		// saved-recording date.
		MapHistory saved = (MapHistory)Cloner.deepCopy(mh);
		assertNotNull(saved.getLastSavedRecordingDate());
		// Two actions, replace and add, give a largest step of 1 and two export lines.
		assertEquals(1, saved.getMaxStepNumber());
		assertEquals(2, saved.getExportStrings().size());
	}

	/**
	 * Posts an add-concept event with the given position and a fresh action id; CMapRenderMod adds
	 * the concept to the component's map.
	 */
	static void addConcept(Core core, CMapComponent cmc, String label, int x, int y) throws Exception
	{
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		gc.setX(x);
		gc.setY(y);
		CMapAddConceptEvt add = new CMapAddConceptEvt(null);
		add._ge = gc;
		add._cmapComp = cmc;
		add._actionId = new ObjectId();
		core.postModuleEvt(add);
	}

	/**
	 * Returns the selected graphical representation of the first concept with the given label, or
	 * null if there is none.
	 */
	static GraphicalNode node(ConceptMap cm, String label)
	{
		for (java.util.Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			if (label.equals(c.getLabel()))
				return (GraphicalNode)c.getSelectedGraphicalRepRef();
		}
		return null;
	}

	/** A recording saved and read back replays from the map it started with, its steps in place. */
	@Test
	public void aSavedRecordingReplaysFromItsStartingMap() throws Exception
	{
		File dir = File.createTempFile("maphistorytest", "");
		dir.delete();
		System.setProperty("cmap.working.directory", dir.getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());
		// The recorder collects the change events CMapRenderMod posts; the last one is the beta
		// addition.
		CMapRenderModTest.Recorder rec = new CMapRenderModTest.Recorder();
		Vector mods = new Vector();
		mods.add(new CMapRenderMod());
		mods.add(rec);
		core.startModules(mods);
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(new ResourceInfo("Rec", "", "me", "me", new MIMEType("x-cmap/x-storable")));
		CMapComponent cmc = new CMapComponent(new GraphicalConceptMap(cm));
		addConcept(core, cmc, "alpha", 80, 60);

		// recording: the starting map (step 0), then a concept added
		MapHistoryStorableEventHandler h = new MapHistoryStorableEventHandler(null, core);
		MapHistory mh = new MapHistory();
		// The snapshot is taken while the map holds only alpha, and it becomes step 0.
		mh.appendAction(h.handleStartRecording(cm), null);
		addConcept(core, cmc, "beta", 250, 60);
		mh.appendAction(h.handleCMapEntityAddedEvt((CMapConceptAddedEvt)rec._changes.lastElement()), null);
		MapHistory saved = (MapHistory)Cloner.deepCopy(mh);

		// Rebuilds the starting map from the saved first action: only alpha, still at x 80, shows
		// that beta's later addition did not leak into the snapshot.
		ConceptMap start = h.handleReplaceCMapAction(saved.getActionAtIndex(0), cmc)._cmap;
		assertEquals(1, start.getNumConcepts());
		assertEquals(80, node(start, "alpha").getX());
		// The component wraps the replayed map's own graphical map, so the replayed add lands in
		// start.
		CMapComponent shown = new CMapComponent((GraphicalConceptMap)start.getSelectedGraphicalRepRef());
		// The handler turns the saved action into an event, and posting that event to the Core
		// adds beta back at x 250.
		core.postModuleEvt(h.handleEntityAddedAction((EntityAddedAction)saved.getActionAtIndex(1), shown));
		assertEquals(2, start.getNumConcepts());
		assertEquals(250, node(start, "beta").getX());
	}
}
