package nlk.stopwords;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The words too common to search for (English).
 */
public class StopWords
{
	private static final Set WORDS = new HashSet(Arrays.asList(new String[] {
		"a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it",
		"no", "not", "of", "on", "or", "such", "that", "the", "their", "then", "there", "these",
		"they", "this", "to", "was", "will", "with" }));

	/** Whether word (compared ignoring case) is a stop word. */
	public static boolean isStopWord(String word)
	{
		// A null word is never a stop word, and surrounding spaces are ignored. The fixed locale
		// keeps lower-casing the same under any default locale.
		return word != null && WORDS.contains(word.trim().toLowerCase(Locale.ENGLISH));
	}
}
