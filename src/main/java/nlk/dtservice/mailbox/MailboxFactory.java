package nlk.dtservice.mailbox;

import java.io.IOException;

/**
 * Makes, checks and opens mailbox files of one format.
 */
public interface MailboxFactory
{
	/** Creates an empty mailbox; false when the file exists already. */
	public boolean create(String fileName) throws IOException;

	/** @return true when the file is a mailbox of this format */
	public boolean isValid(String fileName) throws IOException;

	public Mailbox getMailbox(String fileName) throws IOException;
}
