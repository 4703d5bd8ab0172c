package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * One sense in WordNet: the words that share it, its part of speech and its gloss.
 */
public class Synset implements Serializable
{
	/**
	 * @param id     the id the server knows the synset by (part of speech letter, ':' and offset)
	 * @param type   the part of speech ("noun", "verb", "adjective", "adverb")
	 * @param words  the words of the synset (phrases joined with '_')
	 * @param gloss  the definition and examples
	 */
	public Synset(String id, String type, String[] words, String gloss)
	{
		_id = id;
		_type = type;
		// Null words and gloss become empty values, so toString never meets null. The id is kept
		// as given and must not be null, since equals and hashCode use it.
		_words = words == null ? new String[0] : words;
		_gloss = gloss == null ? "" : gloss;
	}

	public String getId()
	{
		return _id;
	}

	/** @return the part of speech, the section the synset is shown under */
	public String getType()
	{
		return _type;
	}

	public String[] getWords()
	{
		// This is the internal array, so changes to it show through.
		return _words;
	}

	public String getGloss()
	{
		return _gloss;
	}

	/** "word1, word2 -- gloss" */
	public String toString()
	{
		// Example: words {"dog", "domestic_dog"} and gloss "a pet" give "dog, domestic_dog -- a
		// pet". An empty gloss drops the " -- ".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _words.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(_words[i]);
		}
		if (_gloss.length() > 0)
			sb.append(" -- ").append(_gloss);
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		// Synsets are equal when their ids are; type, words and gloss are ignored.
		return (o instanceof Synset) && ((Synset)o)._id.equals(_id);
	}

	public int hashCode()
	{
		return _id.hashCode();
	}

	private final String _id;
	private final String _type;
	private final String[] _words;
	private final String _gloss;
}
