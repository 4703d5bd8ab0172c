package nlk.base;

import java.util.Hashtable;
import java.util.Map;

/**
 * A storable hashtable; its text form (toString and the String constructor) stores its entries.
 */
public class ExtHashtable extends Hashtable
{
	public ExtHashtable( )
	{
		super();
	}

	public ExtHashtable( int n )
	{
		super( n );
	}

	public ExtHashtable( Map m )
	{
		super( m );
	}

	/** reads the hashtable from its text form (toString; see StoredRef) */
	public ExtHashtable( String s )
	{
		super();
		// Entries are added to this empty table by StoredRef.decode.
		StoredRef.decode( s, this );
	}

	/** the text form the XML map format stores (see StoredRef) */
	public synchronized String toString( )
	{
		// Synchronized like the table's other methods, so the entries cannot change while being
		// encoded.
		return StoredRef.encode( this );
	}

	private static final long serialVersionUID = 1L;
}
