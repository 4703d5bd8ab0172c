package nlk.exception.dt;

import edu.uwf.exception.GenericXcp;

/**
 * Thrown by the discussion thread client and its service calls. The code tells what failed.
 */
public class DTXcp extends GenericXcp
{
	/**
	 * Only the code is set; there is no message and no cause.
	 */
	public DTXcp( int nCode )
	{
		super( nCode );
	}

	public DTXcp( int nCode, String s )
	{
		super( nCode, s );
	}

	public DTXcp( int nCode, Throwable cause )
	{
		super( nCode, cause );
	}

	private static final long serialVersionUID = 1L;
}
