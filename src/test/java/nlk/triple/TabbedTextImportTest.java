/*
 * Starts a Core with only the render, autolayout and triple modules, then feeds TripleMod lines of
 * tab-separated concept, linking phrase and concept. One test checks the built map's counts and,
 * after an AutolayoutReqEvt, how four nodes are placed relative to each other. The other two write
 * the map's outline with CMapOutlineHelper, read it back through TripleMod's outline import and
 * compare sets of proposition strings. The node helper finds a concept's graphical form by label,
 * and propositions turns a map into strings that can be compared.
 */
package nlk.triple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import nlk.autolayout.AutolayoutMod;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapRenderMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapOutlineHelper;

import org.junit.Before;
import org.junit.Test;

/**
 * Propositions given as tabbed text become a map, which TripleMod then has laid out by
 * AutolayoutMod (AutolayoutReqEvt) as it does after an import; the map's outline, as the map
 * window's outline export writes it, is read back by TripleMod's outline import as the same map.
 */
public class TabbedTextImportTest
{
	/**
	 * Returns the graphical node, in gcm's view, of the first concept with this label, or null if
	 * none matches.
	 */
	GraphicalNode node(ConceptMap cm, GraphicalConceptMap gcm, String label) throws Exception
	{
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			if (c.getLabel().equals(label))
				return (GraphicalNode)c.getGraphicalRepRef(gcm.getId());
		}
		return null;
	}

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Core and
	 * TripleMod.
	 */
	Core core = new Core();
	TripleMod triple = new TripleMod();

	@Before
	public void startModules()
	{
		// AutolayoutMod has to be among the started modules for the layout request posted by the
		// first test to be handled.
		Vector v = new Vector();
		v.add(new CMapRenderMod());
		v.add(new AutolayoutMod());
		v.add(triple);
		core.startModules(v);
	}

	@Test
	public void tabbedPropositionsMakeAMapThatIsLaidOutTopDown() throws Exception
	{
		// plants, water, light, rain and the lone sun make five concepts; need and falls as are
		// the two phrases; the connections plants to need, need to water, need to light, water to
		// falls as and falls as to rain make five.
		String text = "plants\tneed\twater\nplants\tneed\tlight\nwater\tfalls as\train\n\nsun\n";
		ConceptMap cm = triple.createCMapFromTabbedTripleStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
		assertEquals(5, cm.getNumConcepts());
		// "plants need water" and "plants need light" share one linking phrase
		assertEquals(2, cm.getNumLinkingPhrases());
		assertEquals(5, cm.getNumConnections());

		GraphicalConceptMap gcm = (GraphicalConceptMap)cm.getGraphicalRepRefs().nextElement();
		CMapComponent cmc = new CMapComponent(gcm);
		AutolayoutParameters p = new AutolayoutParameters();
		p._lineShape = 1;
		// Positions are read right after posting, so the layout is taken to be done by the time
		// postModuleEvt returns.
		core.postModuleEvt(new AutolayoutReqEvt(triple, cmc, p));

		GraphicalNode plants = node(cm, gcm, "plants");
		GraphicalNode water = node(cm, gcm, "water");
		GraphicalNode rain = node(cm, gcm, "rain");
		GraphicalNode light = node(cm, gcm, "light");
		// Top-down layout: each target lies below its source, and water and light, both under
		// need, share a row at different x.
		assertTrue(plants.getY() < water.getY());
		assertTrue(water.getY() < rain.getY());
		assertEquals(water.getY(), light.getY());
		assertTrue(water.getX() != light.getX());
	}

	/**
	 * Adds each concept's label, then for each path from getOutgoingConnectionsTreeVector the
	 * label followed by each connection's second node, e.g. plants need water. A sorted set
	 * ignores order and duplicates, so two maps compare equal when they hold the same
	 * propositions.
	 */
	private static TreeSet propositions(ConceptMap cm)
	{
		TreeSet s = new TreeSet();
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			s.add(c.getLabel());
			Vector paths = cm.getOutgoingConnectionsTreeVector(c);
			for (int i = 0; i < paths.size(); i++) {
				StringBuffer sb = new StringBuffer(c.getLabel());
				Vector p = (Vector)paths.elementAt(i);
				for (int j = 0; j < p.size(); j++)
					sb.append(" ").append(((Connection)p.elementAt(j)).getSecondNodeRef().getLabel());
				s.add(sb.toString());
			}
		}
		return s;
	}

	@Test
	public void theOutlineExportImportsBackAsTheSameMap() throws Exception
	{
		// Four propositions plus the lone sun, which must also survive the outline round trip to
		// give five concepts back.
		String text = "plants\tgrow\troots\nplants\thave\tleaves\nleaves\tlose\twater\nroots\tabsorb\twater\nsun\n";
		ConceptMap cm = triple.createCMapFromTabbedTripleStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
		StringWriter w = new StringWriter();
		CMapOutlineHelper.writeOutline(cm, w);
		ConceptMap back = triple.createCmapFromTabbedTripleStreamOutline(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));
		assertEquals(5, back.getNumConcepts());
		assertEquals(propositions(cm), propositions(back));
	}

	@Test
	public void linkingPhrasesOfTheSameTextStayApartUnderTheirOwnConcepts() throws Exception
	{
		// "eats" under cat, dog and mouse; "sees" under cat and under dog, at the same depth
		String[] texts = {
			"dog\tchases\tcat\ncat\teats\tmouse\ndog\teats\tbone\nmouse\teats\tcheese\ngrass\n",
			"sun\twarms\tcat\ncat\tsees\tbird\nsun\tdries\tdog\ndog\tsees\tfox\n" };
		// Four phrases come back only if phrases with the same text under different concepts stay
		// separate: chases plus three eats in the first text, warms, dries plus two sees in the
		// second.
		for (int i = 0; i < texts.length; i++) {
			ConceptMap cm = triple.createCMapFromTabbedTripleStream(new ByteArrayInputStream(texts[i].getBytes("UTF-8")));
			StringWriter w = new StringWriter();
			CMapOutlineHelper.writeOutline(cm, w);
			ConceptMap back = triple.createCmapFromTabbedTripleStreamOutline(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));
			assertEquals(4, back.getNumLinkingPhrases());
			assertEquals(propositions(cm), propositions(back));
		}
	}
}
