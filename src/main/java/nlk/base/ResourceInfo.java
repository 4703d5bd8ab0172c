package nlk.base;

import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Describes a stored resource (a map, a folder, an image, a web link, ...):
 * the id of the resource, its name, file name, description, MIME type and
 * further type information, owner, author and creator (each with e-mail
 * and organization), keywords, locale, size, the times it was added and
 * last modified, and a thumbnail. Where the resource was found is cached
 * with it (server and project ids); a few values of the running program
 * (e.g. the URL to the resource) are kept as transient values.
 * <p>
 * All values are stored under keys in the hashtable of this object, so
 * storage code can read and write them as a whole; an alias resource keeps
 * the description of its target under the ALIAS_TARGET_* keys.
 */
public class ResourceInfo extends StorableObject
{
	/**
	 * Creates the description with the given id (used when a stored one is
	 * read); the resource gets a new id.
	 */
	public ResourceInfo( ObjectId id )
	{
		super( id, RI_TRANSIENT_VARIABLE_COUNT );
		// A new resource id is always set, so the resource id key is never null after
		// construction.
		put( RESOURCE_ID_KEY, new ObjectId() );
	}

	/**
	 * Describes a new resource (it gets a new id), in the language the program is in.
	 */
	public ResourceInfo( String name, String description, String owner, String creator, MIMEType mt )
	{
		this( new ObjectId() );
		setResourceName( name );
		setResourceDescription( description );
		setResourceOwner( owner );
		setResourceCreator( creator );
		setResourceMIMETypeRef( mt );
		setLocale( core.util.I18N.getDefaultLocale() );
		ExtDate now = new ExtDate();
		setTimeResourceAddedRef( now );
		// Added and modified times start at the same instant, held in two separate ExtDate
		// objects.
		setTimeResourceModifiedRef( new ExtDate( now ) );
	}

	/**
	 * Describes a new resource read from a file of the given name.
	 */
	public ResourceInfo( String name, String filename, String description, String owner, String creator, MIMEType mt )
	{
		this( name, description, owner, creator, mt );
		setFilename( filename );
	}

	/**
	 * Describes the given resource (the description has the resource's id);
	 * the caller sets it on the resource.
	 */
	public ResourceInfo( Resource r, String name, String description, String owner, String creator, MIMEType mt )
	{
		this( name, description, owner, creator, mt );
		// With a null resource the description keeps the new resource id set by this( ).
		if( null != r )put( RESOURCE_ID_KEY, r.getId() );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( RESOURCE_ID_KEY );
		v.add( NAME_KEY );
		v.add( MIMETYPE_KEY );
		return v;
	}

	//
	// identity
	//

	/** returns the id of the resource described */
	public ObjectId getResourceId( ) { return (ObjectId)get( RESOURCE_ID_KEY ); }

	/** sets the id of the resource described (e.g. when it is stored as a new resource) */
	public void setNewResourceId( ObjectId id )
	{
		if( null == id )throw new NullPointerException( "id" );
		put( RESOURCE_ID_KEY, id );
		setModified();
	}

	//
	// description
	//
	public String getResourceName( ) { return (String)get( NAME_KEY ); }
	public void setResourceName( String s ) { set( NAME_KEY, s ); }
	public String getFilename( ) { return (String)get( FILENAME_KEY ); }
	public void setFilename( String s ) { set( FILENAME_KEY, s ); }
	public String getResourceDescription( ) { return (String)get( DESCRIPTION_KEY ); }
	public void setResourceDescription( String s ) { set( DESCRIPTION_KEY, s ); }
	public MIMEType getResourceMIMETypeRef( ) { return (MIMEType)get( MIMETYPE_KEY ); }
	public void setResourceMIMETypeRef( MIMEType mt ) { set( MIMETYPE_KEY, mt ); }

	/** further type information, e.g. "CLIP_ART|IMG-DIM_..." (parts separated by '|') */
	public String getResourceOtherTypeInfo( ) { return (String)get( OTHER_TYPE_INFO_KEY ); }
	public void setResourceOtherTypeInfo( String s ) { set( OTHER_TYPE_INFO_KEY, s ); }
	/**
	 * Clears the value with set, so the description is marked modified.
	 */
	public void clearResource_OherTypeInfo( ) { set( OTHER_TYPE_INFO_KEY, null ); }

	//
	// people
	//
	public String getResourceOwner( ) { return (String)get( OWNER_KEY ); }
	public void setResourceOwner( String s ) { set( OWNER_KEY, s ); }
	public String getResourceOwnerEmail( ) { return (String)get( OWNER_EMAIL_KEY ); }
	public String getResourceOwnerOrganization( ) { return (String)get( OWNER_ORG_KEY ); }
	public void setResourceOwnerInfo( String name, String email, String org )
	{
		set( OWNER_KEY, name );
		set( OWNER_EMAIL_KEY, email );
		set( OWNER_ORG_KEY, org );
	}

