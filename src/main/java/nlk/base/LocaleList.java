package nlk.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * The locales a resource may be described in (its language). By default
 * every locale of the Java runtime that names a language; a file
 * "locales.txt" in the working directory (one tag a line, e.g. "en_US")
 * restricts the list.
 */
public class LocaleList
{
	/**
	 * reads the list of the working directory (once).
	 */
	public static synchronized void init( File workingDirectory )
	{
		// The capacity of 50 is only a starting size; the list grows as needed.
		Vector v = new Vector( 50 );
		File f = null == workingDirectory ? null : new File( workingDirectory, LOCALES_FILE );
		if( null != f && f.isFile() )
		{
			try {
				BufferedReader r = new BufferedReader( new FileReader( f ) );
				try {
					String s;
					while( null != ( s = r.readLine() ) )
					{
						s = s.trim();
						if( s.length() == 0 || s.startsWith( "#" ) )continue;
						// Tags may use '_' or '-', so "en_US" and "en-US" both give language "en"
						// and country "US"; any third part is ignored.
						String[] a = s.split( "[_-]" );
						v.add( a.length > 1 ? new Locale( a[0], a[1] ) : new Locale( a[0] ) );
					}
				}finally
				{
					r.close();
				}
			}catch( IOException e )
			{
				e.printStackTrace();
				// A read error drops every tag read so far, so the list falls back to the runtime
				// locales.
				v.clear();
			}
		}
		// An absent or empty file leaves null, which getLocaleList fills with the runtime locales
		// on first use.
		_vLocales = v.isEmpty() ? null : v;
	}

	public static void init( String workingDirectory )
	{
		init( null == workingDirectory ? null : new File( workingDirectory ) );
	}

	/**
	 * returns the locales (Locale objects)
	 */
	public static synchronized Vector getLocaleList( )
	{
		if( null == _vLocales )
		{
			Locale[] a = Locale.getAvailableLocales();
			Vector v = new Vector( a.length );
			for( int i = 0; i < a.length; i++ )
				if( a[i].getLanguage().length() > 0 && a[i].getVariant().length() == 0 && a[i].getScript().length() == 0 )
					v.add( a[i] );
			_vLocales = v;
		}
		// Callers get a copy, so changing it never changes the cached list.
		return new Vector( _vLocales );
	}

	public static final String LOCALES_FILE = "locales.txt";
	private static Vector _vLocales = null;
}
