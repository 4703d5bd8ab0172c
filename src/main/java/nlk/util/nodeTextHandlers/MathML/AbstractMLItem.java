package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * An item of a MathML formula shown in a node (a row, a text, an operator,
 * ...). Items are read from MathML split at '<' (so every token starts with
 * a tag, e.g. "mtext> abc " or "/mtext> ") and give their MathML back
 * through getText().
 */
public interface AbstractMLItem extends DrawHandler
{
	/**
	 * Reads an item of this kind: sTag is the token holding its opening tag
	 * (and possibly the text following it), stk gives the tokens after it up
	 * to and including the closing tag. Returns the new item, null if the
	 * tokens do not make one.
	 */
	public Object parse( String sTag, StringTokenizer stk, AbstractMLNItemContainer parent );
}
