package nlk.util.nodeTextHandlers;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Lays out, draws and edits the text of a node. A handler is made for a text
 * (initialize), laid out with the text's styles (layoutItem: a Vector of
 * LocalStyleInfo, led by the ExtraTextAttributes values), and then measured
 * (getBounds2D, in its own coordinates with the origin at the top left) and
 * drawn. While the text is edited it also draws the selection and the cursor
 * and maps cursor positions (indexes into the text, 0 to the length) to
 * points and back.
 * <p>
 * Handlers nest (a MathML formula holds rows, texts, operators): a child
 * reports its positions offset by its parent (getIndexOfChild) and is drawn
 * at its location in the parent (getLocationOfChild).
 */
public interface DrawHandler
{
	/** a new, empty handler of the same kind */
	public DrawHandler getNewInstance( );
	/** whether this kind of handler can show the given node text */
	public boolean canHandleText( String sText );
	/** prepares the handler for the text (or the items) given; false if it can not take them */
	public boolean initialize( Object oText, DrawHandler dhParent );
	/** lays the text out with the given styles */
	public void layoutItem( Vector vStyles );
	/** the styles the text was laid out with */
	public Vector getStyles( );

	/** the text (MathML for formula items) */
	public String getText( );
	/** the selected part of the text, null if none */
	public String getSelectedText( );

	/** the bounds of the laid out text, origin at its top left */
	public Rectangle2D.Double getBounds2D( );
	/** the distance of the first baseline from the top */
	public double getBaseline( );
	/** the distance of the bottom from the baseline */
	public double getDecent( );

	/** draws the text (and, while edited, the selection) at the origin */
	public void draw( Graphics2D g2d );
	/** draws the cursor while the text is edited */
	public void drawCursor( Graphics2D g2d );
	/** whether the handler is drawn as a sub or superscript (smaller) */
	public boolean isDrawnAsScript( );
	/** sets whether the handler is drawn as a sub or superscript */
	public void setDrawAsScript( boolean b );
	/** whether the text can be edited */
	public boolean isEditable( );

	/**
	 * Takes the codes DrawHandlerFactory passes: 1 center, 2 left, 3 right.
	 */
	public void setHorizontalAlignment( int iAlignment );
	public void setDrawAsTextEdit( boolean b );
	public void setDrawCursor( boolean b );
	/**
	 * Positions run from 0 to the text length; a nested handler's are offset by its parent's
	 * getIndexOfChild.
	 */
	public void setCursorPos( int iCursorPos );
	public int getCursorPos( );
	/**
	 * Start and end are cursor positions, as for setCursorPos.
	 */
	public void setSelection( int iSelectionStart, int iSelectionEnd );
	/** 0 if the range misses this handler's text, 1 if it covers part, 2 if all of it */
	public int getSelectionType( int iSelStart, int iSelEnd );

	/**
	 * inserts text at the position; returns the new cursor position, the
	 * insertion offset and the length added, null if the position is not in
	 * this handler's text
	 */
	public int[] add( String sAdd, int iPos, boolean bOverWrite );
	/** removes the range and returns the text removed */
	public String remove( int iSelStart, int iSelEnd );

	/**
	 * How many positions the cursor can take here; 0 for an item with no text, such as MLNone.
	 */
	public int getNumCursorPositions( );
	/**
	 * These map one cursor position to another; where there is nowhere to move, MLNone returns
	 * iFrom itself.
	 */
	public int getIndexOfLineStart( int iFrom );
	public int getIndexOfLineEnd( int iFrom );
	public int getIndexOfNextElement( int iFrom );
	public int getIndexOfPrevElement( int iFrom );
	public int getIndexOfLineAbove( int iFrom, double dXColPos );
	public int getIndexOfLineBelow( int iFrom, double dXColPos );
	/** the cursor position nearest the point */
	public int getIndexAtPoint( Point2D pt );
	/** the point of the cursor at the position */
	public Point getCursorBoundsAt( int iTextPos );
	/** the bounds of the character at the position */
	public Rectangle2D.Double getBoundsOfTextPos( int iIndex );

	/** the position the child's text starts at, -1 if it is not a child */
	public int getIndexOfChild( DrawHandler dh );
	/** the location of the child in this handler, null if it is not a child */
	public Point2D.Double getLocationOfChild( DrawHandler dh );
	/** the handler holding this one, null if none */
	public DrawHandler getParent( );

	/** sets the space between the lines of a paragraph */
	public void setOverrideLeading( double d );
	/** sets the height of an empty line between paragraphs */
	public void setOverrideBlankLineHeight( double d );
}
