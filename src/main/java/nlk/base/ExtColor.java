package nlk.base;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * A color that may be marked transparent (e.g. "no background"). A
 * transparent color is not drawn: its alpha reads as 0.
 */
public class ExtColor extends Color
{
	public ExtColor( Color c )
	{
		// An ExtColor's getAlpha reads 0 while it is transparent, so the raw alpha is copied
		// instead. Otherwise a copy made opaque again would have lost its alpha.
		super( c.getRed(), c.getGreen(), c.getBlue(), c instanceof ExtColor ? ((ExtColor)c).rawAlpha() : c.getAlpha() );
		if( c instanceof ExtColor )_bTransparent = ((ExtColor)c)._bTransparent;
	}

	public ExtColor( int r, int g, int b )
	{
		super( r, g, b );
	}

	public ExtColor( int r, int g, int b, int a )
	{
		super( r, g, b, a );
	}

	public ExtColor( int rgb )
	{
		super( rgb );
	}

	public ExtColor( float r, float g, float b )
	{
		super( r, g, b );
	}

	/**
	 * Creates the color from its text form (see toString): "r,g,b[,a][,transparent]".
	 */
	public ExtColor( String s )
	{
		this( parse( s ) );
		// Any text containing "transparent" marks the color. parse skips that word because it is
		// not a number.
		_bTransparent = s.indexOf( "transparent" ) >= 0;
	}

	private static Color parse( String s )
	{
		StringTokenizer st = new StringTokenizer( s, ",; " );
		int[] a = { 0, 0, 0, 255 };
		int i = 0;
		// Tokens that are not numbers are skipped without counting. Missing parts stay 0 and alpha
		// stays 255, so "10,20,30" gives an opaque color. A value outside 0..255 makes Color throw
		// IllegalArgumentException.
		while( st.hasMoreTokens() && i < 4 )
		{
			String t = st.nextToken();
			try {
				a[i] = Integer.parseInt( t.trim() );
				i++;
			}catch( NumberFormatException e ) { }
		}
		return new Color( a[0], a[1], a[2], a[3] );
	}

	/** returns whether this color is not drawn */
	public boolean isTransparent( ) { return _bTransparent; }

	/** marks this color as not drawn (or drawn again) */
	public void setTransparent( boolean b ) { _bTransparent = b; }

	/** the alpha of the color whether or not it is marked transparent */
	protected int rawAlpha( ) { return ( super.getRGB() >> 24 ) & 0xff; }

	public int getAlpha( )
	{
		return _bTransparent ? 0 : super.getAlpha();
	}

	public int getRGB( )
	{
		// Clears the alpha byte so getRGB agrees with getAlpha reading 0.
		return _bTransparent ? ( super.getRGB() & 0x00ffffff ) : super.getRGB();
	}

	public boolean equals( Object o )
	{
		if( !( o instanceof Color ) )return false;
		// A plain Color counts as not transparent.
		boolean bOther = o instanceof ExtColor && ((ExtColor)o)._bTransparent;
		return bOther == _bTransparent && ((Color)o).getRed() == getRed() && ((Color)o).getGreen() == getGreen()
			&& ((Color)o).getBlue() == getBlue() && ((Color)o).getAlpha() == getAlpha();
	}

	/**
	 * Flipping bit 30 keeps a transparent color apart from an opaque one whose alpha byte is 0.
	 * Colors that are equal still hash alike.
	 */
	public int hashCode( ) { return getRGB() ^ ( _bTransparent ? 1 << 30 : 0 ); }

	/** text form: "r,g,b,a" followed by ",transparent" if transparent */
	public String toString( )
	{
		// Writes the raw alpha, so a transparent color keeps its alpha through the String
		// constructor.
		return getRed() + "," + getGreen() + "," + getBlue() + "," + rawAlpha() + ( _bTransparent ? ",transparent" : "" );
	}

	protected boolean _bTransparent = false;
	private static final long serialVersionUID = 1L;
}