	public String getResourceAuthor( ) { return (String)get( AUTHOR_KEY ); }
	public String getResourceAuthorEmail( ) { return (String)get( AUTHOR_EMAIL_KEY ); }
	public String getResourceAuthorOrganization( ) { return (String)get( AUTHOR_ORG_KEY ); }
	public void setResourceAuthorInfo( String name, String email, String org )
	{
		set( AUTHOR_KEY, name );
		set( AUTHOR_EMAIL_KEY, email );
		set( AUTHOR_ORG_KEY, org );
	}

	public String getResourceCreator( ) { return (String)get( CREATOR_KEY ); }
	public void setResourceCreator( String s ) { set( CREATOR_KEY, s ); }
	public String getResourceCreatorEmail( ) { return (String)get( CREATOR_EMAIL_KEY ); }
	public String getResourceCreatorOrganization( ) { return (String)get( CREATOR_ORG_KEY ); }
	public void setResourceCreatorInfo( String name, String email, String org )
	{
		set( CREATOR_KEY, name );
		set( CREATOR_EMAIL_KEY, email );
		set( CREATOR_ORG_KEY, org );
	}

	//
	// keywords, locale, size, times, thumbnail
	//

	/** returns the keywords (Strings), never null */
	public Vector getKeywords( )
	{
		Vector v = (Vector)get( KEYWORDS_KEY );
		// Without keywords a fresh empty Vector is returned but not stored, so adding to it adds
		// no keyword; use addKeyword.
		return null == v ? new ExtVector( 0 ) : v;
	}

	public void setKeywords( Vector v )
	{
		// The keywords are copied into an ExtVector; null removes them.
		if( null == v ){ set( KEYWORDS_KEY, null ); return; }
		set( KEYWORDS_KEY, new ExtVector( v ) );
	}

	/** adds a keyword (once) */
	public void addKeyword( String s )
	{
		// A null keyword is ignored; a keyword already there is not added again, but the
		// description is still marked modified.
		if( null == s )return;
		Vector v = (Vector)get( KEYWORDS_KEY );
		if( null == v )
		{
			v = new ExtVector( 3 );
			put( KEYWORDS_KEY, v );
		}
		if( !v.contains( s ) )v.add( s );
		setModified();
	}

	public Locale getLocale( ) { return (Locale)get( LOCALE_KEY ); }
	public void setLocale( Locale l ) { set( LOCALE_KEY, l ); }

	/** the size of the resource in bytes, -1 if not known */
	public long getResourceSize( )
	{
		Long l = (Long)get( SIZE_KEY );
		// An unset size reads as -1.
		return null == l ? -1 : l.longValue();
	}
	public void setResourceSize( long l ) { set( SIZE_KEY, new Long( l ) ); }
	/**
	 * The int is widened, so both setters store a Long.
	 */
	public void setResourceSize( int i ) { setResourceSize( (long)i ); }

	public ExtDate getTimeResourceAddedRef( ) { return (ExtDate)get( TIME_ADDED_KEY ); }
	public void setTimeResourceAddedRef( ExtDate d ) { set( TIME_ADDED_KEY, d ); }
	public ExtDate getTimeResourceModifiedRef( ) { return (ExtDate)get( TIME_MODIFIED_KEY ); }
	public void setTimeResourceModifiedRef( ExtDate d ) { set( TIME_MODIFIED_KEY, d ); }

	/** the bytes of the thumbnail image, null if none */
	public byte[] getThumbnail( ) { return (byte[])get( THUMBNAIL_KEY ); }
	public void setThumbnail( byte[] b ) { set( THUMBNAIL_KEY, b ); }
	public void clearThumbnail( ) { set( THUMBNAIL_KEY, null ); }

	//
	// where it was found
	//
	public ObjectId getCachedServerId( ) { return (ObjectId)get( CACHED_SERVER_ID_KEY ); }
	/**
	 * Caching uses put, not set, so it does not mark the description modified.
	 */
	public void cacheServerId( ObjectId id ) { put( CACHED_SERVER_ID_KEY, id ); }
	public ObjectId getCachedProjectId( ) { return (ObjectId)get( CACHED_PROJECT_ID_KEY ); }
	public void cacheProjectId( ObjectId id ) { put( CACHED_PROJECT_ID_KEY, id ); }

	/** keeps the resource described, as loaded (never stored) */
	public void cacheResourceRef( Resource r ) { putTrans( CACHED_RESOURCE_KEY, r ); }
	/** the resource described as loaded, null if none */
	public Resource getCachedResourceRef( ) { return (Resource)getTrans( CACHED_RESOURCE_KEY ); }

