package nlk.triple;

import static org.junit.Assert.assertEquals;

import core.base.Core;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import nlk.autolayout.AutolayoutMod;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.cmap.CMapRenderMod;
import nlk.util.CMapOutlineHelper;

import org.junit.Test;

/**
 * A map's outline, as the map window's outline export writes it, is read back by TripleMod's
 * outline import as the same map.
 */
public class OutlineRoundTripTest
{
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
		Core core = new Core();
		TripleMod triple = new TripleMod();
		Vector v = new Vector();
		v.add(new CMapRenderMod());
		v.add(new AutolayoutMod());
		v.add(triple);
		core.startModules(v);

		String text = "plants\tgrow\troots\nplants\thave\tleaves\nleaves\tlose\twater\nroots\tabsorb\twater\nsun\n";
		ConceptMap cm = triple.createCMapFromTabbedTripleStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
		StringWriter w = new StringWriter();
		CMapOutlineHelper.writeOutline(cm, w);
		ConceptMap back = triple.createCmapFromTabbedTripleStreamOutline(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));
		assertEquals(5, back.getNumConcepts());
		assertEquals(propositions(cm), propositions(back));
	}
}
