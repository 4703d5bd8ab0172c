package nlk.exception;

import edu.uwf.exception.GenericXcp;

/**
 * Thrown when a concept map server service fails; the code tells what
 * failed, the information names the request concerned.
 */
public class CMapServerXcp extends GenericXcp
{
	public CMapServerXcp( )
	{
		super();
	}

	public CMapServerXcp( int nCode, String sInfo )
	{
		super( nCode, sInfo );
	}

	/**
	 * Keeps the code together with the underlying failure t as the cause.
	 */
	public CMapServerXcp( int nCode, Throwable t )
	{
		super( nCode, t );
	}

	private static final long serialVersionUID = 1L;
}
