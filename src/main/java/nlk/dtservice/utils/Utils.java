package nlk.dtservice.utils;

/**
 * Constants and debug output of the discussion thread parts.
 */
public class Utils
{
	/** The MIME type of a discussion thread resource. */
	public static final String DT_MIMETYPE = "x-nlk-project/x-dt";
	/** The MIME type of a discussion thread with messages not yet read. */
	public static final String NEW_MSG_DT_MIMETYPE = "x-nlk-project/x-dt-new";

	/** When true, debug() prints. */
	public static boolean DEBUG = false;

	private Utils()
	{
	}

	public static void debug(String className, String methodName, String message)
	{
		if (DEBUG)
			System.out.println(className + "::" + methodName + ": " + message);
	}
}
