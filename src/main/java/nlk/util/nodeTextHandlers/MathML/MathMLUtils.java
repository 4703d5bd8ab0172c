package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * Reading and writing the MathML shown in nodes. A node text holding a
 * formula is "<math xmlns=...> ... </math>"; the items known are mrow
 * (a row of items), mtext, mi, mn, ms (texts), mo (operators) and none.
 */
public class MathMLUtils
{
	public static final String MATH_START = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">";
	public static final String MATH_END = "</math>";

	/**
	 * returns whether the data is MathML: it starts with the tag of a known
	 * item (or of a formula).
	 */
	public static boolean isMathML( String s )
	{
		if( null == s )return false;
		s = s.trim();
		// Both ends must be angle brackets, so "x < y" is not taken as MathML.
		if( !s.startsWith( "<" ) || !s.endsWith( ">" ) )return false;
		// substring(1) skips the '<'. tagName stops at a space, so "<math xmlns=...>" gives
		// "math".
		String tag = tagName( s.substring( 1 ) );
		return "math".equals( tag ) || isKnownTag( tag );
	}

	/**
	 * returns whether the node text is a whole MathML formula
	 */
	public static boolean isMathMLFormula( String s )
	{
		if( null == s )return false;
		s = s.trim();
		// Only "<math" is checked at the start, so the math tag may carry any attributes.
		return s.startsWith( "<math" ) && s.endsWith( MATH_END );
	}

	/**
	 * Returns the handler of a formula: a row of its items, or null if it
	 * can not be read.
	 */
	public static DrawHandler createFormulaHandler( String s )
	{
		s = s.trim();
		int i = s.indexOf( '>' );
		if( i < 0 || !s.endsWith( MATH_END ) )return null;
		// The body lies between the first '>' and "</math>". Line breaks become spaces, so a
		// formula written over several lines reads as one line of text.
		String body = s.substring( i + 1, s.length() - MATH_END.length() ).replace( '\n', ' ' ).replace( '\r', ' ' );
		// The added "</mrow>" makes the body read as the items of one row. Splitting at '<' drops
		// it, so tokens look like "mi> x " and "/mi> ".
		StringTokenizer stk = new StringTokenizer( body + " </mrow>", "<" );
		MLRow row = new MLRow();
		// The formula's row has no parent.
		Object o = row.parse( "mrow>", stk, null );
		return o instanceof DrawHandler ? (DrawHandler)o : null;
	}

	/**
	 * Reads the items from the tokens (MathML split at '<') up to the token
	 * of the end tag (e.g. "/mrow>"); returns them, or null if an item can not
	 * be read or the end tag is missing.
	 */
	public static Vector parseMLItemList( String sEndTag, StringTokenizer stk, AbstractMLNItemContainer parent )
	{
		Vector v = new Vector( 5 );
		String sEnd = sEndTag.trim();
		while( stk.hasMoreTokens() )
		{
			String tok = stk.nextToken();
			String t = tok.trim();
			// Blank tokens come from spaces between tags or before the first tag.
			if( t.length() == 0 )continue;
			// The end tag must match exactly once trimmed.
			if( t.equals( sEnd ) )return v;
			String tag = tagName( t );
			// The prototype is empty; its parse builds and returns the item actually read.
			AbstractMLItem proto = createItem( tag );
			if( null == proto )return null;
			// The untrimmed token is passed on because the item's text after the tag is part of
			// it.
			Object o = proto.parse( tok, stk, parent );
			if( !( o instanceof AbstractMLItem ) )return null;
			v.add( o );
		}
		// The tokens ran out before the end tag.
		return null;
	}

	/** returns an empty item of the given tag, null for an unknown tag */
	protected static AbstractMLItem createItem( String tag )
	{
		if( "mrow".equals( tag ) )return new MLRow();
		if( "mo".equals( tag ) )return new MLOperator();
		if( "none".equals( tag ) )return new MLNone();
		if( isTextTag( tag ) )return new MLText();
		return null;
	}

	static boolean isTextTag( String tag )
	{
		return "mtext".equals( tag ) || "mi".equals( tag ) || "mn".equals( tag ) || "ms".equals( tag );
	}

	static boolean isKnownTag( String tag )
	{
		return "mrow".equals( tag ) || "mo".equals( tag ) || "none".equals( tag ) || isTextTag( tag );
	}

	/**
	 * returns the name of the tag a token starts with ("mtext> abc" gives
	 * "mtext", "none/>" gives "none")
	 */
	static String tagName( String tok )
	{
		// Letters, digits and ':' make up the name, so a prefixed name such as "m:mi" is kept
		// whole.
		int n = 0;
		while( n < tok.length() && ( Character.isLetterOrDigit( tok.charAt( n ) ) || tok.charAt( n ) == ':' ) )n++;
		return tok.substring( 0, n );
	}

	/**
	 * returns the text following the tag in a token ("mtext> abc " gives
	 * " abc "), "" if there is none
	 */
	static String textAfterTag( String tok )
	{
		int i = tok.indexOf( '>' );
		return i < 0 ? "" : tok.substring( i + 1 );
	}

	/** encodes the characters MathML text can not hold as such */
	public static String encodeSpecialCharacters( String s )
	{
		if( null == s )return "";
		StringBuffer sb = new StringBuffer( s.length() + 10 );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				// The apostrophe is written as is, though the decoder also reads "&apos;".
				case '"': sb.append( "&quot;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	/** decodes what encodeSpecialCharacters encoded (and numeric character references) */
	public static String decodeSpecialCharacters( String s )
	{
		if( null == s )return "";
		StringBuffer sb = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			int j;
			// Only an '&' followed later by ';' is looked at. An unknown name or a bad number
			// leaves the '&' as a plain character, and the text after it is copied as it stands.
			if( c == '&' && ( j = s.indexOf( ';', i ) ) > i )
			{
				String e = s.substring( i + 1, j );
				String r = null;
				if( "amp".equals( e ) )r = "&";
				else if( "lt".equals( e ) )r = "<";
				else if( "gt".equals( e ) )r = ">";
				else if( "quot".equals( e ) )r = "\"";
				else if( "apos".equals( e ) )r = "'";
				else if( e.startsWith( "#x" ) || e.startsWith( "#X" ) )
				{
					// "&#x41;" and "&#65;" both give "A"; the number is cast to a single char.
					try { r = String.valueOf( (char)Integer.parseInt( e.substring( 2 ), 16 ) ); }catch( NumberFormatException x ) { }
				}
				else if( e.startsWith( "#" ) )
				{
					try { r = String.valueOf( (char)Integer.parseInt( e.substring( 1 ) ) ); }catch( NumberFormatException x ) { }
				}
				if( null != r )
				{
					sb.append( r );
					// i = j puts i on the ';', and the loop's i++ moves past it.
					i = j;
					continue;
				}
			}
			sb.append( c );
		}
		return sb.toString();
	}
}
