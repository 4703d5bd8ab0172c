package nlk.util.nodeTextHandlers;

import java.util.Vector;

import nlk.util.nodeTextHandlers.MathML.MathMLUtils;

/**
 * Makes the handler that lays out and draws a node's text: a MathML
 * formula handler for a text holding a MathML formula, else a
 * TextDrawHandler.
 */
public class DrawHandlerFactory
{
	/**
	 * Returns the handler of the text, laid out with the given styles (a
	 * Vector of LocalStyleInfo) and aligned (1 center, 2 left, 3 right).
	 */
	public static DrawHandler getDrawHandler( String sText, Vector vStyles, int iHorAlign )
	{
		// A null text is laid out as an empty one.
		if( null == sText )sText = "";
		DrawHandler dh = null;
		// A formula the MathML helpers cannot make a handler for falls back to a plain text
		// handler.
		if( MathMLUtils.isMathMLFormula( sText ) )
			dh = MathMLUtils.createFormulaHandler( sText );
		if( null == dh )
		{
			dh = new TextDrawHandler();
			dh.initialize( sText, null );
		}
		// Null styles become an empty Vector, so a handler always gets a list.
		dh.layoutItem( null == vStyles ? new Vector( 1 ) : vStyles );
		dh.setHorizontalAlignment( iHorAlign );
		return dh;
	}
}
