package us.quadenia.cmapsearch.util.parsers;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Reads a concept map encoded by nlk.wordnet.wordnetMod.XmlMapEncoder and answers for its
 * structure: the concepts (in the order they were encoded, which numbers them), the
 * concepts upstream (leading to a concept, directly or through a linking phrase) and
 * downstream of each, and the paths from a concept up to the roots of the map (the
 * concepts nothing leads to).</p>
 */
public class XmlEncMapParser
{
	public XmlEncMapParser(String encodedMap)
	{
		// Null is read as an empty map: no concepts and no relations.
		parse(encodedMap == null ? "" : encodedMap);
	}

	/**
	 * Group 1 is the element name, group 2 its attributes; both self-closing and open tags match.
	 */
	private static final Pattern ELEMENT = Pattern.compile("<(concept|rel)\\s+([^>]*?)/?>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private void parse(String xml)
	{
		// the concepts are numbered by their place in the conceptList; the selectedConceptList
		// after the relations refers to them by that number
		int end = xml.indexOf("</relationList>");
		// Without "</relationList>" the whole text is scanned.
		Matcher m = ELEMENT.matcher(end < 0 ? xml : xml.substring(0, end));
		Vector labels = new Vector();
		Vector from = new Vector();
		Vector to = new Vector();
		while (m.find()) {
			Hashtable att = new Hashtable();
			Matcher a = ATTRIBUTE.matcher(m.group(2));
			while (a.find())
				att.put(a.group(1), unxml(a.group(2)));
			// A concept without an id gets no number; one without a label gets "".
			if (m.group(1).equals("concept") && att.get("id") != null)
				labels.addElement(att.get("label") == null ? "" : att.get("label"));
			else if (m.group(1).equals("rel") && att.get("fromID") != null && att.get("toID") != null) {
				from.addElement(att.get("fromID"));
				to.addElement(att.get("toID"));
			}
		}
		int n = labels.size();
		_concepts = new String[n];
		labels.copyInto(_concepts);
		_up = new Vector[n];
		_down = new Vector[n];
		for (int i = 0; i < n; i++) {
			_up[i] = new Vector();
			_down[i] = new Vector();
		}
		// a rel joins two concepts, directly or through the linking phrase lpID
		for (int c = 0; c < from.size(); c++) {
			// A non-numeric id throws NumberFormatException out of the constructor.
			int src = Integer.parseInt(((String)from.elementAt(c)).trim());
			int dst = Integer.parseInt(((String)to.elementAt(c)).trim());
			// Relations naming a concept number outside 0..n-1 are ignored.
			if (src >= 0 && dst >= 0 && src < n && dst < n)
				link(src, dst);
		}
	}

	private void link(int src, int dst)
	{
		// Self-links are dropped, and a repeated relation is stored only once.
		if (src == dst)
			return;
		Integer s = Integer.valueOf(src), d = Integer.valueOf(dst);
		if (!_down[src].contains(d))
			_down[src].addElement(d);
		if (!_up[dst].contains(s))
			_up[dst].addElement(s);
	}

	private static String unxml(String s)
	{
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
	}

	/** The labels of the concepts; a concept's number is its place here. */
	public String[] getConcepts() { return _concepts; }

	/** The labels of the concepts leading to concept i. */
	public String[] getUpstreamConcepts(int i) { return labels(_up[i]); }

	/** The labels of the concepts concept i leads to. */
	public String[] getDownstreamConcepts(int i) { return labels(_down[i]); }

	private String[] labels(Vector indexes)
	{
		String[] a = new String[indexes.size()];
		for (int k = 0; k < a.length; k++)
			a[k] = _concepts[((Integer)indexes.elementAt(k)).intValue()];
		return a;
	}

	/**
	 * The paths (each an int[] of concept numbers, starting with i and ending at a root)
	 * from concept i up to the roots of the map, without going round a cycle. A concept
	 * that nothing leads to has the one path {i}.
	 */
	public Vector getIndexesToRoot(int i)
	{
		Vector paths = new Vector();
		Vector current = new Vector();
		current.addElement(Integer.valueOf(i));
		walkUp(i, current, paths);
		if (paths.isEmpty())
			paths.addElement(new int[] { i });
		return paths;
	}

	private void walkUp(int i, Vector current, Vector paths)
	{
		// Once MAX_PATHS paths are found, every further call returns at once without adding one,
		// so there are never more than MAX_PATHS.
		if (paths.size() >= MAX_PATHS)
			return;
		boolean any = false;
		for (int k = 0; k < _up[i].size(); k++) {
			Integer u = (Integer)_up[i].elementAt(k);
			// Concepts already on the path are skipped, so a cycle ends the path. For the cycle
			// 0→1→0, the path from 0 is {0, 1}.
			if (current.contains(u))
				continue;
			any = true;
			current.addElement(u);
			walkUp(u.intValue(), current, paths);
			current.removeElementAt(current.size() - 1);
		}
		if (!any) {
			int[] p = new int[current.size()];
			for (int k = 0; k < p.length; k++)
				p[k] = ((Integer)current.elementAt(k)).intValue();
			paths.addElement(p);
		}
	}

	/** The labels of a shortest path from concept i up to a root, starting with concept i. */
	public String[] getShortestPathToRoot(int i)
	{
		Vector paths = getIndexesToRoot(i);
		// getIndexesToRoot always returns at least one path; on a tie the first shortest path
		// wins.
		int[] best = (int[])paths.elementAt(0);
		for (int k = 1; k < paths.size(); k++)
			if (((int[])paths.elementAt(k)).length < best.length)
				best = (int[])paths.elementAt(k);
		String[] a = new String[best.length];
		for (int k = 0; k < best.length; k++)
			a[k] = _concepts[best[k]];
		return a;
	}

	/** The most paths followed from a concept (maps with many crossings have very many). */
	private static final int MAX_PATHS = 1000;

	protected String[] _concepts;
	protected Vector[] _up;
	protected Vector[] _down;
}
