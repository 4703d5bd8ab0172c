package nlk.wordnet.wordnetWindow;

/**
 * Object to hold the text and the Wordnet sense data.
 * They are the set of properties that the Supplier will pull for
 * every Concept Word and that the Viewer will show.
 */

public class WordnetDisplayObject 
{
	/**
	 * 	Creates a new object whose Wordnet Object is the given string itself.
	 * 	@param completeString 	The actual string of the word that 
	 * 							this class's Wordnet Object refers to.
	 * 	@param originalText		A string containing the context from which
	 *							this completeString is coming.
	 */
	public WordnetDisplayObject ( String completeString, String originalText )
	{
		// Word-only form: the string itself is the wordnet object and there is no section, which
		// getSenseList treats as a word still to be expanded.
		_wordnetObject = completeString;	// for now the wordnetObject is the
											// same completeString ..
		_word = completeString;
		// Underscores become spaces, e.g. "ice_cream" shows as "ice cream"; completeString must
		// not be null.
		_toString_String = completeString.replace( '_', ' ' );
		_originalText = originalText;
		_objectSection = null;
	}
	
    /**
     *  Creates a new object to hold the sense data for any word.
	 * @param wordnetObject the particular Synset for this word.
	 * @param word			the actual string of the word that this class's
	 *                      Wordnet Object refers to.
	 * @param completeString	the completeString
	 * @param originalText	   A string containing the context from which
	 *							this completeString is coming.
	 * @param objectSection    The section in which the Synset is classified.
	 */    
	public WordnetDisplayObject
    (
		Object wordnetObject,
		String word, 
		String completeString, 
		String originalText, 
		Object objectSection
	)
	{
		_wordnetObject = wordnetObject;
		_word = word;
		_toString_String = completeString.replace( '_', ' ' );
		_originalText = originalText;
		_objectSection = objectSection;
	}
	
    /**
     * returns the wordnet Object.
     * @return	the wordnet Object, either a Synset or a String.
     */
	public Object getWordnetObject() 
	{
		return _wordnetObject;
	}
	/**
	 * returns the actual string of the word that this class's Wordnet Object
	 * refers to.
	 * @return the actual string of the word.
	 */	
	public String getWord() 
	{
		return _word;
	}

	/**
	 *	returns the completestring, the complete string representation of the
	 *  wordnetObject.
	 *  The "_"s are replaced by spaces, the punctuation is kept.
	 * @return 	the string to show.
	 */	
	public String getCompleteString() 
	{
		return _toString_String;
	}
		

	/**
	 *  Gives the string correspondent to this wordnetDisplayObject,
	 *  cut when it is longer than MAX_CHARACTERS_FOR_TO_STRING.
	 * @return 	The String for this object
	 */	
	public String toString() 
	{
		// Longer strings are cut to MAX_CHARACTERS_FOR_TO_STRING-1 characters, since the substring
		// end is exclusive: a 1500-character string shows its first 999.
		if (_toString_String.length() <= MAX_CHARACTERS_FOR_TO_STRING)
			return _toString_String;
		else 
			return _toString_String.substring(0,MAX_CHARACTERS_FOR_TO_STRING-1);
	}
	
	/**
	 * Tells the original text for the word
	 * @return 	the text into which the original word was found
	 */	
	public String getOriginalText()
	{
		return _originalText;
	}
	
	/**
	 * Returns the section of the wordnetObject
	 * @return the section of the wordnetObject
	 */
	public Object getObjectSection()
	{
		return _objectSection;
	}

    /**
     * Two objects are equal when their words are equal.
     * @param candidateToEquals the object being compared for <code>equals</code>.
     * @return true if both are equal.
     */
	public boolean equals( Object candidateToEquals )
	{
		// Only the word is compared, so different senses of the same word are equal; a null word
		// throws NullPointerException.
		boolean response = false;
		if ( candidateToEquals instanceof WordnetDisplayObject )
		{
			response = getWord().equals(
						((WordnetDisplayObject) candidateToEquals).getWord() );
		}
		return response;
	}
	
	private static final int MAX_CHARACTERS_FOR_TO_STRING = 1000;
			
	private final Object  _wordnetObject, _objectSection;
	private final String  _word, _toString_String, _originalText;
}
