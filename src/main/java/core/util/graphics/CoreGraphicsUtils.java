package core.util.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Geometry and drawing helpers of the map graphics: curves through control
 * points, where a line leaves a node's shape, selection polygons around
 * lines, line strokes, arrow heads and background images.
 * <p>
 * Border shapes: 1 rectangle, 2 rounded rectangle, 3 ellipse.
 * Line types: 1 none, 2 solid, 3 dashed, 4 dotted, 5 dash-dot.
 * Image draw modes: 1 none, 2 tiled, 3 stretched over the area, 4 centered,
 * 5 natural size placed by the alignments (horizontal: 2 left, 3 right,
 * otherwise centered; vertical: 4 top, 5 bottom, otherwise centered).
 */
public class CoreGraphicsUtils
{
	/** the color selections are drawn in */
	public static final Color SELECTION_COLOR = new Color( 120, 160, 255, 160 );

	//
	// curves
	//

	/**
	 * Returns the points of the Bezier curve of the given control points
	 * (3 for a quadratic, 4 for a cubic curve, any number in general), nSteps
	 * segments long: nSteps+1 points from the first to the last control point.
	 */
	public static Vector defineBezier( Point2D[] pts, int nSteps )
	{
		// Fewer than one step would divide by zero; one step gives just the two end points.
		if( nSteps < 1 )nSteps = 1;
		Vector v = new Vector( nSteps + 1 );
		int n = pts.length;
		double[] x = new double[n], y = new double[n];
		for( int s = 0; s <= nSteps; s++ )
		{
			double t = (double)s / nSteps;
			for( int i = 0; i < n; i++ )
			{
				// Reloaded on every step, since de Casteljau overwrites the arrays in place.
				x[i] = pts[i].getX();
				y[i] = pts[i].getY();
			}
			// de Casteljau
			for( int k = n - 1; k > 0; k-- )
				for( int i = 0; i < k; i++ )
				{
					// After level k, x[0..k-1] hold the points at t: control points (0,0), (10,0),
					// (10,10) at t = 0.5 give (5,0), (10,5), then (7.5,2.5).
					x[i] = x[i] + t*( x[i+1] - x[i] );
					y[i] = y[i] + t*( y[i+1] - y[i] );
				}
			v.add( new Point2D.Double( x[0], y[0] ) );
		}
		return v;
	}

	/**
	 * Returns the points of the Overhauser (Catmull-Rom) curve passing through
	 * the nCount given points, nSteps segments between two of them.
	 */
	public static Vector defineOverhauser( Enumeration pts, int nCount, int nSteps )
	{
		// nCount only sizes the Vector; every element of pts is read whatever it says.
		Vector vp = new Vector( nCount );
		while( pts.hasMoreElements() )vp.add( pts.nextElement() );
		int n = vp.size();
		Vector v = new Vector( n*nSteps + 1 );
		if( n == 0 )return v;
		if( n == 1 )
		{
			// A copy, so the caller's point is not shared with the result.
			v.add( copyOf( (Point2D)vp.elementAt(0) ) );
			return v;
		}
		if( nSteps < 1 )nSteps = 1;
		for( int i = 0; i < n - 1; i++ )
		{
			// At the ends the neighbor is clamped to the end point itself, so the first and last
			// segments have a point to bend from.
			Point2D p0 = (Point2D)vp.elementAt( Math.max( 0, i - 1 ) );
			Point2D p1 = (Point2D)vp.elementAt( i );
			Point2D p2 = (Point2D)vp.elementAt( i + 1 );
			Point2D p3 = (Point2D)vp.elementAt( Math.min( n - 1, i + 2 ) );
			// s < nSteps leaves out t = 1, which is where the next segment starts; the last point
			// is added once at the end, giving (n-1)*nSteps+1 points, e.g. 9 for 3 points and 4
			// steps.
			for( int s = 0; s < nSteps; s++ )
			{
				double t = (double)s / nSteps, t2 = t*t, t3 = t2*t;
				// At t = 0 this is p1 and at t = 1 p2, so the curve passes through every given
				// point.
				double x = 0.5*( 2*p1.getX() + ( -p0.getX() + p2.getX() )*t
					+ ( 2*p0.getX() - 5*p1.getX() + 4*p2.getX() - p3.getX() )*t2
					+ ( -p0.getX() + 3*p1.getX() - 3*p2.getX() + p3.getX() )*t3 );
				double y = 0.5*( 2*p1.getY() + ( -p0.getY() + p2.getY() )*t
					+ ( 2*p0.getY() - 5*p1.getY() + 4*p2.getY() - p3.getY() )*t2
					+ ( -p0.getY() + 3*p1.getY() - 3*p2.getY() + p3.getY() )*t3 );
				v.add( new Point2D.Double( x, y ) );
			}
		}
		v.add( copyOf( (Point2D)vp.elementAt( n - 1 ) ) );
		return v;
	}

