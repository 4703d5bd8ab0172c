package nlk.util.taxonomy;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;

/**
 * Describes the shape (topology) of a concept map by a few features, so that
 * maps can be indexed and searched by their shape:
 * <pre>
 * topoConcepts        the number of concepts
 * topoLinkingPhrases  the number of linking phrases
 * topoPropositions    the number of propositions (concept - linking phrase - concept)
 * topoMaxBranching    the most propositions going out of one concept
 * topoLevels          the number of levels below the top concepts: the longest of the
 *                     distances (in propositions) from a top concept to the concepts it reaches
 * topoCrossLinks      the propositions that reach a concept already reached another way
 * topoLevel           the class of the map, from these:
 *                     0 no concepts, 1 concepts only, 2 a chain of propositions,
 *                     3 branching, 4 a hierarchy of three levels or more,
 *                     5 a hierarchy with cross links
 * </pre>
 * The top concepts are the root concept of the map, else the concepts no
 * proposition reaches (or, for cycles only, the concept with the most
 * propositions going out).
 */
public class TopologicalTaxonomy
{
	private TopologicalTaxonomy()
	{
	}

	/**
	 * @return the features of the map, name to value (both String)
	 */
	public static Map getFeatureTable(ConceptMap cMap)
	{
		Map table = new HashMap();
		// concept -> the concepts its propositions lead to (one entry a proposition)
		Hashtable targets = new Hashtable();
		// Every concept some proposition leads to; the concepts left out may become tops.
		Set reached = new HashSet();
		int nConcepts = 0, nLPs = 0, nProps = 0, maxBranching = 0;

		for (Enumeration e = cMap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			nConcepts++;
			Vector to = new Vector();
			for (Enumeration out = c.getOutgoingConnectionRefs(); out.hasMoreElements();) {
				Node n = ((Connection)out.nextElement()).getSecondNodeRef();
				if (n instanceof LinkingPhrase) {
					// A phrase may lead to several concepts, each a proposition: A to a phrase
					// leading to B and C counts 2.
					for (Enumeration out2 = n.getOutgoingConnectionRefs(); out2.hasMoreElements();) {
						Node n2 = ((Connection)out2.nextElement()).getSecondNodeRef();
						if (n2 instanceof Concept) {
							// Not deduplicated: two phrases from A to the same B put B in twice,
							// counting two propositions.
							to.addElement(n2);
							reached.add(n2);
						}
					}
				}
				else if (n instanceof Concept) {
					// a concept joined to a concept without a linking phrase
					to.addElement(n);
					reached.add(n);
				}
			}
			nProps += to.size();
			maxBranching = Math.max(maxBranching, to.size());
			targets.put(c, to);
		}
		for (Enumeration e = cMap.getLinkingPhraseRefs(); e.hasMoreElements(); e.nextElement())
			nLPs++;

		// the top concepts
		Vector tops = new Vector();
		Concept root = cMap.getRootConceptRef();
		// A root set on the map is the only top, so concepts not reached from it get no depth and
		// add nothing to levels or cross links.
		if (root != null)
			tops.addElement(root);
		else {
			for (Enumeration e = cMap.getConceptRefs(); e.hasMoreElements();) {
				Object c = e.nextElement();
				if (!reached.contains(c))
					tops.addElement(c);
			}
			// Only when every concept is reached, so all lie on cycles; ties go to the first
			// enumerated, as only a larger count replaces best.
			if (tops.isEmpty() && nConcepts > 0) {
				Object best = null;
				int most = -1;
				for (Enumeration e = cMap.getConceptRefs(); e.hasMoreElements();) {
					Object c = e.nextElement();
					int n = ((Vector)targets.get(c)).size();
					if (n > most) {
						most = n;
						best = c;
					}
				}
				tops.addElement(best);
			}
		}

		// distances from the top concepts, and the propositions that reach a concept again
		Hashtable depth = new Hashtable();
		LinkedList queue = new LinkedList();
		// All tops start at depth 0, so this breadth-first pass gives each concept its shortest
		// distance from any top.
		for (int i = 0; i < tops.size(); i++) {
			depth.put(tops.elementAt(i), Integer.valueOf(0));
			queue.addLast(tops.elementAt(i));
		}
		int levels = 0, crossLinks = 0;
		while (!queue.isEmpty()) {
			Object c = queue.removeFirst();
			int d = ((Integer)depth.get(c)).intValue();
			Vector to = (Vector)targets.get(c);
			for (int i = 0; to != null && i < to.size(); i++) {
				Object t = to.elementAt(i);
				// Any target already given a depth is a cross link, a way back to a top included:
				// in the cycle A to B to A the link back counts 1.
				if (depth.containsKey(t)) {
					crossLinks++;
					continue;
				}
				depth.put(t, Integer.valueOf(d + 1));
				levels = Math.max(levels, d + 1);
				queue.addLast(t);
			}
		}

		// The tests run in order, so that cycle (no branching, one cross link, levels 1) is class
		// 3, not 2.
		int level;
		if (nConcepts == 0)
			level = 0;
		else if (nProps == 0)
			level = 1;
		else if (maxBranching <= 1 && crossLinks == 0)
			level = 2;
		else if (levels < 3)
			level = 3;
		else if (crossLinks == 0)
			level = 4;
		else
			level = 5;

		table.put("topoConcepts", String.valueOf(nConcepts));
		table.put("topoLinkingPhrases", String.valueOf(nLPs));
		table.put("topoPropositions", String.valueOf(nProps));
		table.put("topoMaxBranching", String.valueOf(maxBranching));
		table.put("topoLevels", String.valueOf(levels));
		table.put("topoCrossLinks", String.valueOf(crossLinks));
		table.put("topoLevel", String.valueOf(level));
		return table;
	}
}
