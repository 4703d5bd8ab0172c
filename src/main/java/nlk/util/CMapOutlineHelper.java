package nlk.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;

/**
 * Writes a map as an indented text outline: each top concept (one nothing points to, or the first
 * of a cycle) on its own line, and under it, four spaces further in (a level of the outline
 * import), each linking phrase it leads to, with the concepts that phrase leads to four spaces
 * further again. A node already written is written
 * again by label but not followed a second time.
 */
public class CMapOutlineHelper
{
	private CMapOutlineHelper()
	{
	}

	/** Orders nodes by their cleaned up labels, ignoring case. */
	public static final Comparator NODE_LABEL_COMP = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			String s1 = cleanupLabel(((Node)o1).getLabel());
			String s2 = cleanupLabel(((Node)o2).getLabel());
			int c = s1.compareToIgnoreCase(s2);
			return (c != 0) ? c : s1.compareTo(s2);
		}
	};

	/**
	 * @return the label on one line: line breaks and runs of blanks become one space, ends trimmed
	 */
	public static String cleanupLabel(String s)
	{
		if (s == null)
			return "";
		return s.replaceAll("\\s+", " ").trim();
	}

	public static void writeOutline(ConceptMap cm, Writer w) throws IOException
	{
		Vector tops = new Vector();
		Vector all = new Vector();
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
		{
			Concept c = (Concept)e.nextElement();
			all.add(c);
			if (!c.hasIncomingConnections())
				tops.add(c);
		}
		Collections.sort(tops, NODE_LABEL_COMP);
		Collections.sort(all, NODE_LABEL_COMP);
		Set written = new HashSet();
		for (int i = 0; i < tops.size(); i++)
			writeNode(w, (Node)tops.elementAt(i), 0, written);
		// concepts reached by no top concept (inside cycles)
		for (int i = 0; i < all.size(); i++)
			if (!written.contains(all.elementAt(i)))
				writeNode(w, (Node)all.elementAt(i), 0, written);
		w.flush();
	}

	protected static void writeNode(Writer w, Node n, int depth, Set written) throws IOException
	{
		for (int i = 0; i < depth; i++)
			w.write("    ");
		w.write(cleanupLabel(n.getLabel()));
		w.write(GeneralUtils.LINE_BREAK);
		if (!written.add(n))
			return;
		Vector next = new Vector();
		for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements();)
			next.add(((Connection)e.nextElement()).getSecondNodeRef());
		Collections.sort(next, NODE_LABEL_COMP);
		for (int i = 0; i < next.size(); i++)
			writeNode(w, (Node)next.elementAt(i), depth + 1, written);
	}
}
