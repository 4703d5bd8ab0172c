package us.quadenia.util;

import java.util.Base64;

/**
 * Converts bytes to and from Base64 text.
 */
public class Base64Transcoders
{
	/** The bytes as Base64 text (no line breaks). */
	public static String convertByteArrayToB64String(byte[] bytes)
	{
		// Standard Base64 alphabet with '=' padding; a null array throws NullPointerException.
		return Base64.getEncoder().encodeToString(bytes);
	}
}
