package nlk.exception;

import edu.uwf.exception.GenericXcp;

/**
 * Thrown when a parameter has a value that is not allowed (a GenericXcp, as the methods that
 * throw it for their callers, e.g. the resource viewers, declare).
 */
public class InvalidParameterXcp extends GenericXcp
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
		super( 0, cause, s );
	}

	public InvalidParameterXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
