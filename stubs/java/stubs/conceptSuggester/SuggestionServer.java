// Stand-in for the concept suggestion web service that nlk.conceptSuggester.ConceptSuggController
// asks (setting "conceptSuggester.server.url", by default http://localhost:8095/conceptSuggester).
// It serves on this machine only: the map comes as XML (nlk.wordnet.wordnetMod.XmlMapEncoder's form) by
// HTTP POST, and the answer is one suggested concept a line, taken from a word association file.
package stubs.conceptSuggester;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: java stubs.conceptSuggester.SuggestionServer ASSOCIATIONS_FILE [PORT]
 * <p>The associations file has one line a word: "word: related concept, another concept". For a
 * map, the concepts related to the words of its concepts (of its selected concepts, when it lists
 * any) are suggested, the most often related first, leaving out the map's own concepts.</p>
 */
public class SuggestionServer implements HttpHandler
{
	public static final int DEFAULT_PORT = 8095;
	public static final String PATH = "/conceptSuggester";
	private static final Pattern LABEL = Pattern.compile("<concept label=\"([^\"]*)\" id=\"([^\"]*)\"/>");
	private static final Pattern SELECTED = Pattern.compile("<concept id=\"([^\"]*)\"/>");

	private final Map _associations;   // word -> List of concepts

	public SuggestionServer(Map associations)
	{
		_associations = associations;
	}

	/** Reads "word: concept, concept" lines; blank lines and lines starting with # are skipped. */
	public static Map readAssociations(File f) throws IOException
	{
		Map m = new HashMap();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			for (String l; (l = r.readLine()) != null; ) {
				l = l.trim();
				int colon = l.indexOf(':');
				if (l.length() == 0 || l.startsWith("#") || colon <= 0)
					continue;
				List related = new ArrayList();
				String[] parts = l.substring(colon + 1).split(",");
				for (int i = 0; i < parts.length; i++)
					if (parts[i].trim().length() > 0)
						related.add(parts[i].trim());
				m.put(l.substring(0, colon).trim().toLowerCase(Locale.ROOT), related);
			}
		}
		finally {
			r.close();
		}
		return m;
	}

	/** The suggestions for an encoded map, most often related first. */
	public List suggest(String encodedMap)
	{
		Set own = new HashSet();
		List words = new ArrayList();
		Set selected = new HashSet();
		Matcher m = SELECTED.matcher(encodedMap);
		while (m.find())
			selected.add(m.group(1));
		m = LABEL.matcher(encodedMap);
		while (m.find()) {
			String label = unxml(m.group(1)).trim();
			own.add(label.toLowerCase(Locale.ROOT));
			if (!selected.isEmpty() && !selected.contains(m.group(2)))
				continue;
			String[] w = label.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+");
			for (int i = 0; i < w.length; i++)
				if (w[i].length() > 0)
					words.add(w[i]);
		}
		final Map counts = new LinkedHashMap();
		for (int i = 0; i < words.size(); i++) {
			List related = (List) _associations.get(words.get(i));
			if (related == null)
				continue;
			for (int j = 0; j < related.size(); j++) {
				String c = (String) related.get(j);
				if (own.contains(c.toLowerCase(Locale.ROOT)))
					continue;
				Integer n = (Integer) counts.get(c);
				counts.put(c, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			}
		}
		List out = new ArrayList(counts.keySet());
		java.util.Collections.sort(out, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return ((Integer) counts.get(b)).intValue() - ((Integer) counts.get(a)).intValue();
			}
		});
		return out;
	}

	public void handle(HttpExchange ex) throws IOException
	{
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				bo.write(buf, 0, n);
			StringBuilder sb = new StringBuilder();
			List s = suggest(bo.toString("UTF-8"));
			for (int i = 0; i < s.size(); i++)
				sb.append(s.get(i)).append('\n');
			byte[] body = sb.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		}
		finally {
			ex.close();
		}
	}

	private static String unxml(String s)
	{
		return s.replaceAll("&quot;", "\"").replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;", "&");
	}

	/** Starts the service on the loopback address. */
	public static HttpServer start(Map associations, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new SuggestionServer(associations));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) {
			System.err.println("usage: java stubs.conceptSuggester.SuggestionServer ASSOCIATIONS_FILE [PORT]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		start(readAssociations(new File(args[0])), port);
		System.out.println("Concept suggestion stand-in on http://localhost:" + port + PATH);
	}
}
