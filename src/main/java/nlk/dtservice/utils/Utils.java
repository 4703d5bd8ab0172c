package nlk.dtservice.utils;

import nlk.base.MIMEType;

/**
 * Constants and debug output of the discussion thread parts.
 */
public class Utils
{
	/** The MIME type of a discussion thread resource. */
	public static final MIMEType DT_MIMETYPE = new MIMEType("x-cdt/x-discussion-thread");
	/** The MIME type of a discussion thread with messages not yet read (same major type). */
	public static final MIMEType NEW_MSG_DT_MIMETYPE = new MIMEType("x-cdt/x-discussion-thread-new");

	/** When true, debug() prints. */
	public static boolean DEBUG = false;

	/**
	 * Only static members, so no instances are made.
	 */
	private Utils()
	{
	}

	/**
	 * Prints "class::method: message" to standard output, and only while DEBUG is true.
	 */
	public static void debug(String className, String methodName, String message)
	{
		if (DEBUG)
			System.out.println(className + "::" + methodName + ": " + message);
	}
}
