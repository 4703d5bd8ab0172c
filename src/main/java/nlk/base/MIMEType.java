package nlk.base;

import java.io.Serializable;

/**
 * A MIME type ("major/minor", e.g. "x-cmap/x-storable", "image/jpeg").
 * Types compare ignoring case; parameters ("; charset=...") are dropped.
 */
public class MIMEType implements Serializable
{
	/**
	 * Creates the type from its text form "major/minor"; a text without '/'
	 * is taken as the major type with an empty minor type.
	 */
	public MIMEType( String s )
	{
		if( null == s )throw new NullPointerException( "s" );
		int iParams = s.indexOf( ';' );
		// Parameters are cut off before the split, so "text/html; charset=x" gives major "text"
		// and minor "html".
		if( iParams >= 0 )s = s.substring( 0, iParams );
		s = s.trim();
		int i = s.indexOf( '/' );
		if( i < 0 )
		{
			_major = s;
			// "image" gives major "image" and minor "", so toString returns "image/".
			_minor = "";
		}else
		{
			_major = s.substring( 0, i ).trim();
			_minor = s.substring( i + 1 ).trim();
		}
	}

	public MIMEType( String major, String minor )
	{
		if( null == major )throw new NullPointerException( "major" );
		_major = major.trim();
		// A null minor type becomes "", the same as a text without '/'.
		_minor = null == minor ? "" : minor.trim();
	}

	/** A copy of the given type. */
	public MIMEType( MIMEType m )
	{
		this( m.getMajorType(), m.getMinorType() );
	}

	/** Whether both types have the same major type (case ignored). */
	public boolean isSameMajorTypeAs( MIMEType m )
	{
		return m != null && _major.equalsIgnoreCase( m._major );
	}

	public String getMajorType( ) { return _major; }
	public String getMinorType( ) { return _minor; }

	/** "major/minor" */
	public String toString( ) { return _major + "/" + _minor; }

	public boolean equals( Object o )
	{
		if( this == o )return true;
		if( !( o instanceof MIMEType ) )return false;
		MIMEType m = (MIMEType)o;
		return _major.equalsIgnoreCase( m._major ) && _minor.equalsIgnoreCase( m._minor );
	}

	/**
	 * Lowercases before hashing, so types that are equal ignoring case, as equals compares them,
	 * get the same hash code.
	 */
	public int hashCode( ) { return toString().toLowerCase().hashCode(); }

	private final String _major;
	private final String _minor;
	private static final long serialVersionUID = 1L;
}
