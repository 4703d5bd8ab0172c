package nlk.exception;

/**
 * Thrown when a parameter has a value that is not allowed. Unchecked: callers catch it around
 * calls that need not declare it (e.g. new MIMEType(String)).
 */
public class InvalidParameterXcp extends RuntimeException
{
	/**
	 * Unchecked: methods may throw it without declaring it, so callers must catch it explicitly
	 * where they expect it.
	 */
	public InvalidParameterXcp( )
	{
		super();
	}

	public InvalidParameterXcp( String s )
	{
		super( s );
	}

	public InvalidParameterXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	public InvalidParameterXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
