package nlk.exception;

/**
 * Thrown when a looked up element is not present.
 */
public class ItemNotFoundXcp extends Exception
{
	public ItemNotFoundXcp( )
	{
		super();
	}

	public ItemNotFoundXcp( String s )
	{
		super( s );
	}

	public ItemNotFoundXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	/**
	 * The message becomes cause.toString(), or null when the cause is null.
	 */
	public ItemNotFoundXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
