package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A named group of style sheets, typically one per kind of graphical entity
 * (concept, linking phrase, connection, background), applied together.
 */
public class StyleSheetGroup extends Resource
{
	public StyleSheetGroup( )
	{
		this( new ObjectId() );
	}

	public StyleSheetGroup( ObjectId id )
	{
		super( id, 2 );
	}

	public String getName( ) { return _sName; }
	public void setName( String s ) { _sName = s; setModified(); }

	/**
	 * adds a style sheet to the group; the key names it in the group (the
	 * sheet's type is used when the key is empty).
	 */
	public void addStyleSheet( String key, StyleSheet ss ) throws nlk.exception.DuplicateElementXcp
	{
		if( null == ss )throw new NullPointerException( "ss" );
		// Duplicates are found with Vector.contains (equals). The sheet's name, possibly "null",
		// becomes the exception text.
		if( _vSheets.contains( ss ) )throw new nlk.exception.DuplicateElementXcp( String.valueOf( ss.getName() ) );
		_vSheets.add( ss );
		// The sheet points back to its group. A sheet added to a second group points to that one
		// only.
		ss.setStyleGroup( this );
		setModified();
	}

	/**
	 * removes the style sheet from the group
	 */
	public void removeStyleSheet( StyleSheet ss ) throws ItemNotFoundXcp
	{
		if( !_vSheets.remove( ss ) )throw new ItemNotFoundXcp( null == ss ? "null" : ss.toString() );
		// The back reference is cleared only while it still names this group, so a sheet since
		// added elsewhere keeps its new group.
		if( ss.getStyleGroup() == this )ss.setStyleGroup( null );
		setModified();
	}

	public Enumeration getAllStyleSheets( ) { return new Vector( _vSheets ).elements(); }

	/**
	 * returns the first sheet of the given type (compared ignoring case),
	 * null if none.
	 */
	public StyleSheet getStyleSheetByType( String type )
	{
		Enumeration en = _vSheets.elements();
		while( en.hasMoreElements() )
		{
			StyleSheet ss = (StyleSheet)en.nextElement();
			// A null type finds nothing, because equalsIgnoreCase(null) is false.
			if( null != ss.getType() && ss.getType().equalsIgnoreCase( type ) )return ss;
		}
		return null;
	}

	/**
	 * The copy holds copies of the sheets.
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		if( ht.containsKey( this ) )return ht.get( this );
		StyleSheetGroup g = (StyleSheetGroup)super.copyForGUICutCopyPaste( ht );
		// A fresh vector, so the copy does not share the original's list.
		g._vSheets = new Vector( _vSheets.size() );
		Enumeration en = _vSheets.elements();
		while( en.hasMoreElements() )
		{
			// The shared table makes a sheet that is listed twice, or already copied in this
			// operation, map to one copy.
			StyleSheet ss = (StyleSheet)((StyleSheet)en.nextElement()).copyForGUICutCopyPaste( ht );
			g._vSheets.add( ss );
			// Set after copying, because the sheet's own copy leaves it with no group.
			ss.setStyleGroup( g );
		}
		return g;
	}

	public String toString( )
	{
		return null == _sName ? super.toString() : _sName;
	}

	protected String _sName = null;
	protected Vector _vSheets = new Vector( 5 );
	private static final long serialVersionUID = 1L;
}
