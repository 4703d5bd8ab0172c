package nlk.base;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A shortcut to another resource: a stored resource (its server, project
 * and resource ids) or a file outside of any server (its URL).
 */
public class AliasResource extends Resource
{
	/**
	 * Creates the alias with the given id (used when a stored one is read).
	 */
	public AliasResource( ObjectId id )
	{
		super( id, 4 );
	}

	/**
	 * Creates an alias of a stored resource.
	 */
	public AliasResource( ObjectId serverId, ObjectId projectId, ObjectId resourceId, URL url )
	{
		// Every alias made this way gets a new id of its own.
		this( new ObjectId() );
		put( SERVER_ID_KEY, serverId );
		put( PROJECT_ID_KEY, projectId );
		put( RESOURCE_ID_KEY, resourceId );
		// The URL is kept as text. getTargetURL parses it again.
		if( null != url )put( URL_KEY, url.toString() );
	}

	/**
	 * Creates an alias of a file outside of any server.
	 */
	public AliasResource( File f )
	{
		this( new ObjectId() );
		try {
			// toURI escapes characters a URL cannot hold. If no URL can be made, the plain path is
			// used after "file:".
			put( URL_KEY, f.toURI().toURL().toString() );
		}catch( MalformedURLException e )
		{
			put( URL_KEY, "file:" + f.getPath() );
		}
		// Only this constructor sets the flag. For an alias of a stored resource, the key is
		// absent.
		put( EXTERNAL_KEY, Boolean.TRUE );
	}

	/** whether the target is a file outside of any server */
	public boolean isTargetExternalFile( )
	{
		// An absent flag counts as false.
		return Boolean.TRUE.equals( get( EXTERNAL_KEY ) );
	}

	public ObjectId getTargetServerId( ) { return (ObjectId)get( SERVER_ID_KEY ); }
	public ObjectId getTargetProjectId( ) { return (ObjectId)get( PROJECT_ID_KEY ); }
	public ObjectId getTargetResourceIdRef( ) { return (ObjectId)get( RESOURCE_ID_KEY ); }

	/** the URL of the target, null if none */
	public URL getTargetURL( )
	{
		String s = (String)get( URL_KEY );
		if( null == s )return null;
		try {
			return new URL( s );
		}catch( MalformedURLException e )
		{
			// Text that no longer parses is treated as no URL.
			return null;
		}
	}

	private static final String SERVER_ID_KEY = "_targetServerId";
	private static final String PROJECT_ID_KEY = "_targetProjectId";
	private static final String RESOURCE_ID_KEY = "_targetResourceId";
	private static final String URL_KEY = "_targetURL";
	private static final String EXTERNAL_KEY = "_targetIsExternalFile";
	private static final long serialVersionUID = 1L;
}
