package nlk.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import nlk.exception.DefrostXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.xml.xcm.XCMConceptMapUnmarshaller;

/**
 * Reads back ("defrosts") a serialized object of the model, e.g. a stored
 * concept map: after reading, every storable object reached from it
 * restores its transient values (updateTransients), and a concept map is
 * made consistent.
 */
public class SerializingObjectDefroster
{
	public SerializingObjectDefroster( InputStream in )
	{
		_in = in;
	}

	/**
	 * reads the object; a failure to read it, or a stored object this
	 * version can not use, gives a DefrostXcp with the failure as its cause.
	 */
	public Object loadObject( ) throws DefrostXcp
	{
		Object o;
		try {
			ObjectInputStream ois = new ObjectInputStream( _in );
			ois.setObjectInputFilter( STORED_CLASSES );
			o = ois.readObject();
		}catch( IOException e )
		{
			throw new DefrostXcp( e );
		}catch( ClassNotFoundException e )
		{
			throw new DefrostXcp( e );
		}
		Vector v = new Vector( 64 );
		collect( o, v, new IdentityHashMap() );
		for( int i = 0; i < v.size(); i++ )
		{
			try {
				((StorableObject)v.elementAt(i)).updateTransients();
			}catch( VersionMismatchXcp e )
			{// older version: the missing values were given their defaults
			}catch( Exception e )
			{
				throw new DefrostXcp( e );
			}
		}
		if( o instanceof ConceptMap )((ConceptMap)o).makeConsistent();
		return o;
	}

	/** collects the storable objects reached from o (through stored values and collections) */
	private static void collect( Object o, Vector v, IdentityHashMap seen )
	{
		if( null == o || seen.containsKey( o ) )return;
		seen.put( o, o );
		if( o instanceof StorableObject )
		{
			v.add( o );
			Enumeration en = ((StorableObject)o).getValues();
			while( en.hasMoreElements() )collect( en.nextElement(), v, seen );
			if( o instanceof StyleSheet && null != ((StyleSheet)o).getParent() )
				collect( ((StyleSheet)o).getParent(), v, seen );
		}else if( o instanceof Collection )
		{
			for( Iterator it = ((Collection)o).iterator(); it.hasNext(); )collect( it.next(), v, seen );
		}else if( o instanceof Map )
		{
			for( Iterator it = ((Map)o).values().iterator(); it.hasNext(); )collect( it.next(), v, seen );
		}
	}

	/**
	 * The classes a stored object of the model (a map, an alias) is read with: the value classes
	 * of the XML map format, the collections and dates that hold them, and the AWT and Swing
	 * classes of the stored colors, points, insets and images; arrays of these and of primitives.
	 * Any other class is refused.
	 */
	public static final ObjectInputFilter STORED_CLASSES = new ObjectInputFilter() {
		public Status checkInput( FilterInfo info )
		{
			Class c = info.serialClass();
			while( null != c && c.isArray() )c = c.getComponentType();
			if( null == c )return Status.UNDECIDED;
			if( c.isPrimitive() || XCMConceptMapUnmarshaller.isAllowedValueClass( c ) || STORED_JDK_CLASSES.contains( c.getName() ) )
				return Status.ALLOWED;
			return Status.REJECTED;
		}
	};

	private static final java.util.List STORED_JDK_CLASSES = Arrays.asList( new String[] {
		"java.util.Hashtable", "java.util.Vector", "java.util.Map$Entry", "java.util.Date",
		"java.awt.Color", "java.awt.Point", "java.awt.Insets", "javax.swing.ImageIcon" } );

	private InputStream _in;
}
