package nlk.base;

import java.util.Hashtable;
import java.util.Map;

/**
 * A storable hashtable.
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

	private static final long serialVersionUID = 1L;
}
