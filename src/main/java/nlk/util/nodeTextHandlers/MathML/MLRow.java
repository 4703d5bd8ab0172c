package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * A row of a MathML formula (mrow): its items laid out side by side on a
 * common baseline. Its MathML is "<mrow> items </mrow>".
 */
public class MLRow extends AbstractMLNItemContainer
{
	public MLRow( )
	{
		setSize( UNLIMITED_SIZE );
	}

	public boolean initialize( Object oMLItems, DrawHandler parent )
	{
		_parent = parent;
		return super.initialize( oMLItems, parent );
	}

	public Object parse( String sTag, StringTokenizer stk, AbstractMLNItemContainer parent )
	{
		MLRow row = new MLRow();
		// The new row is the parent of the items read, not the container the row itself goes into.
		Vector v = MathMLUtils.parseMLItemList( "/mrow>", stk, row );
		if( null == v )return null;
		// An empty "<mrow> </mrow>" still gets one empty text item, so a row never holds no items.
		if( v.isEmpty() )v.add( row.createMText() );
		if( !row.initialize( v, parent ) )return null;
		return row;
	}

	/** the MathML of the row */
	public String getText( )
	{
		StringBuffer sb = new StringBuffer( "<mrow> " );
		for( int i = 0; i < _vMLItems.size(); i++ )
		{
			sb.append( ((AbstractMLItem)_vMLItems.elementAt(i)).getText() );
			sb.append( ' ' );
		}
		sb.append( "</mrow>" );
		return sb.toString();
	}

	/**
	 * Lays out the items, then places them left to right (a small gap after
	 * each operator) on a common baseline.
	 */
	public void layoutItem( Vector vLocalStyles )
	{
		super.layoutItem( vLocalStyles );
		double dAscent = 0, dDescent = 0;
		for( int i = 0; i < _vMLItems.size(); i++ )
		{
			AbstractMLItem item = (AbstractMLItem)_vMLItems.elementAt(i);
			// First pass: the greatest height above and below the baseline of any item, so every
			// item can sit on one baseline.
			dAscent = Math.max( dAscent, item.getBaseline() );
			dDescent = Math.max( dDescent, item.getBounds2D().height - item.getBaseline() );
		}
		double x = 0;
		for( int i = 0; i < _vMLItems.size(); i++ )
		{
			AbstractMLItem item = (AbstractMLItem)_vMLItems.elementAt(i);
			boolean bOp = item instanceof MLOperator;
			// No gap before an operator at the start of the row. For "a + b" the widths run a, 2,
			// +, 2, b.
			if( bOp && i > 0 )x += OPERATOR_GAP;
			// y puts the item's baseline at dAscent. With an ascent of 10 and an item baseline of
			// 6, the item starts at y = 4.
			_ptLocations[i] = new java.awt.geom.Point2D.Double( x, dAscent - item.getBaseline() );
			x += item.getBounds2D().width;
			if( bOp )x += OPERATOR_GAP;
		}
		_baseline = dAscent;
		_decent = dDescent;
		_bounds = new java.awt.geom.Rectangle2D.Double( 0, 0, x, dAscent + dDescent );
	}

	/**
	 * Leading and blank line height are ignored; the row's height comes only from its items.
	 */
	public void setOverrideLeading( double d ) { }
	public void setOverrideBlankLineHeight( double d ) { }

	private static final double OPERATOR_GAP = 2;
}
