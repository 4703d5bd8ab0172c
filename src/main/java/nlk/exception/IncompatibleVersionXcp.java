package nlk.exception;

/**
 * Thrown when a loaded object holds values of a type this version can not read.
 */
public class IncompatibleVersionXcp extends Exception
{
	public IncompatibleVersionXcp( )
	{
		super();
	}

	public IncompatibleVersionXcp( String s )
	{
		super( s );
	}

	public IncompatibleVersionXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	/**
	 * Wraps the underlying read failure; the message comes from cause.toString() when the cause is
	 * not null.
	 */
	public IncompatibleVersionXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
