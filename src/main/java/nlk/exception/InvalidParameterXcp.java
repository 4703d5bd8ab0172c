package nlk.exception;

/**
 * Thrown when a parameter has a value that is not allowed.
 */
public class InvalidParameterXcp extends Exception
{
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
