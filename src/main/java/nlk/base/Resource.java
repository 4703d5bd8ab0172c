package nlk.base;

import java.util.Vector;

/**
 * A stored resource (a concept map, a soup, an alias, ...): an entity
 * described by a ResourceInfo (name, type, author, dates, ...).
 */
public abstract class Resource extends Entity
{
	protected Resource( ObjectId id )
	{
		super( id, 1 );
	}

	protected Resource( ObjectId id, int nTransientVarCount )
	{
		// Subclasses pass only their own transient count; the one this class always reserves is
		// added to it.
		super( id, 1 + nTransientVarCount );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		// The description key is added to the keys every entity has.
		v.add( RESOURCE_INFO_KEY );
		return v;
	}

	/** returns the description of this resource */
	public ResourceInfo getResourceInfoRef( ) { return (ResourceInfo)get( RESOURCE_INFO_KEY ); }

	/** sets the description of this resource */
	public void setResourceInfoRef( ResourceInfo ri )
	{
		put( RESOURCE_INFO_KEY, ri );
		setModified();
	}

	protected static final String RESOURCE_INFO_KEY = "_resourceInfo";
	private static final long serialVersionUID = 1L;
}
