/*
 * Grows one map step by step in the shared ConceptMap and, after each change, reads
 * TopologicalTaxonomy's feature table, whose values are strings. The helpers add a concept, a
 * proposition made of a new linking phrase and two connections, and each connection on both its
 * ends and in the map.
 */
package nlk.util.taxonomy;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;

import org.junit.Test;

/**
 * The shape of a map as the indexer stores it: a chain, then a hierarchy, then one with a cross
 * link.
 */
public class TopologicalTaxonomyTest
{
	ConceptMap _cm = new ConceptMap();

	Concept concept(String s) throws Exception
	{
		Concept c = new Concept(s);
		_cm.addConceptRef(c);
		return c;
	}

	/**
	 * Each call makes its own linking phrase, so two need propositions from plants give two
	 * phrases, not one shared phrase.
	 */
	void prop(Concept a, String lp, Concept b) throws Exception
	{
		LinkingPhrase l = new LinkingPhrase(lp);
		_cm.addLinkingPhraseRef(l);
		connect(a, l);
		connect(l, b);
	}

	/**
	 * Registers c as outgoing on a, as incoming on b, and in the map.
	 */
	void connect(nlk.base.Node a, nlk.base.Node b) throws Exception
	{
		Connection c = new Connection(a, b);
		a.addOutgoingConnectionRef(c);
		b.addIncomingConnectionRef(c);
		_cm.addConnectionRef(c);
	}

	@Test
	public void theLevelGrowsWithBranchingDepthAndCrossLinks() throws Exception
	{
		// Expected topoLevel: 0 for the empty map, 1 for one concept, 2 for a single proposition,
		// 3 once plants branches.
		assertEquals("0", TopologicalTaxonomy.getFeatureTable(_cm).get("topoLevel"));
		Concept plants = concept("plants");
		assertEquals("1", TopologicalTaxonomy.getFeatureTable(_cm).get("topoLevel"));
		Concept water = concept("water");
		prop(plants, "need", water);
		assertEquals("2", TopologicalTaxonomy.getFeatureTable(_cm).get("topoLevel"));
		Concept light = concept("light");
		prop(plants, "need", light);
		assertEquals("3", TopologicalTaxonomy.getFeatureTable(_cm).get("topoLevel"));
		Concept rain = concept("rain");
		Concept clouds = concept("clouds");
		prop(water, "falls as", rain);
		prop(rain, "comes from", clouds);
		// After adding the chain water, rain, clouds, the table gives 3 topoLevels, topoLevel 4
		// and topoMaxBranching 2 from plants.
		Map t = TopologicalTaxonomy.getFeatureTable(_cm);
		assertEquals("3", t.get("topoLevels"));
		assertEquals("4", t.get("topoLevel"));
		assertEquals("2", t.get("topoMaxBranching"));
		// clouds give water leads back to water, counted as one cross link; this makes five
		// propositions in all.
		prop(clouds, "give", water);
		t = TopologicalTaxonomy.getFeatureTable(_cm);
		assertEquals("1", t.get("topoCrossLinks"));
		assertEquals("5", t.get("topoLevel"));
		assertEquals("5", t.get("topoPropositions"));
	}
}
