package nlk.base;

import java.io.Serializable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place: a server (a map server, or a service such as an indexer) the
 * program knows, described by its ServerInfo, with the description of its
 * root folder once it was read, and whether it is preferred (listed first)
 * and private (added by the user rather than found).
 */
public class PlaceInfo implements Serializable
{
	/**
	 * A place of the given server whose root folder is known.
	 */
	public PlaceInfo( ServerInfo si, ResourceInfo rootFolderInfo )
	{
		if( null == si )throw new NullPointerException( "si" );
		_serverInfo = si;
		_rootFolderInfo = rootFolderInfo;
		// A server without a protocol counts as a map server place ("cmapV3").
		_sPlaceType = null == si.getProtocol() ? CMAP_PLACE_TYPE : si.getProtocol();
	}

	/**
	 * A place of the given server, private or found.
	 */
	public PlaceInfo( ServerInfo si, boolean bPrivate )
	{
		// The cast selects the ResourceInfo constructor; a null root folder means it has not been
		// read yet.
		this( si, (ResourceInfo)null );
		_bPrivate = bPrivate;
	}

	/**
	 * A place given by the user: its type (e.g. "cmapV3", "indexer"), name,
	 * host, ports and status.
	 */
	public PlaceInfo( String placeType, String placeName, String inetHostName, int port, int webServerPort,
					  String status, boolean bPreferred, boolean bPrivate )
	{
		// The ServerInfo is built here from the host name, both ports and the "host:port" form,
		// e.g. host h and port 80 give "h:80".
		_serverInfo = new ServerInfo( placeName, null, inetHostName, inetHostName, port,
			inetHostName + ":" + port, null, placeType );
		_serverInfo.setWebserverPortNumber( webServerPort );
		_serverInfo.setStatus( status );
		_serverInfo.setPreferred( bPreferred );
		_sPlaceType = placeType;
		_bPrivate = bPrivate;
	}

	public ServerInfo getServerInfo( ) { return _serverInfo; }
	/**
	 * Both getters return the same object, so changes made through either are shared.
	 */
	public ServerInfo getServerInfoRef( ) { return _serverInfo; }

	/** the description of the root folder, null if not read yet */
	public ResourceInfo getRootFolderInfo( ) { return _rootFolderInfo; }

	public String getPlaceType( ) { return _sPlaceType; }
	public String getPlaceName( ) { return _serverInfo.getServerName(); }
	public String getInetHostName( ) { return _serverInfo.getHostName(); }
	public int getPort( ) { return _serverInfo.getPortNumber(); }
	public int getWebServerPort( ) { return _serverInfo.getWebserverPortNumber(); }
	public boolean isPreferred( ) { return _serverInfo.isPreferred(); }
	public void setPreferred( boolean b ) { _serverInfo.setPreferred( b ); }
	public boolean isPrivate( ) { return _bPrivate; }

	/** two places are equal when type, name, host and ports are */
	public boolean equals( Object o )
	{
		if( this == o )return true;
		if( !( o instanceof PlaceInfo ) )return false;
		PlaceInfo p = (PlaceInfo)o;
		// Preferred, private, status and root folder are not part of equality, so the same server
		// found and added privately compares equal.
		return eq( _sPlaceType, p._sPlaceType ) && eq( getPlaceName(), p.getPlaceName() )
			&& eq( getInetHostName(), p.getInetHostName() ) && getPort() == p.getPort()
			&& getWebServerPort() == p.getWebServerPort();
	}

	private static boolean eq( Object a, Object b ) { return null == a ? null == b : a.equals( b ); }

	/**
	 * Uses only the host and port, which equals also compares, so equal places always hash alike;
	 * a null host hashes as "null".
	 */
	public int hashCode( ) { return String.valueOf( getInetHostName() ).hashCode() ^ getPort(); }

	public String toString( ) { return String.valueOf( getPlaceName() ); }

	public static final String CMAP_PLACE_TYPE = "cmapV3";

	private ServerInfo _serverInfo;
	private ResourceInfo _rootFolderInfo = null;
	/**
	 * Every constructor sets the type, so this default holds only until construction ends.
	 */
	private String _sPlaceType = CMAP_PLACE_TYPE;
	private boolean _bPrivate = false;
	private static final long serialVersionUID = 1L;
}