	/** the URL the resource was read from (never stored), null if none */
	public URL getURLToResource( ) { return (URL)getTrans( URL_KEY ); }
	public void setURLToResource( URL u ) { putTrans( URL_KEY, u ); }
	public void clearURLToResource( ) { removeTrans( URL_KEY ); }

	//
	// storage
	//

	/**
	 * brings values stored by older versions in line: a missing resource id
	 * is refused, a missing name becomes empty.
	 */
	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		Object o = get( RESOURCE_ID_KEY );
		// A description without a resource id cannot be used; it is refused rather than given a
		// new id.
		if( null == o )throw new EssentialFieldMissingXcp( RESOURCE_ID_KEY );
		if( !( o instanceof ObjectId ) )throw new IncompatibleVersionXcp( RESOURCE_ID_KEY );
		// The casts only check that stored values have the expected types; null values pass, and a
		// wrong type is reported as an incompatible version.
		try {
			MIMEType mt = (MIMEType)get( MIMETYPE_KEY );
			String s = (String)get( NAME_KEY );
			ExtDate d = (ExtDate)get( TIME_MODIFIED_KEY );
		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp( e.getMessage() );
		}
	}

	/**
	 * a copy with its own table of values (the same ids)
	 */
	public Object clone( ) throws CloneNotSupportedException
	{
		ResourceInfo ri = (ResourceInfo)super.clone();
		Vector v = (Vector)get( KEYWORDS_KEY );
		// addKeyword changes the keyword Vector in place, so the clone gets its own copy.
		if( null != v )ri.put( KEYWORDS_KEY, new ExtVector( v ) );
		return ri;
	}

	public String toString( )
	{
		String s = getResourceName();
		return null == s ? super.toString() : s;
	}

	/**
	 * stores the value under the key only if the key has no value yet
	 */
	public void putIfNotThere( String key, Object value )
	{
		// A null value never clears a key; an existing value is never overwritten.
		if( null == get( key ) && null != value )set( key, value );
	}

	private void set( String key, Object value )
	{
		// Every setter goes through here and marks the description modified; the cache and
		// transient methods do not.
		put( key, value );
		setModified();
	}

	/** keys of the description of an alias's target */
	public static final String ALIAS_TARGET_NAME_KEY = "_aliasTargetName";
	public static final String ALIAS_TARGET_MIMETYPE_KEY = "_aliasTargetMIMEType";
	public static final String ALIAS_TARGET_OTHERTYPEINFO_KEY = "_aliasTargetOtherTypeInfo";
	public static final String ALIAS_TARGET_LOCATION_KEY = "_aliasTargetLocation";
	public static final String ALIAS_TARGET_URL = "_aliasTargetURL";
	/** transient key of a thumbnail changed in the editor but not yet stored */
	public static final String MODDED_THUMBNAIL_KEY = "_moddedThumbnail";

	protected static final String RESOURCE_ID_KEY = "_resourceId";
	protected static final String NAME_KEY = "_resourceName";
	protected static final String FILENAME_KEY = "_filename";
	protected static final String DESCRIPTION_KEY = "_resourceDescription";
	protected static final String MIMETYPE_KEY = "_resourceMIMEType";
	protected static final String OTHER_TYPE_INFO_KEY = "_resourceOtherTypeInfo";
	protected static final String OWNER_KEY = "_resourceOwner";
	protected static final String OWNER_EMAIL_KEY = "_resourceOwnerEmail";
	protected static final String OWNER_ORG_KEY = "_resourceOwnerOrganization";
	protected static final String AUTHOR_KEY = "_resourceAuthor";
	protected static final String AUTHOR_EMAIL_KEY = "_resourceAuthorEmail";
	protected static final String AUTHOR_ORG_KEY = "_resourceAuthorOrganization";
	protected static final String CREATOR_KEY = "_resourceCreator";
	protected static final String CREATOR_EMAIL_KEY = "_resourceCreatorEmail";
	protected static final String CREATOR_ORG_KEY = "_resourceCreatorOrganization";
	protected static final String KEYWORDS_KEY = "_keywords";
	protected static final String LOCALE_KEY = "_locale";
	protected static final String SIZE_KEY = "_resourceSize";
	protected static final String TIME_ADDED_KEY = "_timeResourceAdded";
	protected static final String TIME_MODIFIED_KEY = "_timeResourceModified";
	protected static final String THUMBNAIL_KEY = "_thumbnail";
	protected static final String CACHED_SERVER_ID_KEY = "_cachedServerId";
	protected static final String CACHED_PROJECT_ID_KEY = "_cachedProjectId";
	private static final String CACHED_RESOURCE_KEY = "_cachedResource";
	private static final String URL_KEY = "_urlToResource";

	private static final int RI_TRANSIENT_VARIABLE_COUNT = 24;
	private static final long serialVersionUID = 1L;
}
