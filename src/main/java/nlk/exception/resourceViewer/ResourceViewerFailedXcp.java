package nlk.exception.resourceViewer;

/**
 * Thrown when a resource viewer can not show its resource.
 */
public class ResourceViewerFailedXcp extends Exception
{
	public ResourceViewerFailedXcp( )
	{
		super();
	}

	public ResourceViewerFailedXcp( String s )
	{
		super( s );
	}

	public ResourceViewerFailedXcp( Throwable cause )
	{
		super( null == cause ? null : cause.getMessage(), cause );
	}

	private static final long serialVersionUID = 1L;
}