	private static Point2D copyOf( Point2D p )
	{
		return new Point2D.Double( p.getX(), p.getY() );
	}

	/** returns the point halfway between the two points */
	public static Point getMidPoint( Point2D p1, Point2D p2 )
	{
		// Halves round up: (0,0) and (1,1) give (1,1).
		return new Point( (int)Math.round( ( p1.getX() + p2.getX() )/2 ), (int)Math.round( ( p1.getY() + p2.getY() )/2 ) );
	}

	/** returns the distance between the two points */
	public static double distance( Point2D p1, Point2D p2 )
	{
		return p1.distance( p2 );
	}

	//
	// shapes
	//

	/**
	 * returns the bounds of the ellipse that passes through the corners of
	 * the rectangle (same center, sides times the square root of 2).
	 */
	public static Rectangle2D getBoundingOval( Rectangle2D r )
	{
		// A 10x10 square gives an ellipse of about 14.14x14.14 with the same center, its corners
		// on it.
		double w = r.getWidth()*Math.sqrt( 2 ), h = r.getHeight()*Math.sqrt( 2 );
		return new Rectangle2D.Double( r.getCenterX() - w/2, r.getCenterY() - h/2, w, h );
	}

	/**
	 * returns the largest rectangle of the same proportions inside the
	 * ellipse bounded by the rectangle (its corners on the ellipse).
	 */
	public static Rectangle getInscribedRectOfOval( Rectangle r )
	{
		double w = r.getWidth()/Math.sqrt( 2 ), h = r.getHeight()/Math.sqrt( 2 );
		Rectangle2D.Double d = new Rectangle2D.Double( r.getCenterX() - w/2, r.getCenterY() - h/2, w, h );
		// Origin rounded up and size down: 100x100 at 0,0 gives (15,15, 70,70).
		return new Rectangle( (int)Math.ceil( d.x ), (int)Math.ceil( d.y ), (int)Math.floor( d.width ), (int)Math.floor( d.height ) );
	}

	/**
	 * returns the shape of the given kind bounded by the rectangle
	 */
	public static Shape getShape( int nShape, Rectangle2D r )
	{
		switch( nShape )
		{
			// The corner arc is 15 whatever the size of the shape.
			case 2: return new RoundRectangle2D.Double( r.getX(), r.getY(), r.getWidth(), r.getHeight(), 15, 15 );
			case 3: return new Ellipse2D.Double( r.getX(), r.getY(), r.getWidth(), r.getHeight() );
			// Kind 1 and any unknown kind give a rectangle.
			default: return new Rectangle2D.Double( r.getX(), r.getY(), r.getWidth(), r.getHeight() );
		}
	}

