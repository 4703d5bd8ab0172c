package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

import nlk.util.nodeTextHandlers.TextDrawHandler;

/**
 * A text item of a MathML formula (mtext, mi, mn, ms): laid out and edited
 * as node text. Its MathML is "<tag> text </tag>".
 */
public class MLText extends TextDrawHandler implements AbstractMLItem
{
	protected String _sTag = "mtext";

	public MLText( )
	{
	}

	public MLText( String sTag )
	{
		_sTag = sTag;
	}

	public boolean isEmpty( ) { return null == _sText || _sText.length() == 0; }

	/** the MathML of the item */
	public String getText( )
	{
		return "<" + _sTag + "> " + MathMLUtils.encodeSpecialCharacters( _sText ) + " </" + _sTag + ">";
	}

	/** the text shown */
	public String getPlainText( ) { return _sText; }

	public String toString( ) { return _sText; }

	public Object parse( String sTag, StringTokenizer stk, AbstractMLNItemContainer parent )
	{
		return parseText( this, sTag, stk, parent );
	}

	/**
	 * reads the text of an item from its tokens into a new item of the same
	 * class as the given one; null if the closing tag is missing.
	 */
	static Object parseText( TextDrawHandler proto, String sTag, StringTokenizer stk, AbstractMLNItemContainer parent )
	{
		// sTag is the whole token, e.g. "mi> x ", so the name and the text after '>' are taken
		// apart.
		String tag = MathMLUtils.tagName( sTag.trim() );
		StringBuffer sb = new StringBuffer( MathMLUtils.textAfterTag( sTag ) );
		String sClose = "/" + tag + ">";
		boolean bClosed = false;
		while( stk.hasMoreTokens() )
		{
			String t = stk.nextToken();
			// Only the close tag of the same name ends the item. Tokens with other tags become
			// part of the text.
			if( t.trim().startsWith( sClose ) )
			{
				bClosed = true;
				break;
			}
			sb.append( t );// text split by a '<' (should not happen with encoded text)
		}
		// A missing close tag gives null, which makes the whole list of items unreadable.
		if( !bClosed )return null;
		// Trimming drops the spaces getText writes around the text, and any spaces at the text's
		// own ends.
		String s = MathMLUtils.decodeSpecialCharacters( sb.toString().trim() );
		TextDrawHandler item;
		// A new item of the prototype's kind is built; the prototype itself stays unfilled.
		if( proto instanceof MLOperator )
			item = new MLOperator();
		else
			item = new MLText( tag );
		item.initialize( s, parent );
		return item;
	}
}
