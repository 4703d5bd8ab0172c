package nlk.base;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A storable vector; its text form (toString and the String constructor) stores its elements.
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

	/** reads the vector from its text form (toString; see StoredRef) */
	public ExtVector( String s )
	{
		super();
		// Elements are added to this empty vector by StoredRef.decode.
		StoredRef.decode( s, this );
	}

	/** the text form the XML map format stores (see StoredRef) */
	public synchronized String toString( )
	{
		// Synchronized like the vector's other methods, so the elements cannot change while being
		// encoded.
		return StoredRef.encode( this );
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
			// Elements that are not StorableObjects are skipped. Ids are compared with equals.
			if( o instanceof StorableObject && ((StorableObject)o).getId().equals( id ) )return true;
		}
		return false;
	}

	private static final long serialVersionUID = 1L;
}
