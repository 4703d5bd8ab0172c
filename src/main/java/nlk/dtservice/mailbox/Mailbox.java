package nlk.dtservice.mailbox;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A file of messages. A message is its headers (name to value, names as written) and its body.
 */
public interface Mailbox
{
	/** Adds a message at the end. */
	public void appendMessage(Hashtable headers, String body) throws IOException;

	/**
	 * @return the messages, oldest first, each a Hashtable of its headers with the body under
	 *         BODY; the folder's internal data message is left out
	 */
	public Vector getMessages() throws IOException;

	/** Removes the messages whose header name has the given value; @return how many */
	public int removeMessages(String headerName, String value) throws IOException;

	public String getFileName();

	/** The key of the body in the tables getMessages() returns. */
	public static final String BODY = "\u0000body";
}
