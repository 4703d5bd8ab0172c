package nlk.exception;

/**
 * Thrown when a loaded object lacks a field it can not do without.
 */
public class EssentialFieldMissingXcp extends Exception
{
	/**
	 * Checked, so every caller that loads such objects must catch or declare it.
	 */
	public EssentialFieldMissingXcp( )
	{
		super();
	}

	public EssentialFieldMissingXcp( String s )
	{
		super( s );
	}

	public EssentialFieldMissingXcp( String s, Throwable cause )
	{
		super( s, cause );
	}

	public EssentialFieldMissingXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
