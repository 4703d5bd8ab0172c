package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * A word (or phrase) found in a text: the form WordNet knows it by and the form it had in the text.
 */
public class ParsedWord implements Serializable
{
	/**
	 * @param knownWord     the base form that WordNet knows (e.g. "mouse"; phrases joined with '_')
	 * @param originalWord  the word as it appeared in the text (e.g. "mice")
	 */
	public ParsedWord(String knownWord, String originalWord)
	{
		_knownWord = knownWord;
		_originalWord = originalWord;
	}

	/**
	 * Shows the known form, not the original one: "mouse" for "mice" in the text.
	 */
	public String toString()
	{
		return _knownWord;
	}

	/** The base form WordNet knows. */
	public String _knownWord;
	/** The text as it appeared in the parsed text. */
	public String _originalWord;
}
