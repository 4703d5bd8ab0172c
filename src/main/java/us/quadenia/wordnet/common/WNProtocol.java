package us.quadenia.wordnet.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The line protocol between WNClient and a WordNet server. A request is one line: a command and
 * its fields separated by tabs. The answer is one line "OK" or "ERR message", then one line per
 * item and a line holding a single ".". Fields are escaped so that tabs and line ends inside
 * them travel safely.
 */
public class WNProtocol
{
	public static final String PING        = "PING";
	public static final String WORDS       = "WORDS";
	public static final String SYNSETS     = "SYNSETS";
	public static final String SORTED      = "SORTED";
	public static final String RELATED     = "RELATED";
	public static final String COORDINATED = "COORDINATED";
	public static final String END         = ".";

	private WNProtocol()
	{
	}

	/**
	 * Null becomes an empty field. A backslash is doubled so that unescape can tell it from an
	 * escape: a tab becomes backslash-t, and backslash-t becomes backslash-backslash-t.
	 */
	public static String escape(String s)
	{
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\t': sb.append("\\t"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Inverse of escape. An unknown escape yields the character itself and a lone trailing
	 * backslash is kept. Unlike escape, null throws NullPointerException.
	 */
	public static String unescape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				char n = s.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Joins escaped fields with tabs. */
	public static String join(String[] fields)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				sb.append('\t');
			sb.append(escape(fields[i]));
		}
		return sb.toString();
	}

	/** Splits a line on tabs and unescapes each field. */
	public static String[] split(String line)
	{
		List out = new ArrayList();
		int start = 0;
		// Runs up to length inclusive so the last field is added. "a<tab><tab>b" gives three
		// fields with an empty middle one, and "" gives one empty field.
		for (int i = 0; i <= line.length(); i++)
		{
			if (i == line.length() || line.charAt(i) == '\t')
			{
				out.add(unescape(line.substring(start, i)));
				start = i + 1;
			}
		}
		return (String[])out.toArray(new String[out.size()]);
	}

	/** A synset as one line: id, type, words joined by '|', gloss. */
	public static String synsetToLine(Synset s)
	{
		// Words must not contain '|', the separator lineToSynset splits on.
		StringBuffer words = new StringBuffer();
		String[] w = s.getWords();
		for (int i = 0; i < w.length; i++)
		{
			if (i > 0)
				words.append('|');
			words.append(w[i]);
		}
		return join(new String[] { s.getId(), s.getType(), words.toString(), s.getGloss() });
	}

	public static Synset lineToSynset(String line)
	{
		String[] f = split(line);
		// The gloss may be missing (three fields only); it then becomes "".
		if (f.length < 3)
			throw new IllegalArgumentException("bad synset line: " + line);
		// Tested for empty because "".split would give one empty word rather than none.
		String[] words = f[2].length() == 0 ? new String[0] : f[2].split("\\|");
		return new Synset(f[0], f[1], words, f.length > 3 ? f[3] : "");
	}
}
