package nlk.wordnet.wordnetWindow;

/**
 * Callbacks the wordnet window uses to edit and read the active map and to learn the state of the
 * server connection.
 */
public interface WordnetEditionListener
{

	/**
	 * adds the String received to the active ActiveCmap as a Concept
	 * @param word	the word to be added
	 */
	public void addStringAsNewConcept( String word );
	
	/**
	 * Replaces the first String for the second one in the active
	 * ActiveCMap
	 * @param oldWord	the old String
	 * @param newWord	the new String
	 */
	public void replaceString( String oldWord, String newWord );
	
	/**
	 * Gets the encoded String for the activeCMap
	 * @return the String compose in XML describing the CMap
	 */
	public String getEncodedActiveCMap();
	
	/**
	 * Annonces to the listener that the Connection with WNServer has been lost 
	 * @param summary   The optional reason why the 'lost link' happened.
	 * @param reconnecting  If a new connection will be automatically attempted.
	 */
	public void announceConnectionLost(String summary, boolean reconnecting);
	
	/**
	 * Announces to the listener that the Connection with WNServer has been restored.
	 * @param summary  Optional descriptive string.
	 */
	public void announceConnectionRestored(String summary);
}
