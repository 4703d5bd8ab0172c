package nlk.base;

import java.util.Date;

/**
 * A storable date.
 */
public class ExtDate extends Date
{
	public ExtDate( )
	{
		super();
	}

	public ExtDate( long l )
	{
		super( l );
	}

	public ExtDate( Date d )
	{
		super( d.getTime() );
	}

	/**
	 * Creates the date from its text form: the milliseconds since 1970, or
	 * the form of Date.toString().
	 */
	public ExtDate( String s )
	{
		super( parseDate( s ) );
	}

	private static long parseDate( String s )
	{
		try {
			// Tries milliseconds first; only this form is trimmed.
			return Long.parseLong( s.trim() );
		}catch( NumberFormatException e )
		{
			try {
				// The US locale lets the day and month names of Date.toString parse whatever the
				// default locale is.
				return new java.text.SimpleDateFormat( "EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US ).parse( s ).getTime();
			}catch( java.text.ParseException pe )
			{
				// Text in neither form fails with the text as the message.
				throw new IllegalArgumentException( s );
			}
		}
	}

	private static final long serialVersionUID = 1L;
}