	/**
	 * Returns where the polyline (a Vector of Point2D) crosses the border of
	 * the shape of the given kind bounded by the rectangle: walking from its
	 * first point if bFromStart, else from its last point, the point where it
	 * first goes from inside the shape to outside. Null if it does not.
	 */
	public static Point2D getShapeVectorLineIntersect( int nShape, Rectangle2D r, Vector pts, boolean bFromStart )
	{
		if( null == pts || pts.size() < 2 || null == r )return null;
		Shape s = getShape( nShape, r );
		int n = pts.size();
		for( int k = 0; k < n - 1; k++ )
		{
			// Walking from the end takes the points backwards: n-1 to n-2, then n-2 to n-3.
			Point2D a = (Point2D)pts.elementAt( bFromStart ? k : n - 1 - k );
			Point2D b = (Point2D)pts.elementAt( bFromStart ? k + 1 : n - 2 - k );
			boolean bInA = s.contains( a ), bInB = s.contains( b );
			if( bInA && !bInB )
			{// bisect the segment to the border
				double ax = a.getX(), ay = a.getY(), bx = b.getX(), by = b.getY();
				// 40 halvings shrink the segment by 2^40: a 100 pixel segment ends below 1e-10
				// pixel.
				for( int i = 0; i < 40; i++ )
				{
					double mx = ( ax + bx )/2, my = ( ay + by )/2;
					if( s.contains( mx, my ) ){ ax = mx; ay = my; }
					else { bx = mx; by = my; }
				}
				// b is always outside, so the point returned lies just outside the shape.
				return new Point2D.Double( bx, by );
			}
			// Only the first point can get here, as every later a was the inside b of the step
			// before.
			if( !bInA )return null;// the line starts outside of the shape
		}
		return null;
	}

	/**
	 * returns whether the point lies in the rectangle spanned by the two
	 * points (one pixel of tolerance on every side)
	 */
	public static boolean isPointInRect( Point2D p, Point2D a, Point2D b )
	{
		double x0 = Math.min( a.getX(), b.getX() ) - 1, x1 = Math.max( a.getX(), b.getX() ) + 1;
		double y0 = Math.min( a.getY(), b.getY() ) - 1, y1 = Math.max( a.getY(), b.getY() ) + 1;
		return p.getX() >= x0 && p.getX() <= x1 && p.getY() >= y0 && p.getY() <= y1;
	}

	/**
	 * returns the smallest rectangle holding the points (a Vector of Point2D)
	 */
	public static Rectangle getBoundingRect( Vector pts )
	{
		if( null == pts || pts.isEmpty() )return new Rectangle();
		// -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for( int i = 0; i < pts.size(); i++ )
		{
			Point2D p = (Point2D)pts.elementAt(i);
			x0 = Math.min( x0, p.getX() ); y0 = Math.min( y0, p.getY() );
			x1 = Math.max( x1, p.getX() ); y1 = Math.max( y1, p.getY() );
		}
		int ix = (int)Math.floor( x0 ), iy = (int)Math.floor( y0 );
		// Floor and ceiling cover fractional points: (0.5,0.5) and (2.2,3.7) give (0,0, 3,4).
		return new Rectangle( ix, iy, (int)Math.ceil( x1 ) - ix, (int)Math.ceil( y1 ) - iy );
	}

	/**
	 * returns the polygon around the segment a-b, extending dWidth/2 to
	 * each side and beyond each end
	 */
	public static Polygon getBoundingPolygon( Point2D a, Point2D b, double dWidth )
	{
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
		double len = Math.sqrt( dx*dx + dy*dy );
		double h = dWidth/2;
		double ux, uy;
		// A zero-length segment takes the x direction, giving a dWidth square around the point.
		if( len < 1e-9 ){ ux = 1; uy = 0; }
		else { ux = dx/len; uy = dy/len; }
		// a = (0,0), b = (10,0), dWidth 4 gives the corners (-2,2), (12,2), (12,-2), (-2,-2).
		double px = -uy*h, py = ux*h;// perpendicular
		double ex = ux*h, ey = uy*h;// extension
		Polygon p = new Polygon();
		p.addPoint( (int)Math.round( a.getX() - ex + px ), (int)Math.round( a.getY() - ey + py ) );
		p.addPoint( (int)Math.round( b.getX() + ex + px ), (int)Math.round( b.getY() + ey + py ) );
		p.addPoint( (int)Math.round( b.getX() + ex - px ), (int)Math.round( b.getY() + ey - py ) );
		p.addPoint( (int)Math.round( a.getX() - ex - px ), (int)Math.round( a.getY() - ey - py ) );
		return p;
	}

