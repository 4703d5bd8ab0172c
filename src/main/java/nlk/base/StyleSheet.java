package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;

/**
 * A style sheet (a resource: it can be stored and copied on its own): named
 * style values (e.g. "nlk.base.graphicalconcept.line.color" to an ExtColor). A value not defined by a sheet is looked up in its parent
 * sheet, and so on. A sheet has a name and a type (the kind of graphical
 * entity it styles, e.g. "GraphicalConcept", "GraphicalBackground" for a
 * map) and may belong to a style sheet group.
 * <p>
 * get/put/remove and getKeys/getValues work on the style values; the keys
 * of the sheet's own stored values (its id, ...) start with '_'.
 */
public class StyleSheet extends Resource
{
	/**
	 * flags shared by all style sheets: which kinds of graphical entities had
	 * styles applied (1 concepts, 2 linking phrases, 4 connections, 8 maps).
	 */
	public static int _flags = 0;

	/**
	 * Creates an empty style sheet.
	 */
	public StyleSheet( )
	{
		// Each call makes a new ObjectId, so every sheet built this way gets its own id.
		this( new ObjectId() );
	}

	/**
	 * Creates the style sheet with the given id (used when a stored map is read).
	 */
	public StyleSheet( ObjectId id )
	{
		super( id, 2 );
		// _styles is set only after super(...) returns. Any get, put or remove reached while it is
		// still null goes to the stored values (see isInternal).
		_styles = new Hashtable( 31 );
	}

	/**
	 * returns the value of the key from this sheet or, if it defines none,
	 * from its parents; null if no sheet defines it.
	 */
	public Object get( String key )
	{
		// Keys starting with '_', and every key while _styles is null, skip the parent chain and
		// read only this sheet's stored values.
		if( isInternal( key ) )return super.get( key );
		StyleSheet ss = getStyleSheetContainingKey( key );
		return null == ss ? null : ss._styles.get( key );
	}

	/**
	 * sets the value of the key in this sheet; null removes it.
	 */
	public void put( String key, Object value )
	{
		// A null key is refused before isInternal, which would otherwise treat it as a style key.
		if( null == key )throw new NullPointerException( "key" );
		if( isInternal( key ) )
		{
			super.put( key, value );
			return;
		}
		if( null == value )
			_styles.remove( key );
		else
			_styles.put( key, value );
		setModified();
	}

	/**
	 * removes the key from this sheet (the parents keep theirs).
	 */
	public Object remove( String key )
	{
		if( isInternal( key ) )return super.remove( key );
		setModified();
		return _styles.remove( key );
	}

	/**
	 * the keys of the sheet's own values (e.g. its id) start with '_', style
	 * keys never do
	 */
	private boolean isInternal( String key )
	{
		// A null key counts as a style key here.
		return null == _styles || ( null != key && key.startsWith( "_" ) );
	}

	/**
	 * returns the sheet of the parent chain (starting with this one) that
	 * defines the key, null if none does.
	 */
	public StyleSheet getStyleSheetContainingKey( String key )
	{
		StyleSheet ss = this;
		int n = 0;
		// MAX_DEPTH (32) bounds the walk. A parent cycle cannot loop forever, and sheets beyond
		// the 32nd are never consulted.
		while( null != ss && n++ < MAX_DEPTH )
		{
			// A sheet whose _styles is still null is passed over, not treated as an error.
			if( null != ss._styles && ss._styles.containsKey( key ) )return ss;
			ss = ss._parent;
		}
		return null;
	}

	/** returns the keys defined by this sheet */
	public Enumeration getKeys( )
	{
		// The keys are copied first, so a later put or remove does not change an enumeration
		// already handed out.
		return new Vector( _styles.keySet() ).elements();
	}

	/** returns the values defined by this sheet, in the order of getKeys() */
	public Enumeration getValues( )
	{
		Vector vk = new Vector( _styles.keySet() );
		Vector v = new Vector( vk.size() );
		// Values are fetched through the copied key list. The two enumerations line up as long as
		// the sheet is not changed between the two calls.
		for( int i = 0; i < vk.size(); i++ )v.add( _styles.get( vk.elementAt(i) ) );
		return v.elements();
	}

