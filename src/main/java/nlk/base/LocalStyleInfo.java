package nlk.base;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.AttributedCharacterIterator;
import java.util.StringTokenizer;

import nlk.util.nodeTextHandlers.ExtraTextAttributes;

/**
 * A style applied to part of a node's text: a text attribute (e.g.
 * TextAttribute.WEIGHT) with its value, from the start index up to (not
 * including) the end index. A new style has both indexes WHOLE_TEXT (-99):
 * it applies to the whole text. A style read from text that could not be
 * read has the end index -1.
 * <p>
 * A style is stored as text (see toString) and read back with the
 * LocalStyleInfo(String) constructor: "start;end;attribute;type;value".
 */
public class LocalStyleInfo
{
	public AttributedCharacterIterator.Attribute _attrib = null;
	public Object _value = null;
	public int _startIndex = WHOLE_TEXT;
	public int _endIndex = WHOLE_TEXT;

	/** the index of a style over the whole text */
	public static final int WHOLE_TEXT = -99;

	/**
	 * a style over the whole text
	 */
	public LocalStyleInfo( )
	{
	}

	/**
	 * copies the given style
	 */
	public LocalStyleInfo( LocalStyleInfo lsi )
	{
		_attrib = lsi._attrib;
		_value = lsi._value;
		_startIndex = lsi._startIndex;
		_endIndex = lsi._endIndex;
	}

	/**
	 * reads a style from its text form; a text that can not be read gives an
	 * invalid style (null attribute and value, end index -1).
	 */
	public LocalStyleInfo( String s )
	{
		try {
			// The limit of 5 keeps any ';' in a string value inside the last field.
			String[] a = s.split( ";", 5 );
			int nStart = Integer.parseInt( a[0] );
			int nEnd = Integer.parseInt( a[1] );
			AttributedCharacterIterator.Attribute attrib = attributeOf( a[2] );
			Object value = valueOf( a[3], a[4] );
			if( null == attrib || null == value )
			{
				// An unknown attribute or type gives an invalid style. The start index stays
				// WHOLE_TEXT.
				_endIndex = -1;
				return;
			}
			_startIndex = nStart;
			_endIndex = nEnd;
			_attrib = attrib;
			_value = value;
		}catch( RuntimeException e )
		{
			_attrib = null;
			_value = null;
			_endIndex = -1;
		}
	}

	/**
	 * the text form: "start;end;attribute;type;value", the type being one of
	 * S(tring), F(loat), I(nteger), D(ouble), B(oolean), C(olor: argb[,t]).
	 */
	public String toString( )
	{
		return _startIndex + ";" + _endIndex + ";" + nameOf( _attrib ) + ";" + typeOf( _value ) + ";" + textOf( _value );
	}

	private static String nameOf( AttributedCharacterIterator.Attribute a )
	{
		if( null == a )return "";
		String s = a.toString();// e.g. java.awt.font.TextAttribute(family)
		int i = s.indexOf( '(' );
		// "java.awt.font.TextAttribute(family)" gives "family": the text between '(' and the last
		// character.
		String sName = i >= 0 ? s.substring( i + 1, s.length() - 1 ) : s;
		return ( a instanceof ExtraTextAttributes ? "x:" : "" ) + sName;
	}

	private static AttributedCharacterIterator.Attribute attributeOf( String sName )
	{
		// Attributes of ExtraTextAttributes are written with the "x:" prefix, so the class to
		// search is chosen by it.
		boolean bExtra = sName.startsWith( "x:" );
		if( bExtra )sName = sName.substring( 2 );
		Class c = bExtra ? ExtraTextAttributes.class : TextAttribute.class;
		Field[] f = c.getFields();
		for( int i = 0; i < f.length; i++ )
		{
			// Only static fields that hold an attribute are compared.
			if( !Modifier.isStatic( f[i].getModifiers() ) || !AttributedCharacterIterator.Attribute.class.isAssignableFrom( f[i].getType() ) )
				continue;
			try {
				AttributedCharacterIterator.Attribute a = (AttributedCharacterIterator.Attribute)f[i].get( null );
				String s = nameOf( a );
				// nameOf added "x:" again, so it is dropped before comparing.
				if( bExtra )s = s.substring( 2 );
				if( s.equals( sName ) )return a;
			}catch( IllegalAccessException e ) { }
		}
		return null;
	}

	private static String typeOf( Object o )
	{
		if( o instanceof String )return "S";
		if( o instanceof Float )return "F";
		if( o instanceof Integer )return "I";
		if( o instanceof Double )return "D";
		if( o instanceof Boolean )return "B";
		if( o instanceof Color )return "C";
		return "?";
	}

	private static String textOf( Object o )
	{
		if( o instanceof Color )
		{
			Color c = (Color)o;
			boolean bT = c instanceof ExtColor && ((ExtColor)c).isTransparent();
			// The alpha is put in the top byte and written in hex, e.g. opaque red gives
			// "ffff0000". A transparent ExtColor also gets ",t".
			return Integer.toHexString( ( ( bT ? ((ExtColor)c).rawAlpha() : c.getAlpha() ) << 24 ) | ( c.getRGB() & 0xffffff ) ) + ( bT ? ",t" : "" );
		}
		return String.valueOf( o );
	}

	private static Object valueOf( String sType, String s )
	{
		switch( sType.charAt(0) )
		{
			case 'S': return s;
			case 'F': return Float.valueOf( s );
			case 'I': return Integer.valueOf( s );
			case 'D': return Double.valueOf( s );
			case 'B': return Boolean.valueOf( s );
			case 'C':
			{
				StringTokenizer st = new StringTokenizer( s, "," );
				// Long is used because "ffff0000" is beyond the int range. The cast keeps the 32
				// bits.
				int argb = (int)Long.parseLong( st.nextToken(), 16 );
				// The channels are taken back out of the argb value: red, green and blue from the
				// lower bytes, alpha from the top byte.
				ExtColor c = new ExtColor( ( argb >> 16 ) & 0xff, ( argb >> 8 ) & 0xff, argb & 0xff, ( argb >>> 24 ) & 0xff );
				// A ",t" after the value marks the color as transparent.
				if( st.hasMoreTokens() )c.setTransparent( true );
				return c;
			}
			default: return null;
		}
	}
}
