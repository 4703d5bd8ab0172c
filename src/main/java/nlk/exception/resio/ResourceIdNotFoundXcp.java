package nlk.exception.resio;

/**
 * Thrown when no resource has the id asked for.
 */
public class ResourceIdNotFoundXcp extends ResioXcp
{
	public ResourceIdNotFoundXcp( )
	{
		super();
	}

	/**
	 * Only the information text is set here; no code is given.
	 */
	public ResourceIdNotFoundXcp( String sInfo )
	{
		super( sInfo );
	}

	private static final long serialVersionUID = 1L;
}
