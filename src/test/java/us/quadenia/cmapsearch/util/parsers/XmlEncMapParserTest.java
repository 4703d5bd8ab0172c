package us.quadenia.cmapsearch.util.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.wsServer.util.XmlMapEncoder;

import org.junit.Test;

/**
 * The structure DocumentBuilder weighs a map's words by: concepts upstream and downstream
 * (through linking phrases) and the paths up to the roots, a cycle included.
 */
public class XmlEncMapParserTest
{
	/**
	 * Adds the phrase as two connections, a to the phrase and the phrase to b, so b is downstream
	 * of a through it. Each call makes a new phrase, even for a repeated word.
	 */
	private static void link(ConceptMap cm, Concept a, String phrase, Concept b) throws Exception
	{
		LinkingPhrase lp = new LinkingPhrase(cm, phrase);
		cm.addLinkingPhraseRef(lp);
		cm.addConnectionRef(new Connection(a, lp, cm));
		cm.addConnectionRef(new Connection(lp, b, cm));
	}

	@Test
	public void pathsToTheRootsFollowLinkingPhrasesAndStopAtCycles() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(new ResourceInfo(cm, "Plants", "", "", "", new MIMEType("x-cmap", "x-storable")));
		Concept plants = new Concept(cm, "Plants");
		Concept leaves = new Concept(cm, "Leaves");
		Concept light = new Concept(cm, "Light");
		Concept sun = new Concept(cm, "Sun");
		cm.addConceptRef(plants);
		cm.addConceptRef(leaves);
		cm.addConceptRef(light);
		cm.addConceptRef(sun);
		link(cm, plants, "have", leaves);
		link(cm, leaves, "catch", light);
		link(cm, sun, "gives", light);
		link(cm, light, "warms", leaves);   // a cycle: leaves -> light -> leaves
		cm.makeConsistent();   // the nodes hold their connections, as in a window's map

		XmlEncMapParser p = new XmlEncMapParser(new XmlMapEncoder(cm).getEncodedMap());
		String[] concepts = p.getConcepts();
		assertEquals(Arrays.asList("Plants", "Leaves", "Light", "Sun"), Arrays.asList(concepts));
		// Light's index. The assertion above pins getConcepts to the order the concepts were added
		// in.
		int iLight = 2;
		// The order of upstream concepts is not pinned, so only size and membership are checked.
		Vector up = new Vector(Arrays.asList(p.getUpstreamConcepts(iLight)));
		assertEquals(2, up.size());
		assertEquals(true, up.contains("Leaves") && up.contains("Sun"));
		assertArrayEquals(new String[] { "Leaves" }, p.getDownstreamConcepts(iLight));
		// Light is one step from the root Sun, two from the root Plants
		assertArrayEquals(new String[] { "Light", "Sun" }, p.getShortestPathToRoot(iLight));
		// Two entries, one for each root that reaches Light: Sun directly, Plants through Leaves.
		assertEquals(2, p.getIndexesToRoot(iLight).size());
		// a root's only path is itself
		assertArrayEquals(new String[] { "Plants" }, p.getShortestPathToRoot(0));
	}

	@Test
	public void encodingAgainTakesTheConceptsAddedSince() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(new ResourceInfo(cm, "Plants", "", "", "", new MIMEType("x-cmap", "x-storable")));
		Concept plants = new Concept(cm, "Plants");
		cm.addConceptRef(plants);
		cm.makeConsistent();
		XmlMapEncoder encoder = new XmlMapEncoder(cm);
		// This first result is dropped. The same encoder is reused below, so the test fails if it
		// returns this encoding after the map has changed.
		encoder.getEncodedMap();

		Concept leaves = new Concept(cm, "Leaves");
		cm.addConceptRef(leaves);
		link(cm, plants, "have", leaves);
		// Run again so the nodes hold the new connection before the second encoding.
		cm.makeConsistent();
		XmlEncMapParser p = new XmlEncMapParser(encoder.getEncodedMap());
		assertEquals(Arrays.asList("Plants", "Leaves"), Arrays.asList(p.getConcepts()));
		assertArrayEquals(new String[] { "Leaves" }, p.getDownstreamConcepts(0));
	}
}
