package nlk.exception;

/**
 * Thrown when an element is added that is already present.
 */
public class DuplicateElementXcp extends Exception
{
	public DuplicateElementXcp( )
	{
		super();
	}

	public DuplicateElementXcp( String s )
	{
		super( s );
	}

	public DuplicateElementXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	public DuplicateElementXcp( Throwable cause )
	{
		// The message becomes cause.toString(), or null when the cause is null.
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
