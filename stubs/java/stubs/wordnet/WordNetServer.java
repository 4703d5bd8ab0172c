// Stand-in for the WordNet server that WNClient (us.quadenia.wordnet.client) talks to: it answers
// the WNProtocol requests from the WordNet 3.0 database files (Debian package wordnet-base, folder
// given by -Dwordnet.dict, default /usr/share/wordnet), listening on loopback at -Dwordnet.server.port
// (default 5000).
package stubs.wordnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import us.quadenia.wordnet.common.Synset;
import us.quadenia.wordnet.common.WNProtocol;

public class WordNetServer
{
	private static final String[] POS_FILES = { "noun", "verb", "adj", "adv" };
	private static final char[] POS_LETTERS = { 'n', 'v', 'a', 'r' };
	private static final String[] POS_NAMES = { "noun", "verb", "adjective", "adverb" };

	public WordNetServer(File dict) throws IOException
	{
		_dict = dict;
		for (int p = 0; p < 4; p++)
		{
			_index[p] = new HashMap();
			_exceptions[p] = new HashMap();
			loadIndex(p);
			loadExceptions(p);
			_data[p] = new RandomAccessFile(new File(dict, "data." + POS_FILES[p]), "r");
		}
	}

	private void loadIndex(int p) throws IOException
	{
		BufferedReader r = reader(new File(_dict, "index." + POS_FILES[p]));
		try
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				if (line.startsWith("  "))
					continue;
				String[] f = line.trim().split("\\s+");
				if (f.length < 6)
					continue;
				int pCnt = Integer.parseInt(f[3]);
				int senseCnt = Integer.parseInt(f[2]);
				int first = 4 + pCnt + 2;
				long[] offs = new long[Math.min(senseCnt, f.length - first)];
				for (int i = 0; i < offs.length; i++)
					offs[i] = Long.parseLong(f[first + i]);
				_index[p].put(f[0], offs);
			}
		}
		finally
		{
			r.close();
		}
	}

	private void loadExceptions(int p) throws IOException
	{
		File f = new File(_dict, POS_FILES[p] + ".exc");
		if (!f.exists())
			return;
		BufferedReader r = reader(f);
		try
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				String[] w = line.trim().split("\\s+");
				if (w.length >= 2)
					_exceptions[p].put(w[0], w[1]);
			}
		}
		finally
		{
			r.close();
		}
	}

	private static BufferedReader reader(File f) throws IOException
	{
		return new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
	}

	/*********************************************
	 *                 lookups                   *
	 *********************************************/

	private static final String[][][] RULES = {
		{ { "s", "" }, { "ses", "s" }, { "xes", "x" }, { "zes", "z" }, { "ches", "ch" }, { "shes", "sh" }, { "men", "man" }, { "ies", "y" } },
		{ { "s", "" }, { "ies", "y" }, { "es", "e" }, { "es", "" }, { "ed", "e" }, { "ed", "" }, { "ing", "e" }, { "ing", "" } },
		{ { "er", "" }, { "est", "" }, { "er", "e" }, { "est", "e" } },
		{} };

	/** The base form of a word (lower case, blanks as '_') in a part of speech, or null. */
	String morphy(String word, int p)
	{
		String w = word.toLowerCase().trim().replace(' ', '_');
		if (_index[p].containsKey(w))
			return w;
		String e = (String)_exceptions[p].get(w);
		if (e != null && _index[p].containsKey(e))
			return e;
		String[][] rules = RULES[p];
		for (int i = 0; i < rules.length; i++)
		{
			if (w.endsWith(rules[i][0]))
			{
				String b = w.substring(0, w.length() - rules[i][0].length()) + rules[i][1];
				if (b.length() > 0 && _index[p].containsKey(b))
					return b;
			}
		}
		return null;
	}

	/** The base form in any part of speech, or null. */
	String known(String word)
	{
		for (int p = 0; p < 4; p++)
		{
			String b = morphy(word, p);
			if (b != null)
				return b;
		}
		return null;
	}

	List synsetsOf(String word)
	{
		List out = new ArrayList();
		for (int p = 0; p < 4; p++)
		{
			String b = morphy(word, p);
			if (b == null)
				continue;
			long[] offs = (long[])_index[p].get(b);
			for (int i = 0; i < offs.length; i++)
				out.add(readSynset(p, offs[i]));
		}
		return out;
	}

	/** A synset read from the data file, with its pointers. */
	static class Entry
	{
		Synset synset;
		List pointers = new ArrayList(); // String[] { symbol, id }
	}

	private final Map _cache = new HashMap();

	Entry readSynset(int p, long offset)
	{
		String id = POS_LETTERS[p] + ":" + offset;
		synchronized (_cache)
		{
			Entry cached = (Entry)_cache.get(id);
			if (cached != null)
				return cached;
		}
		String line;
		try
		{
			synchronized (_data[p])
			{
				_data[p].seek(offset);
				line = new String(_data[p].readLine().getBytes("ISO-8859-1"), "UTF-8");
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot read synset " + id + ": " + e);
		}
		int bar = line.indexOf(" | ");
		String gloss = bar >= 0 ? line.substring(bar + 3).trim() : "";
		String[] f = (bar >= 0 ? line.substring(0, bar) : line).trim().split("\\s+");
		int wCnt = Integer.parseInt(f[3], 16);
		String[] words = new String[wCnt];
		int k = 4;
		for (int i = 0; i < wCnt; i++)
		{
			String w = f[k];
			int paren = w.indexOf('(');
			words[i] = paren > 0 ? w.substring(0, paren) : w;
			k += 2;
		}
		Entry e = new Entry();
		e.synset = new Synset(id, POS_NAMES[p], words, gloss);
		int pCnt = Integer.parseInt(f[k++]);
		for (int i = 0; i < pCnt; i++)
		{
			String sym = f[k];
			String off = f[k + 1];
			char pos = f[k + 2].charAt(0);
			if (pos == 's')
				pos = 'a';
			e.pointers.add(new String[] { sym, pos + ":" + Long.parseLong(off) });
			k += 4;
		}
		synchronized (_cache)
		{
			_cache.put(id, e);
		}
		return e;
	}

	Entry readSynset(String id)
	{
		char c = id.charAt(0);
		for (int p = 0; p < 4; p++)
			if (POS_LETTERS[p] == c)
				return readSynset(p, Long.parseLong(id.substring(2)));
		throw new IllegalArgumentException("bad synset id " + id);
	}

	List related(String id, String code)
	{
		Entry e = readSynset(id);
		List out = new ArrayList();
		for (int i = 0; i < e.pointers.size(); i++)
		{
			String[] ptr = (String[])e.pointers.get(i);
			boolean match = ptr[0].equals(code)
				|| (code.equals("@") && ptr[0].equals("@i")) || (code.equals("~") && ptr[0].equals("~i"));
			if (match)
				out.add(readSynset(ptr[1]).synset);
		}
		return out;
	}

	List coordinated(String id)
	{
		Set out = new LinkedHashSet();
		List hyper = related(id, "@");
		for (int i = 0; i < hyper.size(); i++)
		{
			List sisters = related(((Synset)hyper.get(i)).getId(), "~");
			for (int j = 0; j < sisters.size(); j++)
				if (!((Synset)sisters.get(j)).getId().equals(id))
					out.add(sisters.get(j));
		}
		return new ArrayList(out);
	}

	/** Words (and phrases of up to three words) of the text, as "known \t original" pairs. */
	List words(String text, boolean includeUnknown)
	{
		List tokens = new ArrayList();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[\\p{L}\\p{N}]+(['-][\\p{L}\\p{N}]+)*").matcher(text);
		while (m.find())
			tokens.add(m.group());
		List out = new ArrayList();
		for (int i = 0; i < tokens.size();)
		{
			int used = 0;
			String base = null;
			for (int n = Math.min(3, tokens.size() - i); n >= 1 && base == null; n--)
			{
				StringBuffer sb = new StringBuffer();
				for (int k = 0; k < n; k++)
					sb.append(k > 0 ? "_" : "").append(tokens.get(i + k));
				base = known(sb.toString());
				if (base != null)
					used = n;
			}
			if (base != null)
			{
				StringBuffer orig = new StringBuffer();
				for (int k = 0; k < used; k++)
					orig.append(k > 0 ? " " : "").append(tokens.get(i + k));
				out.add(WNProtocol.join(new String[] { base, orig.toString() }));
				i += used;
			}
			else
			{
				if (includeUnknown)
					out.add(WNProtocol.join(new String[] { (String)tokens.get(i), (String)tokens.get(i) }));
				i++;
			}
		}
		return out;
	}

	/** The senses of the word, most sharing words with the context first (ties keep their order). */
	List sortedByContext(String word, String context)
	{
		List syns = synsetsOf(word);
		final Set ctx = new HashSet();
		for (String t : context.toLowerCase().split("[^\\p{L}\\p{N}]+"))
			if (t.length() > 2)
				ctx.add(t);
		List scored = new ArrayList();
		for (int i = 0; i < syns.size(); i++)
		{
			Synset s = ((Entry)syns.get(i)).synset;
			int score = 0;
			StringBuffer text = new StringBuffer(s.getGloss());
			for (int k = 0; k < s.getWords().length; k++)
				text.append(' ').append(s.getWords()[k].replace('_', ' '));
			for (String t : text.toString().toLowerCase().split("[^\\p{L}\\p{N}]+"))
				if (ctx.contains(t))
					score++;
			scored.add(new Object[] { new Integer(score), new Integer(i), s });
		}
		java.util.Collections.sort(scored, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				Object[] x = (Object[])a, y = (Object[])b;
				int c = ((Integer)y[0]).compareTo((Integer)x[0]);
				return c != 0 ? c : ((Integer)x[1]).compareTo((Integer)y[1]);
			}
		});
		List out = new ArrayList();
		for (int i = 0; i < scored.size(); i++)
			out.add(((Object[])scored.get(i))[2]);
		return out;
	}

	/*********************************************
	 *                 serving                   *
	 *********************************************/

	/** Answers one request line; @return the lines of the answer after "OK". */
	List answer(String[] f)
	{
		String cmd = f[0];
		if (WNProtocol.PING.equals(cmd))
			return new ArrayList();
		if (WNProtocol.WORDS.equals(cmd))
			return words(f[2], Boolean.valueOf(f[1]).booleanValue());
		List syns;
		if (WNProtocol.SYNSETS.equals(cmd))
		{
			List es = synsetsOf(f[1]);
			syns = new ArrayList();
			for (int i = 0; i < es.size(); i++)
				syns.add(((Entry)es.get(i)).synset);
		}
		else if (WNProtocol.SORTED.equals(cmd))
			syns = sortedByContext(f[1], f.length > 2 ? f[2] : "");
		else if (WNProtocol.RELATED.equals(cmd))
			syns = related(f[1], f[2]);
		else if (WNProtocol.COORDINATED.equals(cmd))
			syns = coordinated(f[1]);
		else
			throw new IllegalArgumentException("unknown request " + cmd);
		List out = new ArrayList();
		for (int i = 0; i < syns.size(); i++)
			out.add(WNProtocol.synsetToLine((Synset)syns.get(i)));
		return out;
	}

	void serve(Socket s)
	{
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			Writer w = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			String line = r.readLine();
			if (line != null)
			{
				try
				{
					List out = answer(WNProtocol.split(line));
					w.write("OK\n");
					for (int i = 0; i < out.size(); i++)
						w.write(out.get(i) + "\n");
					w.write(WNProtocol.END + "\n");
				}
				catch (RuntimeException e)
				{
					w.write("ERR " + e.getMessage() + "\n");
				}
				w.flush();
			}
		}
		catch (IOException e)
		{
			System.out.println("WordNetServer: " + e);
		}
		finally
		{
			try { s.close(); } catch (IOException e) { }
		}
	}

	public static void main(String[] args) throws IOException
	{
		File dict = new File(System.getProperty("wordnet.dict", "/usr/share/wordnet"));
		int port = Integer.parseInt(System.getProperty("wordnet.server.port", "5000"));
		final WordNetServer server = new WordNetServer(dict);
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("WordNetServer: serving " + dict + " on " + ss.getLocalSocketAddress());
		while (true)
		{
			final Socket s = ss.accept();
			new Thread(new Runnable() {
				public void run() {
					server.serve(s);
				}
			}, "WordNetServer-client").start();
		}
	}

	private final File _dict;
	private final Map[] _index = new Map[4];
	private final Map[] _exceptions = new Map[4];
	private final RandomAccessFile[] _data = new RandomAccessFile[4];
}
