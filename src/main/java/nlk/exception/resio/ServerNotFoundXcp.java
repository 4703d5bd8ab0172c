package nlk.exception.resio;

/**
 * Thrown when the place (server) asked for is not known.
 */
public class ServerNotFoundXcp extends ResioXcp
{
	public ServerNotFoundXcp( )
	{
		super();
	}

	/**
	 * Only the information text is set here; no code is given.
	 */
	public ServerNotFoundXcp( String sInfo )
	{
		super( sInfo );
	}

	private static final long serialVersionUID = 1L;
}