	/** returns the keys defined by this sheet and its parents, each once */
	public Vector getAllKeysVector( )
	{
		// A child's keys come before its parents'. contains() is a linear search, so the cost
		// grows with the square of the key count.
		Vector v = new Vector( _styles.size() + 10 );
		StyleSheet ss = this;
		int n = 0;
		while( null != ss && n++ < MAX_DEPTH )
		{
			Enumeration en = ss._styles.keys();
			while( en.hasMoreElements() )
			{
				Object k = en.nextElement();
				if( !v.contains( k ) )v.add( k );
			}
			ss = ss._parent;
		}
		return v;
	}

	/** returns the keys defined by this sheet and its parents, each once */
	public Enumeration getAllKeys( ) { return getAllKeysVector().elements(); }

	/**
	 * returns the keys (of this sheet and its parents) that start with the
	 * given prefix, compared ignoring case (e.g. "nlk.base.GraphicalConcept."
	 * finds "nlk.base.graphicalconcept.line.color").
	 */
	public Enumeration getAllKeysStartingWith( String prefix )
	{
		// A null prefix throws NullPointerException. Keys are cast to String.
		String p = prefix.toLowerCase();
		Vector v = new Vector( 11 );
		Enumeration en = getAllKeysVector().elements();
		while( en.hasMoreElements() )
		{
			String k = (String)en.nextElement();
			if( k.toLowerCase().startsWith( p ) )v.add( k );
		}
		return v.elements();
	}

	public StyleSheet getParent( ) { return _parent; }

	/**
	 * sets the sheet values are looked up in when this one defines none; a
	 * parent chain leading back to this sheet is refused.
	 */
	public void setParent( StyleSheet ss )
	{
		StyleSheet p = ss;
		int n = 0;
		while( null != p && n++ < MAX_DEPTH )
		{
			// Only the first MAX_DEPTH ancestors of ss are checked.
			if( p == this )throw new IllegalArgumentException( "a style sheet can not be its own parent" );
			p = p._parent;
		}
		_parent = ss;
		setModified();
	}

	public String getName( ) { return _sName; }
	public void setName( String s ) { _sName = s; setModified(); }

	public String getType( ) { return _sType; }
	public void setType( String s ) { _sType = s; setModified(); }

	/** returns the group this sheet belongs to, null if none */
	public StyleSheetGroup getStyleGroup( ) { return _group; }
	public void setStyleGroup( StyleSheetGroup ssg ) { _group = ssg; }

	/**
	 * The copy has a new id, its own copy of the values, the same name, type
	 * and parent; it belongs to no group.
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		// The table maps each original to its copy, so a sheet reached twice in one copy operation
		// is copied once.
		if( ht.containsKey( this ) )return ht.get( this );
		StyleSheet ss = (StyleSheet)super.copyForGUICutCopyPaste( ht );
		// Hashtable.clone is shallow. The copy has its own table, so adding or removing keys
		// leaves the original alone, but the value objects are shared.
		ss._styles = (Hashtable)_styles.clone();
		// The copy is not in the group's sheet list, so it must not point to that group.
		ss._group = null;
		return ss;
	}

	public Object clone( )
	{
		StyleSheet ss;
		try {
			ss = (StyleSheet)super.clone();
		}catch( CloneNotSupportedException e )
		{
			// Turned into an unchecked exception so clone() needs no throws clause.
			throw new IllegalStateException( e.getMessage() );
		}
		// Without this the clone would share the original's table. The parent and the group stay
		// shared.
		ss._styles = (Hashtable)_styles.clone();
		return ss;
	}

	public String toString( )
	{
		return null == _sName ? super.toString() : _sName;
	}

	protected Hashtable _styles;
	protected StyleSheet _parent = null;
	protected String _sName = null;
	protected String _sType = null;
	protected StyleSheetGroup _group = null;

	private static final int MAX_DEPTH = 32;
	private static final long serialVersionUID = 1L;
}
