package nlk.exception.resio;

/**
 * Turns a resource i/o exception into a message for the user.
 */
public class ResioXcpHelper
{
	/**
	 * returns a readable message for the given exception: its information
	 * (the item concerned) after the error code, or the plain message of an
	 * exception of another kind.
	 */
	public static String getErrorMsg( Throwable t )
	{
		// Null gives an empty string, so the result can be shown without a null check.
		if( null == t )return "";
		if( t instanceof ResioXcp )
		{
			ResioXcp x = (ResioXcp)t;
			String s = "Error " + x.getCode();
			// The colon part is dropped when there is no information, leaving e.g. "Error 5".
			if( null != x.getInformation() && x.getInformation().length() > 0 )
				s += ": " + x.getInformation();
			return s;
		}
		// Falls back to toString when the message is null, so at least the class name shows.
		return null == t.getMessage() ? t.toString() : t.getMessage();
	}
}
