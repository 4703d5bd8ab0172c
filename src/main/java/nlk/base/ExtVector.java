package nlk.base;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A storable vector.
 */
public class ExtVector extends Vector
{
	public ExtVector( )
	{
		super();
	}

	public ExtVector( int n )
	{
		super( n );
	}

	public ExtVector( Collection c )
	{
		super( c );
	}

	/** returns this vector as a plain Vector */
	public Vector getVector( ) { return this; }

	/**
	 * returns whether a storable object with the given id is in the vector
	 */
	public boolean containsElementWithId( ObjectId id )
	{
		Enumeration en = elements();
		while( en.hasMoreElements() )
		{
			Object o = en.nextElement();
			if( o instanceof StorableObject && ((StorableObject)o).getId().equals( id ) )return true;
		}
		return false;
	}

	private static final long serialVersionUID = 1L;
}
