package nlk.base;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;


import nlk.exception.InvalidParameterXcp;

/**
 * Refers to a stored resource: the server (place) it is on, the project
 * (folder) holding it and its resource id; optionally the absolute URL it
 * can be fetched from and a URL relative to the map linking to it.
 * Its text form is
 * "serverId=...;projectId=...;resourceId=...;absoluteURL=...;relativeURL=...".
 */
public class ResourceReference implements Serializable
{
	public ResourceReference( ObjectId serverId, ObjectId projectId, ObjectId resourceId )
	{
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
	}

	/**
	 * Reads a reference from its text form (see the class comment).
	 */
	public ResourceReference( String s ) throws InvalidParameterXcp
	{
		// A null text is refused with InvalidParameterXcp rather than failing on split.
		if( null == s )throw new InvalidParameterXcp( "reference = null" );
		// Limit -1 keeps trailing empty fields, so "resourceId=r;" gives a last field "". Such
		// empty fields are skipped below.
		String[] ts = s.split( ";", -1 );
		String url = null; // key of the URL value being read, which may itself hold ';'
		for( int n = 0; n < ts.length; n++ )
		{
			String t = ts[n];
			int i = t.indexOf( '=' );
			if( null != url && !( i >= 0 && t.substring( 0, i ).trim().matches( "serverId|projectId|resourceId|absoluteURL|relativeURL" ) ) )
			{
				if( "absoluteURL".equals( url ) )_absoluteURL += ";" + t;
				else _relativeURL += ";" + t;
				continue;
			}
			url = null;
			if( t.length() == 0 )continue;
			if( i < 0 )throw new InvalidParameterXcp( "not a resource reference: " + s );
			String k = t.substring( 0, i ).trim(), v = t.substring( i + 1 ).trim();
			// An empty value or "null" leaves the field null. toString writes null as "", so a
			// reference read back from its own text keeps its nulls.
			if( v.length() == 0 || "null".equals( v ) )continue;
			if( "serverId".equals( k ) )_serverId = new ObjectId( v );
			else if( "projectId".equals( k ) )_projectId = new ObjectId( v );
			else if( "resourceId".equals( k ) )_resourceId = new ObjectId( v );
			else if( "absoluteURL".equals( k ) ){ _absoluteURL = v; url = k; }
			else if( "relativeURL".equals( k ) ){ _relativeURL = v; url = k; }
			else throw new InvalidParameterXcp( "not a resource reference: " + s );
		}
	}

	public ObjectId getServerId( ) { return _serverId; }
	public ObjectId getProjectId( ) { return _projectId; }
	public ObjectId getResourceId( ) { return _resourceId; }

	/** the URL the resource can be fetched from, null if none or not a URL */
	public URL getAbsoluteURL( ) { return urlOf( _absoluteURL ); }
	public void setAbsoluteURL( URL u ) { _absoluteURL = null == u ? null : u.toString(); }

	/** the URL relative to the map linking to it, null if none or not a URL */
	public URL getRelativeURL( ) { return urlOf( _relativeURL ); }
	public void setRelativeURL( URL u ) { _relativeURL = null == u ? null : u.toString(); }

	/**
	 * Text that is not a valid URL gives null instead of an exception. The text itself is still
	 * kept and written by toString.
	 */
	private static URL urlOf( String s )
	{
		if( null == s )return null;
		try {
			return new URL( s );
		}catch( MalformedURLException e )
		{
			return null;
		}
	}

	public String toString( )
	{
		// This is the text form that the String constructor reads back.
		return "serverId=" + str( _serverId ) + ";projectId=" + str( _projectId ) + ";resourceId=" + str( _resourceId )
			+ ";absoluteURL=" + str( _absoluteURL ) + ";relativeURL=" + str( _relativeURL );
	}

	private static String str( Object o ) { return null == o ? "" : o.toString(); }

	/** two references are equal when they refer to the same resource on the same server */
	public boolean equals( Object o )
	{
		if( this == o )return true;
		if( !( o instanceof ResourceReference ) )return false;
		ResourceReference r = (ResourceReference)o;
		return eq( _serverId, r._serverId ) && eq( _projectId, r._projectId ) && eq( _resourceId, r._resourceId );
	}

	private static boolean eq( Object a, Object b ) { return null == a ? null == b : a.equals( b ); }

	/**
	 * Uses only the server and resource ids. References that are equal always share both, so this
	 * stays consistent with equals.
	 */
	public int hashCode( ) { return str( _serverId ).hashCode() ^ str( _resourceId ).hashCode(); }

	private ObjectId _serverId = null;
	private ObjectId _projectId = null;
	private ObjectId _resourceId = null;
	private String _absoluteURL = null;
	private String _relativeURL = null;
	private static final long serialVersionUID = 1L;
}
