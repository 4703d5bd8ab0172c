package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A link from a node of a concept map to a resource (a document, image,
 * another map, a web page, ...). The link refers to the resource through a
 * ResourceReference (server, project, resource ids) or a URL, shows a name
 * and a description of its own, and caches the resource's name, MIME type
 * and the folder path to it. Links are held by the resource groups of a node.
 */
public class ResourceLink extends Entity
{
	/**
	 * Creates an empty link with a new id.
	 */
	public ResourceLink( )
	{
		this( new ObjectId() );
	}

	/**
	 * Creates the link with the given id (used when a stored map is read).
	 */
	public ResourceLink( ObjectId id )
	{
		super( id, RL_TRANSIENT_VARIABLE_COUNT );
	}

	/**
	 * Creates a link to the referenced resource.
	 * @param rr the reference of the resource
	 * @param sName the name shown for the link
	 * @param sDescription the description shown for the link
	 * @param sCachedName the name of the resource itself
	 * @param mt the MIME type of the resource
	 * @param vPath the folder path to the resource
	 */
	public ResourceLink( ResourceReference rr, String sName, String sDescription, String sCachedName, MIMEType mt, Vector vPath )
	{
		this();
		setResourceReferenceRef( rr );
		setResourceName( sName );
		setResourceDescription( sDescription );
		setCachedResourceName( sCachedName );
		setCachedResourceMIMEType( mt );
		setCachedPathToResource( vPath );
	}

	/**
	 * Creates a link to the referenced resource of the given MIME type ("major/minor").
	 */
	public ResourceLink( ResourceReference rr, String sName, String sDescription, String sCachedName, String mt, Vector vPath )
	{
		// A MIME type given as text is parsed; null stays null.
		this( rr, sName, sDescription, sCachedName, null == mt ? (MIMEType)null : new MIMEType( mt ), vPath );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( RESOURCE_REFERENCE_KEY );
		v.add( NAME_KEY );
		v.add( DESCRIPTION_KEY );
		return v;
	}

	public ResourceReference getResourceReferenceRef( ) { return (ResourceReference)get( RESOURCE_REFERENCE_KEY ); }
	public void setResourceReferenceRef( ResourceReference rr ) { put( RESOURCE_REFERENCE_KEY, rr ); setModified(); }

	/** the name shown for the link */
	public String getResourceName( ) { return (String)get( NAME_KEY ); }
	public void setResourceName( String s ) { put( NAME_KEY, s ); setModified(); }

	/** the description shown for the link */
	public String getResourceDescription( ) { return (String)get( DESCRIPTION_KEY ); }
	public void setResourceDescription( String s ) { put( DESCRIPTION_KEY, s ); setModified(); }

	/** the name of the resource itself, as last seen */
	public String getCachedResourceName( ) { return (String)get( CACHED_NAME_KEY ); }
	public void setCachedResourceName( String s ) { put( CACHED_NAME_KEY, s ); setModified(); }

	/** the MIME type of the resource, as last seen */
	public MIMEType getCachedResourceMIMEType( ) { return (MIMEType)get( CACHED_MIMETYPE_KEY ); }
	public void setCachedResourceMIMEType( MIMEType mt ) { put( CACHED_MIMETYPE_KEY, mt ); setModified(); }
	/** sets the MIME type from its text form "major/minor" */
	public void setCachedResourceMIMEType( String mt ) { setCachedResourceMIMEType( null == mt ? (MIMEType)null : new MIMEType( mt ) ); }

	/** the folder path to the resource, as last seen */
	public Vector getCachedPathToResource( ) { return (Vector)get( CACHED_PATH_KEY ); }
	public void setCachedPathToResource( Vector v )
	{
		// A Vector of another class is copied into an ExtVector, so the stored path is always an
		// ExtVector or null.
		if( null != v && !( v instanceof ExtVector ) )
		{
			ExtVector ev = new ExtVector( v.size() );
			ev.addAll( v );
			v = ev;
		}
		// An ExtVector is kept as given, not copied, so later changes to it change the link's
		// path.
		put( CACHED_PATH_KEY, v );
		setModified();
	}

	/** the URL of a link to a web resource, null for a stored resource */
	public String getURLString( ) { return (String)get( URL_KEY ); }
	public void setURLString( String s ) { put( URL_KEY, s ); setModified(); }

	/** the resource group holding this link */
	public ResourceGroup getResourceGroupRef( ) { return _rg; }
	/**
	 * No setModified: the group reference is transient and never stored.
	 */
	public void setResourceGroupRef( ResourceGroup rg ) { _rg = rg; }

	public String toString( )
	{
		String s = getResourceName();
		return null == s ? super.toString() : s;
	}

	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		try {
			ResourceReference rr = (ResourceReference)get( RESOURCE_REFERENCE_KEY );
			String s = (String)get( NAME_KEY );
			s = (String)get( DESCRIPTION_KEY );
			Object mt = get( CACHED_MIMETYPE_KEY );
			// A MIME type stored as text is turned into a MIMEType in place, so later reads can
			// always cast it.
			if( mt instanceof String )put( CACHED_MIMETYPE_KEY, new MIMEType( (String)mt ) );
			// The cast fails if the stored MIME type is of any other type, giving an incompatible
			// version.
			mt = (MIMEType)get( CACHED_MIMETYPE_KEY );
		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp( e.getMessage() );
		}
	}

	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		// ht maps originals to copies, so a link reached twice is copied once.
		if( ht.containsKey( this ) )return ht.get( this );
		ResourceLink rl = (ResourceLink)super.copyForGUICutCopyPaste( ht );
		// The copy belongs to no group until one adds it.
		rl._rg = null;
		// the copy is shown where this link is shown, by a copy of each graphical link
		Enumeration en = getGraphicalRepRefs();
		while( en.hasMoreElements() )
		{
			GraphicalEntity ge = (GraphicalEntity)en.nextElement();
			// A graphical link outside any container has nowhere to show the copy, so it is
			// skipped.
			if( null == ge.getGraphicalContainerRef() )continue;
			try {
				// The graphics are copied through the same ht, so shared graphics are copied once;
				// a duplicate is skipped and copying goes on.
				rl.addGraphicalRepRef( ge.getGraphicalContainerRef(), (GraphicalEntity)ge.copyForGUICutCopyPaste( ht ) );
			}catch( DuplicateElementXcp e ) { }
		}
		return rl;
	}

	protected transient ResourceGroup _rg = null;

	protected static final String RESOURCE_REFERENCE_KEY = "_resourceReference";
	protected static final String NAME_KEY = "_resourceName";
	protected static final String DESCRIPTION_KEY = "_resourceDescription";
	protected static final String CACHED_NAME_KEY = "_cachedResourceName";
	protected static final String CACHED_MIMETYPE_KEY = "_cachedResourceMIMEType";
	protected static final String CACHED_PATH_KEY = "_cachedPathToResource";
	protected static final String URL_KEY = "_urlString";
	private static final int RL_TRANSIENT_VARIABLE_COUNT = 7;
	private static final long serialVersionUID = 1L;
}
