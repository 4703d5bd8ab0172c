package nlk.exception.resourceViewer;

import edu.uwf.exception.GenericXcp;

/**
 * Thrown when a resource viewer can not show its resource (a GenericXcp, as the viewers'
 * methods declare).
 */
public class ResourceViewerFailedXcp extends GenericXcp
{
	public ResourceViewerFailedXcp( )
	{
		super();
	}

	public ResourceViewerFailedXcp( String s )
	{
		super( s );
	}

	/**
	 * Wraps the viewer's underlying failure; no code is given.
	 */
	public ResourceViewerFailedXcp( Throwable cause )
	{
		super( cause );
	}

	private static final long serialVersionUID = 1L;
}
