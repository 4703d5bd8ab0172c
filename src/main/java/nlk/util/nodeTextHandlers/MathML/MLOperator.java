package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

import nlk.util.nodeTextHandlers.TextDrawHandler;

/**
 * An operator of a MathML formula (mo, e.g. "+", "="): drawn as text but not
 * edited; the cursor stops before and after it. Its MathML is "<mo> op </mo>".
 */
public class MLOperator extends TextDrawHandler implements AbstractMLItem
{
	public MLOperator( )
	{
	}

	/**
	 * Not editable, so the operator is stepped over as a whole and its text is never changed in
	 * place.
	 */
	public boolean isEditable( ) { return false; }

	/** the MathML of the item */
	public String getText( )
	{
		return "<mo> " + MathMLUtils.encodeSpecialCharacters( _sText ) + " </mo>";
	}

	public String toString( ) { return _sText; }

	public Object parse( String sTag, StringTokenizer stk, AbstractMLNItemContainer parent )
	{
		// Shares the reader of MLText, which checks for MLOperator, so what is read comes back as
		// an operator and not as a text.
		return MLText.parseText( this, sTag, stk, parent );
	}
}
