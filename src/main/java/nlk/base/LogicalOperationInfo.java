package nlk.base;

import java.io.Serializable;

/**
 * What a storage operation meant to the user (e.g. a "move" made of a copy
 * and a delete), passed to the services told of the change (e.g. the
 * indexer): the operation ("add", "move", "copy", "delete", ...), where it
 * came from ("local" or "remote"), and the source and destination
 * resources with their folder paths.
 */
public class LogicalOperationInfo implements Serializable
{
	public String _operation = null;
	public String _origin = null;
	public ResourceReference _srcResourceReference = null;
	public String _srcResourcePath = null;
	public ResourceReference _dstResourceReference = null;
	public String _dstResourcePath = null;

	public LogicalOperationInfo( )
	{
	}

	public LogicalOperationInfo( String operation, String origin, ResourceReference src, ResourceReference dst )
	{
		_operation = operation;
		_origin = origin;
		_srcResourceReference = src;
		_dstResourceReference = dst;
	}

	public LogicalOperationInfo( String operation, String origin, ResourceReference src, String srcPath,
								 ResourceReference dst, String dstPath )
	{
		// Only this constructor sets the paths; with the four-argument one they stay null and
		// toXML leaves them out.
		this( operation, origin, src, dst );
		_srcResourcePath = srcPath;
		_dstResourcePath = dstPath;
	}

	/**
	 * the operation as XML: a logicalOperation element with an attribute per
	 * value set
	 */
	public String toXML( )
	{
		StringBuffer sb = new StringBuffer( "<logicalOperation" );
		attr( sb, "operation", _operation );
		attr( sb, "origin", _origin );
		attr( sb, "srcResourceReference", _srcResourceReference );
		attr( sb, "srcResourcePath", _srcResourcePath );
		attr( sb, "dstResourceReference", _dstResourceReference );
		attr( sb, "dstResourcePath", _dstResourcePath );
		sb.append( "/>" );
		return sb.toString();
	}

	private static void attr( StringBuffer sb, String name, Object value )
	{
		// A null value writes no attribute at all, so an unset field is absent rather than empty.
		if( null == value )return;
		sb.append( ' ' ).append( name ).append( "=\"" );
		// References are written in their toString form.
		String s = value.toString();
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			// Escapes the characters that could end the double-quoted value or start markup; an
			// apostrophe is left as it is because values are always in double quotes.
			switch( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				default: sb.append( c );
			}
		}
		sb.append( '"' );
	}

	/**
	 * The text form is the XML, so logging an operation shows every value that is set.
	 */
	public String toString( ) { return toXML(); }

	private static final long serialVersionUID = 1L;
}
