package nlk.spellChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The dictionaries the spell checker uses: one MySpell (Hunspell) dictionary (a .dic word list
 * with its .aff affix rules) from the application's dictionaries folder, or else from the
 * system's, chosen by the program's language, plus the user's personal dictionary (the words the
 * user added, one a line, in personal.dic of the personal dictionaries folder).
 */
public class DictionaryManager
{
	public static final String PERSONAL_DICT_FILENAME = "personal.dic";
	/** Where the system keeps MySpell / Hunspell dictionaries, used when the application has none. */
	public static final String[] SYSTEM_DICTS_DIRS = { "/usr/share/hunspell", "/usr/share/myspell/dicts", "/usr/share/myspell" };

	/**
	 * All state is static: one dictionary serves the whole program, and initialize replaces it.
	 */
	private static Map _words = new HashMap();          // word -> flags (String)
	private static Set _personal = new HashSet();
	private static List _prefixes = new ArrayList();
	private static List _suffixes = new ArrayList();
	/**
	 * These are the letters suggest tries when changing or adding a letter. A TRY line in the .aff
	 * replaces them.
	 */
	private static String _tryChars = "abcdefghijklmnopqrstuvwxyz'";
	private static File _personalFile = null;
	private static String _dictionaryName = null;

	/** One affix rule of the .aff file. */
	private static class Affix
	{
		/**
		 * The flag names the rule. A stem marked with this flag in the .dic takes the affix.
		 */
		char flag;
		/**
		 * Whether the rule may combine with an affix of the other kind (a Y in the rule's header).
		 */
		boolean cross;
		String strip;
		String add;
		Pattern condition;
	}

