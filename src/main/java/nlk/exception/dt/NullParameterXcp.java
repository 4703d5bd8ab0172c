package nlk.exception.dt;

/**
 * Thrown when a service call gets a null parameter it needs.
 */
public class NullParameterXcp extends DTXcp
{
	public NullParameterXcp( )
	{
		// Every instance carries code 1, with or without a message.
		super( 1 );
	}

	public NullParameterXcp( String s )
	{
		super( 1, s );
	}

	private static final long serialVersionUID = 1L;
}
