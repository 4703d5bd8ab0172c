package nlk.util.xml;

/**
 * Thrown when a concept map can't be written to or read from XML; it carries the cause.
 */
public class MarshallingException extends Exception
{
	public MarshallingException(String message)
	{
		super(message);
	}

	public MarshallingException(Throwable cause)
	{
		// A null cause gives a null message; otherwise the message is the cause's toString.
		super(cause == null ? null : cause.toString(), cause);
	}

	private static final long serialVersionUID = 1L;
}
