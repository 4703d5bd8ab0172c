package nlk.base;

import java.io.Serializable;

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
		// Ids from this constructor are unique within one JVM through the counter; across JVMs
		// they rely on the time and the random part.
		_id = newIdString();
	}

	/**
	 * Creates the id with the given string form.
	 */
	public ObjectId( String s )
	{
		// Any non-null string is accepted as it stands; its format is not checked.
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
		// Compares against o.toString(), so any object can be compared; a null argument throws
		// NullPointerException.
		return _id.compareTo( o.toString() );
	}

	/**
	 * returns a new unique id string: time_random_count, e.g. "1019173260375_396195937_0"
	 * (no colon, which separates ids in a CXL source, and no leading S or C, which the search
	 * code takes for a server prefix).
	 */
	protected static String newIdString( )
	{
		// Masking with Integer.MAX_VALUE clears the sign bit, so the random part has no '-'; the
		// counter keeps ids from the same millisecond apart, e.g. time 1019173260375, random
		// 396195937 and count 0.
		return System.currentTimeMillis() + "_" + ( RANDOM.nextInt() & Integer.MAX_VALUE ) + "_" + COUNT.getAndIncrement();
	}

	private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
	private static final java.util.concurrent.atomic.AtomicLong COUNT = new java.util.concurrent.atomic.AtomicLong();

	private final String _id;
	private static final long serialVersionUID = 1L;
}
