package nlk.exception;

/**
 * Thrown when a stored (serialized) object can not be read back; the cause
 * holds the original failure.
 */
public class DefrostXcp extends Exception
{
	public DefrostXcp( )
	{
		super();
	}

	public DefrostXcp( String s )
	{
		super( s );
	}

	public DefrostXcp( Throwable cause )
	{
		// Null-safe: a null cause gives a null message instead of a NullPointerException.
		super( null == cause ? null : cause.toString(), cause );
	}

	public DefrostXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	private static final long serialVersionUID = 1L;
}
