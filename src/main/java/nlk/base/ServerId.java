/*
 * Adds no instance state or behavior to ObjectId; each constructor passes straight to ObjectId's
 * matching one.
 */
package nlk.base;

/**
 * Identifies a server (place).
 */
public class ServerId extends ObjectId
{
	public ServerId( )
	{
		super();
	}

	public ServerId( String s )
	{
		super( s );
	}

	private static final long serialVersionUID = 1L;
}
