package edu.uwf.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base exception of the storage layers: carries a numeric error code, an
 * information string (e.g. the id of the item concerned) and the stack trace
 * of the original cause as text, so it survives being passed between modules.
 */
public class GenericXcp extends Exception
{
	/** error code; 0 is a generic error */
	protected int _code = 0;
	/** additional information, e.g. the id of the resource concerned */
	protected String _information = null;
	/** stack trace of the original cause, as text */
	public String _stackTrace = null;

	public GenericXcp( )
	{
		super();
	}

	public GenericXcp( String sInfo )
	{
		super( sInfo );
		_information = sInfo;
	}

	public GenericXcp( int nCode )
	{
		// The message reads e.g. "Error 5", and the information string stays null.
		super( "Error " + nCode );
		_code = nCode;
	}

	public GenericXcp( int nCode, String sInfo )
	{
		// A code of 5 with "doc12" gives "Error 5: doc12". A null information leaves just "Error
		// 5".
		super( "Error " + nCode + ( null == sInfo ? "" : ": " + sInfo ) );
		_code = nCode;
		_information = sInfo;
	}

	public GenericXcp( Throwable t )
	{
		// A null cause gives a null message, a null information and a null stack trace.
		super( null == t ? null : t.getMessage(), t );
		_information = null == t ? null : t.getMessage();
		_stackTrace = traceOf( t );
	}

	public GenericXcp( int nCode, Throwable t )
	{
		super( "Error " + nCode + ( null == t || null == t.getMessage() ? "" : ": " + t.getMessage() ), t );
		_code = nCode;
		_information = null == t ? null : t.getMessage();
		_stackTrace = traceOf( t );
	}

	public GenericXcp( int nCode, Throwable t, String sInfo )
	{
		super( "Error " + nCode + ( null == sInfo ? "" : ": " + sInfo ), t );
		_code = nCode;
		_information = sInfo;
		_stackTrace = traceOf( t );
	}

	/** returns the error code */
	public int getCode( ) { return _code; }

	/** returns the information string given when thrown */
	public String getInformation( ) { return _information; }

	/** returns the error message: the code and the information */
	public String getErrMsg( )
	{
		return getMessage();
	}

	/**
	 * Wraps any throwable into a GenericXcp; a GenericXcp is returned as is.
	 */
	public static GenericXcp convertToGeneric( Throwable t )
	{
		// An existing GenericXcp keeps its own code and information instead of being wrapped a
		// second time.
		if( t instanceof GenericXcp )return (GenericXcp)t;
		return new GenericXcp( t );
	}

	/** the stack trace of the given throwable as text */
	protected static String traceOf( Throwable t )
	{
		if( null == t )return null;
		StringWriter sw = new StringWriter();
		// The trace is printed into a string so it is kept as plain text.
		t.printStackTrace( new PrintWriter( sw ) );
		return sw.toString();
	}

	private static final long serialVersionUID = 1L;
}
