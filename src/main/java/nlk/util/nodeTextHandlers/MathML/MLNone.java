package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * The empty item of a MathML formula ("<none/>", e.g. a missing script):
 * it has no size, draws nothing and takes no cursor positions.
 */
public class MLNone implements AbstractMLItem
{
	/**
	 * Set by parse or initialize; isDrawnAsScript walks up through it.
	 */
	protected DrawHandler _parent = null;
	protected boolean _bScript = false;
	protected Vector _vStyles = null;

	/**
	 * The receiver acts only as a prototype: each call returns a fresh MLNone tied to the given
	 * parent.
	 */
	public Object parse( String sTag, StringTokenizer stk, AbstractMLNItemContainer parent )
	{
		String t = sTag.trim();
		// A token like "none/>" is complete; for "none>" the tokens are read up to one starting
		// "/none>", and anything in between is dropped.
		if( !t.endsWith( "/>" ) )
		{// <none> ... </none>
			boolean bClosed = false;
			while( stk.hasMoreTokens() )
				if( stk.nextToken().trim().startsWith( "/none>" ) )
				{
					bClosed = true;
					break;
				}
			// When the tokens run out first they stay consumed and null tells the caller the
			// formula is malformed.
			if( !bClosed )return null;
		}
		MLNone n = new MLNone();
		n._parent = parent;
		return n;
	}

	public DrawHandler getNewInstance( ) { return new MLNone(); }
	public boolean canHandleText( String s ) { return false; }
	public boolean initialize( Object o, DrawHandler parent ) { _parent = parent; return true; }
	public void layoutItem( Vector v ) { _vStyles = v; }
	public Vector getStyles( ) { return _vStyles; }
	public String getText( ) { return "<none/>"; }
	public String getSelectedText( ) { return null; }
	/**
	 * Zero width and zero baseline, so MLRow's layout advances x by nothing for this item.
	 */
	public Rectangle2D.Double getBounds2D( ) { return new Rectangle2D.Double(); }
	public double getBaseline( ) { return 0; }
	public double getDecent( ) { return 0; }
	public void draw( Graphics2D g ) { }
	public void drawCursor( Graphics2D g ) { }
	/**
	 * True when this item or any ancestor is flagged, so it follows an enclosing script.
	 */
	public boolean isDrawnAsScript( ) { return _bScript || ( null != _parent && _parent.isDrawnAsScript() ); }
	public void setDrawAsScript( boolean b ) { _bScript = b; }
	public boolean isEditable( ) { return false; }
	public void setHorizontalAlignment( int i ) { }
	public void setDrawAsTextEdit( boolean b ) { }
	public void setDrawCursor( boolean b ) { }
	public void setCursorPos( int i ) { }
	public int getCursorPos( ) { return 0; }
	public void setSelection( int a, int b ) { }
	public int getSelectionType( int a, int b ) { return 0; }
	public int[] add( String s, int i, boolean b ) { return null; }
	public String remove( int a, int b ) { return null; }
	public int getNumCursorPositions( ) { return 0; }
	public int getIndexOfLineStart( int i ) { return i; }
	public int getIndexOfLineEnd( int i ) { return i; }
	public int getIndexOfNextElement( int i ) { return i; }
	public int getIndexOfPrevElement( int i ) { return i; }
	public int getIndexOfLineAbove( int i, double d ) { return i; }
	public int getIndexOfLineBelow( int i, double d ) { return i; }
	/**
	 * No point maps to this item; the navigation methods above hand back their input index
	 * unchanged.
	 */
	public int getIndexAtPoint( Point2D pt ) { return -1; }
	public Point getCursorBoundsAt( int i ) { return null; }
	public Rectangle2D.Double getBoundsOfTextPos( int i ) { return null; }
	public int getIndexOfChild( DrawHandler dh ) { return -1; }
	public Point2D.Double getLocationOfChild( DrawHandler dh ) { return null; }
	public DrawHandler getParent( ) { return _parent; }
	public void setOverrideLeading( double d ) { }
	public void setOverrideBlankLineHeight( double d ) { }
}
