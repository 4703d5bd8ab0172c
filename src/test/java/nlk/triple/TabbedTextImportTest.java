package nlk.triple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import nlk.autolayout.AutolayoutMod;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapRenderMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;

import org.junit.Test;

/**
 * Propositions given as tabbed text become a map, which TripleMod then has laid out by
 * AutolayoutMod (AutolayoutReqEvt) as it does after an import.
 */
public class TabbedTextImportTest
{
	GraphicalNode node(ConceptMap cm, GraphicalConceptMap gcm, String label) throws Exception
	{
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			if (c.getLabel().equals(label))
				return (GraphicalNode)c.getGraphicalRepRef(gcm.getId());
		}
		return null;
	}

	@Test
	public void tabbedPropositionsMakeAMapThatIsLaidOutTopDown() throws Exception
	{
		Core core = new Core();
		TripleMod triple = new TripleMod();
		Vector v = new Vector();
		v.add(new CMapRenderMod());
		v.add(new AutolayoutMod());
		v.add(triple);
		core.startModules(v);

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
		core.postModuleEvt(new AutolayoutReqEvt(triple, cmc, p));

		GraphicalNode plants = node(cm, gcm, "plants");
		GraphicalNode water = node(cm, gcm, "water");
		GraphicalNode rain = node(cm, gcm, "rain");
		GraphicalNode light = node(cm, gcm, "light");
		assertTrue(plants.getY() < water.getY());
		assertTrue(water.getY() < rain.getY());
		assertEquals(water.getY(), light.getY());
		assertTrue(water.getX() != light.getX());
	}
}
