// Stand-in for the Jimi image library (com.sun.jimi.core.JimiException), which Maven Central does not serve:
// the error that reading or writing an image raises.
package com.sun.jimi.core;

/**
 * Raised when an image cannot be read or written.
 */
public class JimiException extends Exception
{
	public JimiException(String msg)
	{
		super(msg);
	}

	public JimiException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
