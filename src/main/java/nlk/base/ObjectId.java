package nlk.base;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies an object (entity, graphical entity, resource, place, ...).
 * An id is a string; ids of derived objects are built by prefixing the id
 * of the object they derive from (e.g. "ge:" for a graphical entity, "map:"
 * for a concept map). Two ids are equal when their strings are equal.
 */
public class ObjectId implements Serializable, Comparable
{
	/**
	 * Creates a new unique id.
	 */
	public ObjectId( )
	{
		_id = newIdString();
	}

	/**
	 * Creates the id with the given string form.
	 */
	public ObjectId( String s )
	{
		if( null == s )throw new NullPointerException( "s" );
		_id = s;
	}

	/**
	 * Creates a copy of the given id.
	 */
	public ObjectId( ObjectId o )
	{
		this( o.toString() );
	}

	public String toString( ) { return _id; }

	public boolean equals( Object o )
	{
		if( this == o )return true;
		if( !( o instanceof ObjectId ) )return false;
		return _id.equals( ((ObjectId)o)._id );
	}

	public int hashCode( ) { return _id.hashCode(); }

	public int compareTo( Object o )
	{
		return _id.compareTo( o.toString() );
	}

	/**
	 * returns a new unique id string: 32 hex digits without dashes,
	 * upper case.
	 */
	protected static String newIdString( )
	{
		return UUID.randomUUID().toString().replace( "-", "" ).toUpperCase();
	}

	private final String _id;
	private static final long serialVersionUID = 1L;
}
