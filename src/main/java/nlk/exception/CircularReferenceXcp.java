package nlk.exception;

/**
 * Thrown when adding a reference would make an object refer to itself.
 */
public class CircularReferenceXcp extends Exception
{
	public CircularReferenceXcp( )
	{
		super();
	}

	public CircularReferenceXcp( String s )
	{
		super( s );
	}

	public CircularReferenceXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	public CircularReferenceXcp( Throwable cause )
	{
		super( cause );
	}

	/**
	 * Fixed serial version, so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
