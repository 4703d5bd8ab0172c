package nlk.exception;

/**
 * Thrown when an object can not be copied.
 */
public class CloneXcp extends Exception
{
	public CloneXcp( )
	{
		super();
	}

	public CloneXcp( String s )
	{
		super( s );
	}

	public CloneXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	/**
	 * The message becomes cause.toString(), or null when the cause is null.
	 */
	public CloneXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
