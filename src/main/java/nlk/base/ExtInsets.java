package nlk.base;

import java.awt.Insets;
import java.util.StringTokenizer;

/**
 * Storable insets (e.g. the space between a node's border and its text).
 */
public class ExtInsets extends Insets
{
	public ExtInsets( int top, int left, int bottom, int right )
	{
		super( top, left, bottom, right );
	}

	public ExtInsets( )
	{
		super( 0, 0, 0, 0 );
	}

	/** creates the insets from the text form "top,left,bottom,right" */
	public ExtInsets( String s )
	{
		// Parts are split at commas, semicolons or spaces, in the order toString writes them. A
		// missing part throws NoSuchElementException; a part that is not a number throws
		// NumberFormatException.
		super( 0, 0, 0, 0 );
		StringTokenizer st = new StringTokenizer( s, ",; " );
		top = Integer.parseInt( st.nextToken().trim() );
		left = Integer.parseInt( st.nextToken().trim() );
		bottom = Integer.parseInt( st.nextToken().trim() );
		right = Integer.parseInt( st.nextToken().trim() );
	}

	public String toString( ) { return top + "," + left + "," + bottom + "," + right; }

	private static final long serialVersionUID = 1L;
}