	/**
	 * Loads the dictionary of the program's language from appDictsDir (or the system's folders
	 * when it is null or has none) and the personal dictionary from personalDictsDir (may be null).
	 */
	public static synchronized void initialize(String appDictsDir, String personalDictsDir)
	{
		// Everything is reset first, so a second call doesn't mix in words from an earlier
		// dictionary.
		_words = new HashMap();
		_personal = new HashSet();
		_prefixes = new ArrayList();
		_suffixes = new ArrayList();
		_dictionaryName = null;
		// The application folder is tried first. The system folders are tried in array order, and
		// only while none has been found.
		File dic = findDictionary(appDictsDir);
		for (int i = 0; dic == null && i < SYSTEM_DICTS_DIRS.length; i++)
			dic = findDictionary(SYSTEM_DICTS_DIRS[i]);
		if (dic != null) {
			try {
				load(dic);
				// The name is set only after load returns, so hasDictionary stays false when
				// reading fails.
				_dictionaryName = dic.getName();
			}
			catch (IOException e) {
				System.out.println("DictionaryManager: can't read " + dic + ": " + e);
			}
		}
		_personalFile = null;
		if (personalDictsDir != null) {
			_personalFile = new File(personalDictsDir, PERSONAL_DICT_FILENAME);
			if (_personalFile.exists()) {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(_personalFile), "UTF-8"));
					try {
						// Personal words are trimmed, and blank lines are dropped.
						for (String l; (l = r.readLine()) != null; )
							if (l.trim().length() > 0)
								_personal.add(l.trim());
					}
					finally {
						r.close();
					}
				}
				catch (IOException e) {
					System.out.println("DictionaryManager: can't read " + _personalFile + ": " + e);
				}
			}
		}
	}

	/** Whether a main dictionary was loaded. */
	public static synchronized boolean hasDictionary()
	{
		return _dictionaryName != null;
	}

	public static synchronized String getDictionaryName()
	{
		return _dictionaryName;
	}

	/** Whether word is spelled correctly; with ignoreCase, letter case does not matter. */
	public static synchronized boolean isCorrect(String word, boolean ignoreCase)
	{
		// An empty word counts as correct.
		if (word == null || word.length() == 0)
			return true;
		if (known(word))
			return true;
		String lower = word.toLowerCase();
		// A capitalized or all-capitals word is right when its lower case form is.
		if (ignoreCase || word.equals(capitalize(lower)) || word.equals(word.toUpperCase()))
			if (known(lower))
				return true;
		// With ignoreCase, the capitalized form and personal words in any case also count.
		if (ignoreCase) {
			if (known(capitalize(lower)))
				return true;
			for (java.util.Iterator it = _personal.iterator(); it.hasNext(); )
				if (((String) it.next()).equalsIgnoreCase(word))
					return true;
		}
		return false;
	}

	/** Up to max spellings close to word (one letter deleted, swapped, changed or added). */
	public static synchronized List suggest(String word, int max)
	{
		// The set drops duplicates and keeps the order found: deletions, swaps, changed letters,
		// added letters, then splits.
		Set out = new LinkedHashSet();
		if (word == null || word.length() == 0)
			return new ArrayList();
		String w = word;
		// Each try adds at most one spelling and every loop stops at max, so the result never
		// exceeds max. A 5-letter word with 27 try letters makes up to 5+4+135+162+4 = 310
		// lookups.
		for (int i = 0; i < w.length() && out.size() < max; i++)
			check(w.substring(0, i) + w.substring(i + 1), out);
		for (int i = 0; i + 1 < w.length() && out.size() < max; i++)
			check(w.substring(0, i) + w.charAt(i + 1) + w.charAt(i) + w.substring(i + 2), out);
		for (int i = 0; i < w.length() && out.size() < max; i++)
			for (int c = 0; c < _tryChars.length() && out.size() < max; c++)
				if (_tryChars.charAt(c) != w.charAt(i))
					check(w.substring(0, i) + _tryChars.charAt(c) + w.substring(i + 1), out);
		for (int i = 0; i <= w.length() && out.size() < max; i++)
			for (int c = 0; c < _tryChars.length() && out.size() < max; c++)
				check(w.substring(0, i) + _tryChars.charAt(c) + w.substring(i), out);
		for (int i = 1; i < w.length() && out.size() < max; i++)
			if (isCorrect(w.substring(0, i), false) && isCorrect(w.substring(i), false))
				out.add(w.substring(0, i) + " " + w.substring(i));
		return new ArrayList(out);
	}

	/** Adds word to the personal dictionary and its file. */
	public static synchronized void addWord(String word) throws IOException
	{
		// A blank word or one already known is not written again. The in-memory set is updated
		// even when there is no file.
		if (word == null || word.trim().length() == 0 || !_personal.add(word.trim()))
			return;
		if (_personalFile == null)
			return;
		// The file is appended to in UTF-8, the encoding initialize reads it with.
		Writer w = new OutputStreamWriter(new FileOutputStream(_personalFile, true), "UTF-8");
		try {
			w.write(word.trim());
			w.write(System.getProperty("line.separator"));
		}
		finally {
			w.close();
		}
	}

	//---- dictionary lookup

	private static void check(String candidate, Set out)
	{
		// An empty candidate, such as deleting a one-letter word's only letter, is never offered.
		if (candidate.length() > 0 && isCorrect(candidate, false))
			out.add(candidate);
	}

	private static String capitalize(String s)
	{
		return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** Whether word is a dictionary word or one made from a stem by the affix rules. */
	private static boolean known(String word)
	{
		// Personal words match only as written. hasFlag reads _words only, so affixes never build
		// on them.
		if (_personal.contains(word) || _words.containsKey(word))
			return true;
		if (suffixed(word, false))
			return true;
		for (int i = 0; i < _prefixes.size(); i++) {
			Affix a = (Affix) _prefixes.get(i);
			// An affix that would leave nothing of the word is skipped.
			if (!word.startsWith(a.add) || word.length() == a.add.length())
				continue;
			// The stem is rebuilt from the word. For example, with add "re" and strip "", "redo"
			// becomes "do", which must carry the flag.
			String stem = a.strip + word.substring(a.add.length());
			if (!a.condition.matcher(stem).lookingAt())
				continue;
			if (hasFlag(stem, a.flag))
				return true;
			// a prefix and a suffix together, where both allow it
			if (a.cross && suffixedWithPrefix(stem, a.flag))
				return true;
		}
		return false;
	}

	private static boolean suffixed(String word, boolean crossOnly)
	{
		for (int i = 0; i < _suffixes.size(); i++) {
			Affix a = (Affix) _suffixes.get(i);
			if (crossOnly && !a.cross)
				continue;
			if (!word.endsWith(a.add) || word.length() == a.add.length())
				continue;
			// For example, with strip "y" and add "ies", "flies" becomes "fl" + "y" = "fly".
			String stem = word.substring(0, word.length() - a.add.length()) + a.strip;
			// The condition was anchored at the end when loaded, so find() tests the end of the
			// stem.
			if (a.condition.matcher(stem).find() && hasFlag(stem, a.flag))
				return true;
		}
		return false;
	}

	private static boolean suffixedWithPrefix(String word, char prefixFlag)
	{
		for (int i = 0; i < _suffixes.size(); i++) {
			Affix a = (Affix) _suffixes.get(i);
			if (!a.cross || !word.endsWith(a.add) || word.length() == a.add.length())
				continue;
			String stem = word.substring(0, word.length() - a.add.length()) + a.strip;
			// The stem must carry both the suffix's flag and the prefix's flag.
			if (a.condition.matcher(stem).find() && hasFlag(stem, a.flag) && hasFlag(stem, prefixFlag))
				return true;
		}
		return false;
	}

	private static boolean hasFlag(String stem, char flag)
	{
		String flags = (String) _words.get(stem);
		return flags != null && flags.indexOf(flag) >= 0;
	}

	//---- loading

	/** The .dic of the program's language in dir (else of its language, else the first one). */
	private static File findDictionary(String dir)
	{
		if (dir == null)
			return null;
		File[] files = new File(dir).listFiles();
		if (files == null)
			return null;
		Locale l = Locale.getDefault();
		// For example, "en_US.dic" under a US English locale. The preference is the exact name,
		// then the first file starting with the language (in listFiles order), then the
		// alphabetically first.
		String full = l.getLanguage() + "_" + l.getCountry() + ".dic";
		File byLanguage = null, any = null;
		for (int i = 0; i < files.length; i++) {
			String n = files[i].getName();
			if (!n.endsWith(".dic") || n.equals(PERSONAL_DICT_FILENAME))
				continue;
			// A .dic without its .aff beside it is passed over, because load reads both.
			if (!new File(dir, n.substring(0, n.length() - 4) + ".aff").exists())
				continue;
			if (n.equals(full))
				return files[i];
			if (byLanguage == null && n.startsWith(l.getLanguage()))
				byLanguage = files[i];
			if (any == null || n.compareTo(any.getName()) < 0)
				any = files[i];
		}
		return byLanguage != null ? byLanguage : any;
	}

	private static void load(File dic) throws IOException
	{
		// Strips the 4 characters of ".dic".
		String base = dic.getPath().substring(0, dic.getPath().length() - 4);
		File aff = new File(base + ".aff");
		String encoding = "ISO-8859-1";
		// the affix file names its encoding (SET) in its first lines
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(aff), "ISO-8859-1"));
		try {
			for (String l; (l = r.readLine()) != null; ) {
				if (l.startsWith("SET ")) {
					String e = l.substring(4).trim();
					if (Charset.isSupported(e))
						encoding = e;
					// Only the first SET line counts. An unsupported name keeps ISO-8859-1.
					break;
				}
			}
		}
		finally {
			r.close();
		}
		// The file is read again, this time in the encoding just found.
		r = new BufferedReader(new InputStreamReader(new FileInputStream(aff), encoding));
		try {
			for (String l; (l = r.readLine()) != null; ) {
				String[] t = l.trim().split("\\s+");
				if (t.length >= 2 && t[0].equals("TRY"))
					_tryChars = t[1].toLowerCase();
				else if (t.length >= 5 && (t[0].equals("PFX") || t[0].equals("SFX")) && t[1].length() == 1) {
					Affix a = new Affix();
					a.flag = t[1].charAt(0);
					a.strip = t[2].equals("0") ? "" : t[2];
					String add = t[3];
					int slash = add.indexOf('/');
					// Anything after '/' in the add field is dropped.
					if (slash >= 0)
						add = add.substring(0, slash);
					a.add = add.equals("0") ? "" : add;
					boolean prefix = t[0].equals("PFX");
					// "." means any stem; the empty pattern always matches.
					String cond = t[4].equals(".") ? "" : t[4];
					try {
						// Prefix conditions are anchored at the start, suffix conditions at the
						// end. A condition that fails to compile drops the rule.
						a.condition = Pattern.compile(prefix ? "^(?:" + cond + ")" : "(?:" + cond + ")$");
					}
					catch (RuntimeException e) {
						continue;
					}
					// The cross value comes from a header read earlier in the file. A rule with no
					// header read before it counts as cross.
					a.cross = crossOf(prefix ? _prefixHeaders : _suffixHeaders, a.flag);
					(prefix ? _prefixes : _suffixes).add(a);
				}
				else if (t.length == 4 && (t[0].equals("PFX") || t[0].equals("SFX")) && t[1].length() == 1)
					(t[0].equals("PFX") ? _prefixHeaders : _suffixHeaders).put(Character.valueOf(t[1].charAt(0)),
						Boolean.valueOf(t[2].equals("Y")));
			}
		}
		finally {
			r.close();
		}
		r = new BufferedReader(new InputStreamReader(new FileInputStream(dic), encoding));
		try {
			// The first line holds the word count and is skipped.
			String first = r.readLine();   // the word count
			for (String l; (l = r.readLine()) != null; ) {
				l = l.trim();
				if (l.length() == 0)
					continue;
				int slash = l.indexOf('/');
				String word = slash < 0 ? l : l.substring(0, slash);
				// Flags run from '/' to the first whitespace; any fields after them are dropped.
				String flags = slash < 0 ? "" : l.substring(slash + 1).split("\\s")[0];
				String old = (String) _words.get(word);
				// A word listed twice gets the flags of both lines joined.
				_words.put(word, old == null ? flags : old + flags);
			}
		}
		finally {
			r.close();
		}
	}

	/**
	 * Filled while reading the .aff: each flag maps to whether its rules may combine (the header's
	 * Y).
	 */
	private static Map _prefixHeaders = new HashMap();
	private static Map _suffixHeaders = new HashMap();

	private static boolean crossOf(Map headers, char flag)
	{
		Object o = headers.get(Character.valueOf(flag));
		return o == null || ((Boolean) o).booleanValue();
	}
}
