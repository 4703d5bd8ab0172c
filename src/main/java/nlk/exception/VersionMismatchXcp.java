package nlk.exception;

/**
 * Thrown when a loaded object came from another version; missing fields were given defaults.
 */
public class VersionMismatchXcp extends Exception
{
	/**
	 * Checked, though the object was still loaded, with defaults for the missing fields.
	 */
	public VersionMismatchXcp( )
	{
		super();
	}

	public VersionMismatchXcp( String s )
	{
		super( s );
	}

	public VersionMismatchXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	public VersionMismatchXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
