package nlk.exception.resio;

import edu.uwf.exception.GenericXcp;

/**
 * Exception of the resource input/output layer (reading, writing, locking and
 * listing resources on a place). The code tells what failed, the information
 * names the item concerned (often a resource or folder id).
 */
public class ResioXcp extends GenericXcp
{
	public ResioXcp( )
	{
		super();
	}

	public ResioXcp( String sInfo )
	{
		super( sInfo );
	}

	public ResioXcp( int nCode )
	{
		super( nCode );
	}

	public ResioXcp( int nCode, String sInfo )
	{
		super( nCode, sInfo );
	}

	public ResioXcp( Throwable t )
	{
		super( t );
	}

	public ResioXcp( int nCode, Throwable t )
	{
		super( nCode, t );
	}

	public ResioXcp( int nCode, Throwable t, String sInfo )
	{
		super( nCode, t, sInfo );
	}

	/** returns the error message: the code and the information */
	public String getErrorMsg( )
	{
		return getErrMsg();
	}

	/**
	 * Wraps any throwable into a ResioXcp; a ResioXcp is returned as is,
	 * another GenericXcp keeps its code and information.
	 */
	public static ResioXcp convertToResio( Throwable t )
	{
		// A ResioXcp is returned as the same instance, so rethrowing it never nests one wrapper in
		// another.
		if( t instanceof ResioXcp )return (ResioXcp)t;
		if( t instanceof GenericXcp )
		{
			GenericXcp g = (GenericXcp)t;
			ResioXcp r = new ResioXcp( g.getCode(), t, g.getInformation() );
			// Carries over the stack trace the GenericXcp recorded, so the wrapper still points to
			// where the failure arose.
			if( null != g._stackTrace )r._stackTrace = g._stackTrace;
			return r;
		}
		// Any other throwable, a null t included, becomes the cause of a new ResioXcp.
		return new ResioXcp( t );
	}

	private static final long serialVersionUID = 1L;
}
