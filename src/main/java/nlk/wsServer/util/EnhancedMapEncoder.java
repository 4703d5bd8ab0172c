package nlk.wsServer.util;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 * <p>A map encoded by XmlMapEncoder, which also gives the shortest paths from a concept
 * up to the roots of the map (the concepts nothing leads to).</p>
 */
public class EnhancedMapEncoder extends XmlMapEncoder
{
	public EnhancedMapEncoder(CMapComponent cmc)
	{
		super(cmc);
		// _cm is still null while the superclass constructor runs.
		_cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
	}

	/**
	 * The shortest paths (each a Vector of Concepts, starting with the concept) from the
	 * concept up to a root of the map; a root's only path is itself.
	 */
	public Vector getShortestPaths(Concept c)
	{
		Vector paths = new Vector();
		Vector first = new Vector();
		first.addElement(c);
		Vector frontier = new Vector();
		frontier.addElement(first);
		Vector seen = new Vector();
		seen.addElement(c);
		// Breadth-first, one level per pass; the loop stops after the first level that reaches a
		// root, so every path returned has the same, shortest length.
		while (!frontier.isEmpty() && paths.isEmpty()) {
			Vector next = new Vector();
			for (int i = 0; i < frontier.size(); i++) {
				Vector path = (Vector)frontier.elementAt(i);
				Concept last = (Concept)path.lastElement();
				Vector ups = upstream(last);
				if (ups.isEmpty()) {
					paths.addElement(path);
					continue;
				}
				for (int j = 0; j < ups.size(); j++) {
					Concept u = (Concept)ups.elementAt(j);
					// seen is extended only after a whole level, so a concept reached by two paths
					// at the same level ends both of them.
					if (seen.contains(u))
						continue;
					Vector p = new Vector(path);
					p.addElement(u);
					next.addElement(p);
				}
			}
			for (int i = 0; i < next.size(); i++)
				seen.addElement(((Vector)next.elementAt(i)).lastElement());
			frontier = next;
		}
		// No root was reached, e.g. every way up runs into a cycle: the concept alone is the path.
		if (paths.isEmpty())
			paths.addElement(first);
		return paths;
	}

	/** The concepts leading to the concept (directly or through a linking phrase). */
	protected Vector upstream(Concept c)
	{
		Vector v = new Vector();
		for (Enumeration e = c.getIncomingConnectionRefs(); e.hasMoreElements(); ) {
			Node from = ((Connection)e.nextElement()).getFirstNodeRef();
			if (from instanceof Concept) {
				if (!v.contains(from))
					v.addElement(from);
			}
			else if (from != null)
				for (Enumeration e2 = from.getIncomingConnectionRefs(); e2.hasMoreElements(); ) {
					Node n = ((Connection)e2.nextElement()).getFirstNodeRef();
					if (n instanceof Concept && !v.contains(n))
						v.addElement(n);
				}
		}
		return v;
	}

	protected ConceptMap _cm;
}
