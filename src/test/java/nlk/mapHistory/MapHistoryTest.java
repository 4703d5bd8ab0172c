package nlk.mapHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapConceptAddedEvt;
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
	Action act(Action a, ObjectId eventId)
	{
		a.setEventId(eventId);
		return a;
	}

	@Test
	public void actionsOfOneUserActionMakeOneStepAndADragKeepsItsStep() throws Exception
	{
		MapHistory mh = new MapHistory();
		assertEquals(0, mh.getStepCount());
		assertEquals(-1, mh.getLastActionIndexForStep(0));

		// recording starts with the map as it is: step 0
		mh.appendAction(act(new ReplaceCMapAction("800", "ann", new ConceptMap()), null), null);
		// a concept added: step 1
		ObjectId add = new ObjectId();
		GraphicalConcept water = new GraphicalConcept(new Concept("water"));
		CMapConceptAddedEvt added = new CMapConceptAddedEvt(null);
		added._ge = water;
		mh.appendAction(act(new EntityAddedAction("001", "ann", new Vector(), false), add), added);
		// a concept deleted with its connection (one user action, two actions): step 2
		ObjectId del = new ObjectId();
		mh.appendAction(act(new EntityDeletedAction("002", "ann", new Vector()), del), null);
		mh.appendAction(act(new EntityDeletedAction("002", "ann", new Vector()), del), null);
		// a drag: its later moves replace the first one, in the same step 3
		ObjectId drag = new ObjectId();
		mh.appendAction(act(new EntityModifiedAction("604", "bob", water.getId(), 10, 10), drag), null);
		Action last = act(new EntityModifiedAction("604", "bob", water.getId(), 50, 70), drag);
		mh.changeLastAction(last, null);

		assertEquals(5, mh.getActionCount());
		assertEquals(3, mh.getMaxStepNumber());
		assertEquals(4, mh.getStepCount());
		assertEquals(2, mh.getStepNumberForActionIndex(2));
		assertEquals(2, mh.getStepNumberForActionIndex(3));
		assertEquals(3, mh.getLastActionIndexForStep(2));
		assertEquals(4, mh.getLastActionIndexForStep(3));
		assertSame(last, mh.getLastAction());
		assertEquals(-1, mh.getLastActionIndexForStep(4));

		// one line an action for the export, after the header
		assertEquals(5, mh.getExportStrings().size());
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

		MapHistory saved = (MapHistory)Cloner.deepCopy(mh);
		assertNotNull(saved.getLastSavedRecordingDate());
		assertEquals(1, saved.getMaxStepNumber());
		assertEquals(2, saved.getExportStrings().size());
	}
}
