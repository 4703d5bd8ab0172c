package nlk.base;

/**
 * A concept of a concept map: a node holding an idea, joined to other concepts through linking phrases.
 */
public class Concept extends Node
{
	/**
	 * Creates the Concept with the given id (used when a stored map is read).
	 */
	public Concept( ObjectId id )
	{
		super( id );
	}

	/**
	 * Creates a new Concept with the given text.
	 */
	public Concept( String label )
	{
		super( label );
	}

	/**
	 * Creates a new, empty Concept of the given map.
	 */
	public Concept( ConceptMap cm )
	{
		this( cm, "" );
	}

	/**
	 * Creates a new Concept of the given map with the given text; the map is
	 * only referred to, the caller adds the Concept to it.
	 */
	public Concept( ConceptMap cm, String label )
	{
		super( label );
		setConceptMapRef( cm );
	}

	/**
	 * Fixed so that maps stored with this class can still be read; changing it makes Java
	 * deserialization of those stored maps fail.
	 */
	private static final long serialVersionUID = 1L;
}
