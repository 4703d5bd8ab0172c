package nlk.listView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.cmap.CMapRenderMod;
import nlk.util.CMapComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * Propositions typed in the list view go into the map as ListViewMod puts them there
 * (InsertPropositionHelper, carried out by CMapRenderMod): concepts and linking phrases
 * already in the map are reused.
 */
public class InsertPropositionTest
{
	Core _core;
	CMapComponent _cmc;
	ConceptMap _cm;

	@Before
	public void setUp()
	{
		// Only CMapRenderMod is started: the helper's insertions are carried out by it through the
		// Core, so without it the map would stay empty.
		_core = new Core();
		Vector v = new Vector();
		v.add(new CMapRenderMod());
		_core.startModules(v);
		_cm = new ConceptMap();
		_cmc = new CMapComponent(new GraphicalConceptMap(_cm));
	}

	/**
	 * The first concept in the map whose label equals this one, or null when none has it.
	 */
	Concept concept(String label)
	{
		for (Enumeration e = _cm.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			if (c.getLabel().equals(label))
				return c;
		}
		return null;
	}

	/**
	 * The node at the far end of n's first outgoing connection; n must have at least one.
	 */
	Node next(Node n)
	{
		return ((Connection)n.getOutgoingConnectionRefs().nextElement()).getSecondNodeRef();
	}

	@Test
	public void aPropositionAndASecondOneFromTheSameConceptAndLinkingPhrase() throws Exception
	{
		InsertPropositionHelper helper = new InsertPropositionHelper(_cmc, _core);
		helper.insertProposition("plants", "need", "water");
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(1, _cm.getNumLinkingPhrases());
		// Two connections: plants to need, and need to water.
		assertEquals(2, _cm.getNumConnections());
		Node need = next(concept("plants"));
		assertTrue(need instanceof LinkingPhrase);
		assertEquals("need", need.getLabel());
		assertSame(concept("water"), next(need));

		// "plants need sunlight": the linking phrase from plants is reused
		helper.insertProposition("plants", "need", "sunlight");
		assertEquals(3, _cm.getNumConcepts());
		assertEquals(1, _cm.getNumLinkingPhrases());
		// Only one new connection, need to sunlight, because plants to need is shared.
		assertEquals(3, _cm.getNumConnections());
		assertNotNull(concept("sunlight"));

		// the same proposition again adds nothing
		helper.insertProposition("plants", "need", "water");
		assertEquals(3, _cm.getNumConcepts());
		assertEquals(3, _cm.getNumConnections());
	}
}