	/**
	 * returns the polygons around each segment of the polyline (a Vector of
	 * Point2D), nWidth wide: the area a click selects the line in.
	 */
	public static Vector getBoundingPolygons( Vector pts, int nWidth )
	{
		Vector v = new Vector( null == pts ? 0 : pts.size() );
		if( null == pts )return v;
		for( int i = 0; i < pts.size() - 1; i++ )
			v.add( getBoundingPolygon( (Point2D)pts.elementAt(i), (Point2D)pts.elementAt(i + 1), nWidth ) );
		// One point gives one square around it; no points give no polygons.
		if( pts.size() == 1 )
			v.add( getBoundingPolygon( (Point2D)pts.elementAt(0), (Point2D)pts.elementAt(0), nWidth ) );
		return v;
	}

	/** returns whether the polygon and the rectangle overlap */
	public static boolean intersects( Polygon p, Rectangle r )
	{
		return null != p && null != r && p.intersects( r );
	}

	//
	// drawing
	//

	/**
	 * returns the stroke of the given thickness and line type (see the class
	 * comment); type 1 (none) gives a plain stroke.
	 */
	public static Stroke getStroke( double dThickness, int nType )
	{
		// At least 0.1, so a zero or negative thickness still draws.
		float w = (float)Math.max( dThickness, 0.1 );
		switch( nType )
		{
			// Dashes scale with the width to keep their proportions: width 2 gives 12 on and 8
			// off.
			case 3: return new BasicStroke( w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { 6*w, 4*w }, 0 );
			// Round caps grow each 0.5 dash by half the width at both ends, making a round dot.
			case 4: return new BasicStroke( w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, new float[] { 0.5f, 3*w }, 0 );
			case 5: return new BasicStroke( w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[] { 8*w, 3*w, 1*w, 3*w }, 0 );
			default: return new BasicStroke( w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		}
	}

	public static Stroke getStroke( int nThickness, int nType )
	{
		return getStroke( (double)nThickness, nType );
	}

	/**
	 * draws the outline of the shape with the given thickness and line type
	 * (nothing for type 1) in the current color
	 */
	public static void drawShape( Graphics2D g, Shape s, int nThickness, int nType )
	{
		if( 1 == nType || null == s )return;
		// The caller's stroke is put back after drawing.
		Stroke old = g.getStroke();
		g.setStroke( getStroke( nThickness, nType ) );
		g.draw( s );
		g.setStroke( old );
	}

	/**
	 * draws the polyline through the first n points (a Vector of Point2D)
	 * with the given thickness and line type (nothing for type 1)
	 */
	public static void drawPtVector( Graphics2D g, Vector pts, int n, int nThickness, int nType )
	{
		// n may exceed the number of points; the loop stops at the end of the Vector.
		if( 1 == nType || null == pts || n < 2 )return;
		GeneralPath gp = new GeneralPath();
		Point2D p = (Point2D)pts.elementAt(0);
		gp.moveTo( (float)p.getX(), (float)p.getY() );
		for( int i = 1; i < n && i < pts.size(); i++ )
		{
			p = (Point2D)pts.elementAt(i);
			gp.lineTo( (float)p.getX(), (float)p.getY() );
		}
		drawShape( g, gp, nThickness, nType );
	}

	/**
	 * draws a line between the points; the thickness is one pixel on screen
	 * whatever the zoom (dScale is the inverse of the zoom when zoomed out)
	 */
	public static void drawLine( Graphics2D g, Point2D a, Point2D b, double dScale, int nType )
	{
		Stroke old = g.getStroke();
		// Never thinner than 1 in user space, so zooming in thickens the line.
		g.setStroke( getStroke( Math.max( dScale, 1.0 ), nType ) );
		g.draw( new Line2D.Double( a, b ) );
		g.setStroke( old );
	}

	/**
	 * draws a small white circle with a black border (a handle) of the given
	 * size centered on the point
	 */
	public static void drawNub( Graphics2D g, int nSize, int x, int y )
	{
		// The caller's color is put back at the end.
		Color c = g.getColor();
		int h = nSize/2;
		g.setColor( Color.white );
		g.fillOval( x - h, y - h, nSize, nSize );
		g.setColor( Color.black );
		g.drawOval( x - h, y - h, nSize, nSize );
		g.setColor( c );
	}

	public static void drawNub( Graphics2D g, int nSize, Point2D p )
	{
		drawNub( g, nSize, (int)Math.round( p.getX() ), (int)Math.round( p.getY() ) );
	}

	/**
	 * fills the arrow head pointing from (x1,y1) (the end of the line) to its
	 * tip at (x2,y2): a triangle nSize long whose sides open by nAngle
	 * degrees from its axis, scaled by dScale.
	 */
	public static void fillArrowHead( Graphics2D g, double x1, double y1, double x2, double y2, int nSize, int nAngle, double dScale )
	{
		double dx = x2 - x1, dy = y2 - y1;
		double len = Math.sqrt( dx*dx + dy*dy );
		if( len < 1e-9 )return;
		double ux = dx/len, uy = dy/len;
		// The head is as long as the line, but at least 0.75*nSize: a 4 long line with nSize 12
		// gives 9 (dScale 1).
		double l = Math.max( len, nSize*0.75 )*dScale;
		// Half the base width; at 30 degrees a length of 9 gives about 5.2.
		double w = l*Math.tan( Math.toRadians( nAngle ) );
		double bx = x2 - ux*l, by = y2 - uy*l;
		GeneralPath gp = new GeneralPath();
		gp.moveTo( (float)x2, (float)y2 );
		gp.lineTo( (float)( bx - uy*w ), (float)( by + ux*w ) );
		gp.lineTo( (float)( bx + uy*w ), (float)( by - ux*w ) );
		gp.closePath();
		g.fill( gp );
	}

	/**
	 * Draws the image (of the given size) into the area by the draw mode and
	 * the alignments (see the class comment). Returns whether the image was
	 * drawn completely; the observer is told when an image still loading
	 * progresses.
	 */
	public static boolean drawImage( Graphics2D g, int x, int y, int w, int h, Image im, int imW, int imH,
								  int nDrawMode, int nHorAlign, int nVerAlign, ImageObserver obs )
	{
		if( null == g || null == im || 1 == nDrawMode )return true;
		// No size given: asked from the image, which reports -1 while still loading; false then,
		// and the observer hears of progress.
		if( imW <= 0 || imH <= 0 )
		{
			imW = im.getWidth( obs );
			imH = im.getHeight( obs );
			if( imW <= 0 || imH <= 0 )return false;
		}
		boolean bDone = true;
		Shape clip = g.getClip();
		// Limits tiles and large images to the area; the finally puts the clip back even when
		// drawing throws.
		g.clipRect( x, y, w, h );
		try {
			switch( nDrawMode )
			{
				case 2:// tiled
					// Tiles start at the top left corner; the last row and column are cut by the
					// clip.
					for( int ty = y; ty < y + h; ty += imH )
						for( int tx = x; tx < x + w; tx += imW )
							bDone &= g.drawImage( im, tx, ty, imW, imH, obs );
					break;
				case 3:// stretched
					bDone = g.drawImage( im, x, y, w, h, obs );
					break;
				case 4:// centered
					bDone = g.drawImage( im, x + ( w - imW )/2, y + ( h - imH )/2, imW, imH, obs );
					break;
				default:// natural size, aligned
				{
					// A 40 wide image in a 100 wide area is centered at x+30, at x when left, at
					// x+60 when right.
					int ix = x + ( w - imW )/2, iy = y + ( h - imH )/2;
					if( 2 == nHorAlign )ix = x;
					else if( 3 == nHorAlign )ix = x + w - imW;
					if( 4 == nVerAlign )iy = y;
					else if( 5 == nVerAlign )iy = y + h - imH;
					bDone = g.drawImage( im, ix, iy, imW, imH, obs );
				}
			}
		}finally
		{
			g.setClip( clip );
		}
		return bDone;
	}
}
