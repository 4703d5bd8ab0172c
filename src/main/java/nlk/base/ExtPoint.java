package nlk.base;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

/**
 * A storable point (e.g. a control point of a connection).
 */
public class ExtPoint extends Point
{
	public ExtPoint( )
	{
		super();
	}

	public ExtPoint( int x, int y )
	{
		super( x, y );
	}

	public ExtPoint( Point p )
	{
		super( p );
	}

	public ExtPoint( Point2D p )
	{
		// Rounds to the nearest integer, halves upwards: (1.5, -1.5) gives (2, -1).
		super( (int)Math.round( p.getX() ), (int)Math.round( p.getY() ) );
	}

	/** creates the point from its text form "x,y" */
	public ExtPoint( String s )
	{
		// Same separators as ExtInsets. A missing y throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer( s, ",; " );
		x = Integer.parseInt( st.nextToken().trim() );
		y = Integer.parseInt( st.nextToken().trim() );
	}

	public String toString( ) { return x + "," + y; }

	private static final long serialVersionUID = 1L;
}
