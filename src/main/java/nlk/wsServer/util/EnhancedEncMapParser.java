package nlk.wsServer.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a map encoded by EnhancedMapEncoder (XmlMapEncoder's XML) for what the suggesters need.
 */
public class EnhancedEncMapParser
{
	/**
	 * Only self-closing tags with the attributes in exactly this order and in double quotes are
	 * matched; any other form is passed over.
	 */
	private static final Pattern CONCEPT = Pattern.compile("<concept label=\"([^\"]*)\" id=\"([^\"]*)\"/>");
	private static final Pattern REL = Pattern.compile("<rel fromID=\"([^\"]*)\" toID=\"([^\"]*)\" lpID=\"([^\"]*)\"/>");

	private final Vector _conceptIds = new Vector();
	private final Map _labels = new HashMap();
	private final Set _linkingPhrases = new HashSet();
	private final Vector _connections = new Vector();   // String[2] {from, to}
	private final Set _connectionKeys = new HashSet();

	public EnhancedEncMapParser(String encodedMap)
	{
		// A null map leaves every collection empty, so getRootConcept gives "".
		if (encodedMap == null)
			return;
		Matcher m = CONCEPT.matcher(encodedMap);
		while (m.find()) {
			_conceptIds.add(m.group(2));
			_labels.put(m.group(2), unxml(m.group(1)));
		}
		// a rel through a linking phrase is kept as concept -> phrase -> concept
		m = REL.matcher(encodedMap);
		while (m.find()) {
			if (m.group(3).equals("-1"))
				connect(m.group(1), m.group(2));
			else {
				// The "lp" prefix keeps a phrase's id apart from a concept's id in the connection
				// keys.
				String lp = "lp" + m.group(3);
				_linkingPhrases.add(lp);
				connect(m.group(1), lp);
				connect(lp, m.group(2));
			}
		}
	}

	private void connect(String from, String to)
	{
		// A pair is kept once: two rels from A through lp3 record A>lp3 a single time.
		if (_connectionKeys.add(from + ">" + to))
			_connections.add(new String[] { from, to });
	}

	/**
	 * The label of the map's root concept: of the concepts that nothing leads to, the one with the
	 * most concepts reached through linking phrases (the first in the map on a tie); the first
	 * concept when every concept is led to; "" for a map without concepts.
	 */
	public String getRootConcept()
	{
		if (_conceptIds.isEmpty())
			return "";
		Set led = new HashSet();
		Map outgoing = new HashMap();
		for (int i = 0; i < _connections.size(); i++) {
			String[] c = (String[]) _connections.elementAt(i);
			led.add(c[1]);
			if (_labels.containsKey(c[0]) && _linkingPhrases.contains(c[1])) {
				// n counts every connection out of the phrase; e.g. A→lp1, lp1→B, lp1→C adds 2 to
				// A.
				int n = 0;
				for (int j = 0; j < _connections.size(); j++)
					if (((String[]) _connections.elementAt(j))[0].equals(c[1]))
						n++;
				Integer old = (Integer) outgoing.get(c[0]);
				outgoing.put(c[0], Integer.valueOf((old == null ? 0 : old.intValue()) + n));
			}
		}
		String best = null;
		int bestN = -1;
		for (int i = 0; i < _conceptIds.size(); i++) {
			String id = (String) _conceptIds.elementAt(i);
			if (led.contains(id))
				continue;
			Integer n = (Integer) outgoing.get(id);
			int v = (n == null) ? 0 : n.intValue();
			// Strict > keeps the earlier concept on a tie; bestN starting at -1 lets a root with
			// no count win.
			if (v > bestN) {
				best = id;
				bestN = v;
			}
		}
		if (best == null)
			best = (String) _conceptIds.elementAt(0);
		return (String) _labels.get(best);
	}

	private static String unxml(String s)
	{
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replaceAll("&quot;", "\"").replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;", "&");
	}
}
