package nlk.conceptSuggester;

import core.base.Core;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.wordnet.wordnetMod.XmlMapEncoder;

/**
 * Asks the concept suggestion service for concepts to add to the map of one window. The service
 * (its URL is the setting "conceptSuggester.server.url", by default on this machine) is sent the
 * map encoded as XML (XmlMapEncoder; for a selection, with its selected concepts) by HTTP POST
 * and answers with one suggested concept a line. Concepts already in the map are left out.
 */
public class ConceptSuggController
{
	public static final String SERVER_URL_KEY = "conceptSuggester.server.url";
	public static final String DEFAULT_SERVER_URL = "http://localhost:8095/conceptSuggester";
	/** The shortest time between two automatic requests, in milliseconds. */
	public static final long MIN_AUTOMATIC_INTERVAL = 30000L;
	public static final int MAX_SUGGESTIONS = 15;

	protected Core _core;
	protected CMapWnd _cmw;
	protected boolean _enabled = true;
	/**
	 * Zero lets the first automatic request go at once.
	 */
	protected long _lastRequest = 0L;

	public ConceptSuggController(Core core, CMapWnd cmw)
	{
		_core = core;
		_cmw = cmw;
	}

	public synchronized void setSuggestionsEnabled(boolean b)
	{
		_enabled = b;
	}

	/** Whether an automatic request may go now: suggestions are on, the map has a concept, and
	 *  the last request is old enough. */
	public synchronized boolean canRequestSuggestions()
	{
		if (!_enabled)
			return false;
		CMapComponent cmc = _cmw.getCMapComponentInFocus();
		if (cmc == null || !cmc.getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs().hasMoreElements())
			return false;
		// The last request must be at least 30 seconds old.
		return System.currentTimeMillis() - _lastRequest >= MIN_AUTOMATIC_INTERVAL;
	}

	/**
	 * The suggested concepts for the map (or its selected concepts); an empty array when there are
	 * none, null when the service can't be reached.
	 */
	public String[] getSuggestions(boolean forSelection)
	{
		synchronized (this) {
			// Stamped before asking, so a request that fails still holds back the next automatic
			// one.
			_lastRequest = System.currentTimeMillis();
		}
		CMapComponent cmc = _cmw.getCMapComponentInFocus();
		if (cmc == null)
			return new String[0];
		ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
		// for a selection the encoded map lists the selected concepts too
		String request = forSelection ? new XmlMapEncoder(cmc).getEncodedMap() : new XmlMapEncoder(cm).getEncodedMap();
		Vector lines;
		try {
			lines = post(serverURL(), request);
		}
		catch (Exception e) {
			System.out.println("ConceptSuggController :: the suggestion service can't be reached: " + e);
			// Null, unlike an empty array, tells the caller the service was not reached.
			return null;
		}
		Set known = new HashSet();
		for (Enumeration en = cm.getConceptRefs(); en.hasMoreElements(); )
			known.add(((Concept) en.nextElement()).getLabel().trim().toLowerCase());
		Vector out = new Vector();
		// The limit counts suggestions kept after filtering, not lines read.
		for (int i = 0; i < lines.size() && out.size() < MAX_SUGGESTIONS; i++) {
			String s = ((String) lines.elementAt(i)).trim();
			// add also rejects repeats inside the answer: "Tree" and "tree " yield one suggestion.
			if (s.length() > 0 && known.add(s.toLowerCase()))
				out.add(s);
		}
		return (String[]) out.toArray(new String[out.size()]);
	}

	protected String serverURL()
	{
		Object o = CMapSettings.getCMapSettings().get(SERVER_URL_KEY);
		// A missing or blank setting falls back to the default URL.
		return (o != null && o.toString().trim().length() > 0) ? o.toString().trim() : DEFAULT_SERVER_URL;
	}

	/** Posts the request and gives the lines of the answer. */
	protected static Vector post(String url, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Waits 5 s to connect and 20 s for each read.
		c.setConnectTimeout(5000);
		c.setReadTimeout(20000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream os = c.getOutputStream();
		try {
			// Sent as UTF-8, as the Content-Type says.
			os.write(body.getBytes("UTF-8"));
		}
		finally {
			os.close();
		}
		// Any status but 200 is thrown, so getSuggestions returns null.
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new java.io.IOException("HTTP " + c.getResponseCode());
		Vector v = new Vector();
		BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		try {
			for (String l; (l = r.readLine()) != null; )
				v.add(l);
		}
		finally {
			r.close();
		}
		return v;
	}
}
