package nlk.exception.soup;

import edu.uwf.exception.GenericXcp;

/**
 * Thrown by the soup (shared propositions) client and editor. The code tells what failed.
 */
public class SoupXcp extends GenericXcp
{
	public SoupXcp( int nCode )
	{
		super( nCode );
	}

	public SoupXcp( int nCode, String s )
	{
		super( nCode, s );
	}

	/**
	 * Keeps the code together with the underlying failure as the cause.
	 */
	public SoupXcp( int nCode, Throwable cause )
	{
		super( nCode, cause );
	}

	private static final long serialVersionUID = 1L;
}
