package nlk.indexer;

/**
 * The index (or the resource table it is checked against) could not be read or written.
 */
public class DataAccessException extends Exception
{
	public DataAccessException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying error, so it shows in the stack trace.
	 */
	public DataAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
