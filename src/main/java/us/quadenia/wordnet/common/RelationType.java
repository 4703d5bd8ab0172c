package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * A semantic relation between synsets. Each relation has the WordNet pointer symbol it stands for
 * and the label shown to the user.
 */
public class RelationType implements Serializable
{
	/**
	 * Private, so the constants below are the only instances built here. Since equals compares
	 * codes, a deserialized copy still matches its constant.
	 */
	private RelationType(String code, String label)
	{
		_code = code;
		_label = label;
	}

	public static final RelationType SYNONYM         = new RelationType("=",  "Synonym");
	public static final RelationType HYPERNYM        = new RelationType("@",  "Kind of");
	public static final RelationType HYPONYM         = new RelationType("~",  "Kinds");
	public static final RelationType ANTONYM         = new RelationType("!",  "Opposite of");
	public static final RelationType PART_MERONYM    = new RelationType("%p", "Has part");
	public static final RelationType MEMBER_MERONYM  = new RelationType("%m", "Has member");
	public static final RelationType PART_HOLONYM    = new RelationType("#p", "Part of");
	public static final RelationType MEMBER_HOLONYM  = new RelationType("#m", "Member of");
	public static final RelationType SIMILAR_TO      = new RelationType("&",  "Similar to");
	public static final RelationType ENTAILMENT      = new RelationType("*",  "Entails");

	/**
	 * fromCode searches only this list, so a new constant must be added here to be found.
	 */
	private static final RelationType[] ALL = {
		SYNONYM, HYPERNYM, HYPONYM, ANTONYM, PART_MERONYM, MEMBER_MERONYM,
		PART_HOLONYM, MEMBER_HOLONYM, SIMILAR_TO, ENTAILMENT };

	/**
	 * Every relation except SYNONYM. The order differs from ALL: the part relations come before
	 * the member ones.
	 */
	private static final RelationType[] RELEVANT = {
		HYPERNYM, HYPONYM, ANTONYM, PART_MERONYM, PART_HOLONYM, MEMBER_MERONYM,
		MEMBER_HOLONYM, SIMILAR_TO, ENTAILMENT };

	/**
	 * The relations worth showing next to a sense (all but synonymy, which the synset itself gives).
	 * @return a new array each call
	 */
	public static RelationType[] getRelevantSemanticRelations()
	{
		// Cloned so callers can't reorder or overwrite the shared array.
		return RELEVANT.clone();
	}

	/**
	 * @return the relation with the given WordNet pointer symbol, or null
	 */
	public static RelationType fromCode(String code)
	{
		// A null or unknown code matches nothing and gives null.
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i]._code.equals(code))
				return ALL[i];
		return null;
	}

	/** @return the WordNet pointer symbol */
	public String getCode()
	{
		return _code;
	}

	public String toString()
	{
		return _label;
	}

	public boolean equals(Object o)
	{
		// Equality by code only; the label takes no part in it.
		return (o instanceof RelationType) && ((RelationType)o)._code.equals(_code);
	}

	public int hashCode()
	{
		return _code.hashCode();
	}

	private final String _code;
	private final String _label;
}
