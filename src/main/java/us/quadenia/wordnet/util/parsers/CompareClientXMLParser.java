package us.quadenia.wordnet.util.parsers;

/**
 * Helpers for the text of map labels before they are compared through WordNet.
 */
public class CompareClientXMLParser
{
	/** The characters taken out of labels. */
	public static final String PUNCTUATION = ".,;:!?\"'()[]{}<>\r\t\n";

	private CompareClientXMLParser()
	{
	}

	/**
	 * Replaces punctuation with spaces, folds runs of spaces into one and trims the result.
	 * @param str the label; null gives ""
	 */
	public static String removePunctuation(String str)
	{
		if (str == null)
			return "";
		StringBuffer sb = new StringBuffer(str.length());
		boolean lastSpace = false;
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Punctuation and whitespace alike collapse into single spaces. For example, "  Dog's
			// (pet)!" gives "Dog s pet".
			if (PUNCTUATION.indexOf(c) >= 0 || Character.isWhitespace(c))
			{
				if (!lastSpace)
					sb.append(' ');
				lastSpace = true;
			}
			else
			{
				sb.append(c);
				lastSpace = false;
			}
		}
		return sb.toString().trim();
	}
}
