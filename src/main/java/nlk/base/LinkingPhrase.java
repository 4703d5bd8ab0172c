package nlk.base;

/**
 * A linking phrase of a concept map: the words that join concepts into propositions (concept - linking phrase - concept).
 */
public class LinkingPhrase extends Node
{
	/**
	 * Creates the LinkingPhrase with the given id (used when a stored map is read).
	 */
	public LinkingPhrase( ObjectId id )
	{
		super( id );
	}

	/**
	 * Creates a new LinkingPhrase with the given text.
	 */
	public LinkingPhrase( String label )
	{
		super( label );
	}

	/**
	 * Creates a new, empty LinkingPhrase of the given map.
	 */
	public LinkingPhrase( ConceptMap cm )
	{
		// The linking phrase starts with an empty text.
		this( cm, "" );
	}

	/**
	 * Creates a new LinkingPhrase of the given map with the given text; the map is
	 * only referred to, the caller adds the LinkingPhrase to it.
	 */
	public LinkingPhrase( ConceptMap cm, String label )
	{
		super( label );
		// The linking phrase is not added to the map here, so the caller has to add it or it is
		// not part of the map.
		setConceptMapRef( cm );
	}

	private static final long serialVersionUID = 1L;
}
