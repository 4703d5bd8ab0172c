package nlk.base;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import nlk.util.xml.xcm.XCMConceptMapUnmarshaller;

/**
 * The text form of a storable collection (ExtVector, ExtHashtable), as the XML map format writes
 * it with toString() and reads it back with the String constructor: one item after the other,
 * each "class length:text"; a vector's text is its elements' items, a hashtable's its keys' and
 * values' items in turn. A value without a collection of its own is written with toString() and
 * read with its String constructor. A storable object is written as "#n", its number among the
 * storable objects of the owner's value; the owner stores it under "key#n" (see
 * StorableObject.getKeys) and puts it back in its place when it is read (updateTransients). Until
 * then a StoredRef holds its place.
 */
class StoredRef
{
	StoredRef( int n )
	{
		_n = n;
	}

	/** the text form of a collection */
	static String encode( Object coll )
	{
		StringBuffer sb = new StringBuffer();
		// One counter is shared by nested collections, so numbers run through the whole value.
		// Storable objects a, b and c in a vector [a, [b], c] become #0, #1 and #2.
		encodeItems( coll, sb, new int[1] );
		return sb.toString();
	}

	private static void encodeItems( Object coll, StringBuffer sb, int[] n )
	{
		if( coll instanceof Vector )
		{
			for( Enumeration en = ((Vector)coll).elements(); en.hasMoreElements(); )
				encodeItem( en.nextElement(), sb, n );
		}else
		{
			for( Iterator it = ((Hashtable)coll).entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry e = (Map.Entry)it.next();
				encodeItem( e.getKey(), sb, n );
				encodeItem( e.getValue(), sb, n );
			}
		}
	}

	private static void encodeItem( Object o, StringBuffer sb, int[] n )
	{
		String text;
		if( o instanceof StorableObject )
			text = "#" + n[0]++;
		else if( o instanceof Vector || o instanceof Hashtable )
		{
			StringBuffer inner = new StringBuffer();
			encodeItems( o, inner, n );
			text = inner.toString();
		}else
			text = o.toString();
		// The length prefix lets the text hold spaces and colons. The string "a:b" is written as
		// "java.lang.String 3:a:b".
		sb.append( o.getClass().getName() ).append( ' ' ).append( text.length() ).append( ':' ).append( text );
	}

	/** reads the items of the text form into the (empty) collection */
	static void decode( String s, Object coll )
	{
		decodeItems( s, coll, new int[1] );
	}

	private static void decodeItems( String s, Object coll, int[] n )
	{
		int i = 0;
		Object key = null;
		boolean bKey = true;
		while( i < s.length() )
		{
			// A class name holds no space, so the first space ends it, and the first colon after
			// that ends the length.
			int sp = s.indexOf( ' ', i );
			int colon = s.indexOf( ':', sp );
			int len = Integer.parseInt( s.substring( sp + 1, colon ) );
			String text = s.substring( colon + 1, colon + 1 + len );
			Object o = decodeItem( s.substring( i, sp ), text, n );
			// The text is skipped by its length, not by searching, so separators inside it are
			// never misread.
			i = colon + 1 + len;
			if( coll instanceof Vector )
				((Vector)coll).addElement( o );
			else if( bKey )
				key = o;
			else
				((Hashtable)coll).put( key, o );
			// Hashtable items alternate between key and value; a key without a value at the end is
			// dropped.
			bKey = !bKey;
		}
	}

	private static Object decodeItem( String className, String text, int[] n )
	{
		try {
			// The class is looked up without being initialized and checked against the allowed
			// kinds before anything is created.
			Class c = Class.forName( className, false, StoredRef.class.getClassLoader() );
			if( !StorableObject.class.isAssignableFrom( c ) && !Vector.class.isAssignableFrom( c ) && !Hashtable.class.isAssignableFrom( c )
				&& !XCMConceptMapUnmarshaller.isAllowedValueClass( c ) )
				throw new IllegalArgumentException( "unsupported class" );
			// A storable object is not rebuilt here. It gets a numbered placeholder, counted in
			// the same order encode used.
			if( StorableObject.class.isAssignableFrom( c ) )
				return new StoredRef( n[0]++ );
			if( Vector.class.isAssignableFrom( c ) || Hashtable.class.isAssignableFrom( c ) )
			{
				// A nested collection class needs a public no-argument constructor.
				Object coll = c.newInstance();
				decodeItems( text, coll, n );
				return coll;
			}
			Constructor cons = c.getConstructor( new Class[] { String.class } );
			return cons.newInstance( new Object[] { text } );
		}catch( Exception e )
		{
			// Any failure becomes an IllegalArgumentException naming the class and the text.
			throw new IllegalArgumentException( className + " " + text + ": " + e );
		}
	}

	/** the storable objects in the collection, in the order of their numbers */
	static void collect( Object coll, Vector v )
	{
		if( coll instanceof Vector )
		{
			for( Enumeration en = ((Vector)coll).elements(); en.hasMoreElements(); )
				collectItem( en.nextElement(), v );
		}else
		{
			for( Iterator it = ((Hashtable)coll).entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry e = (Map.Entry)it.next();
				collectItem( e.getKey(), v );
				collectItem( e.getValue(), v );
			}
		}
	}

	private static void collectItem( Object o, Vector v )
	{
		if( o instanceof StorableObject )
			v.addElement( o );
		else if( o instanceof Vector || o instanceof Hashtable )
			collect( o, v );
	}

	/**
	 * puts the owner's objects stored under "key#n" in the places of the collection's StoredRefs
	 * (a place whose object is missing is dropped); returns whether it had any.
	 */
	static boolean resolve( Object coll, StorableObject owner, String key )
	{
		boolean bAny = false;
		if( coll instanceof Vector )
		{
			Vector v = (Vector)coll;
			for( int i = 0; i < v.size(); i++ )
			{
				Object o = v.elementAt( i );
				if( o instanceof StoredRef )
				{
					bAny = true;
					Object r = owner.get( key + "#" + ((StoredRef)o)._n );
					if( null == r )
						v.removeElementAt( i-- );
					else
						v.setElementAt( r, i );
				}else if( o instanceof Vector || o instanceof Hashtable )
					bAny |= resolve( o, owner, key );
			}
		}else
		{
			// Resolved keys are collected and added after the loop, since the table is not changed
			// through puts while its entries are being iterated.
			Hashtable moved = new Hashtable();
			for( Iterator it = ((Hashtable)coll).entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry e = (Map.Entry)it.next();
				Object o = e.getValue();
				if( o instanceof StoredRef )
				{
					bAny = true;
					Object r = owner.get( key + "#" + ((StoredRef)o)._n );
					if( null == r )
					{
						// Dropped entries are removed through the iterator; their key is not
						// looked at.
						it.remove();
						continue;
					}
					else
						e.setValue( r );
				}else if( o instanceof Vector || o instanceof Hashtable )
					bAny |= resolve( o, owner, key );
				Object k = e.getKey();
				if( k instanceof StoredRef )
				{
					bAny = true;
					Object value = e.getValue();
					// An entry whose key is a placeholder is removed. It comes back under the
					// resolved object unless that object is missing.
					it.remove();
					Object r = owner.get( key + "#" + ((StoredRef)k)._n );
					if( null != r )
						moved.put( r, value );
				}
			}
			((Hashtable)coll).putAll( moved );
		}
		return bAny;
	}

	private final int _n;
}
