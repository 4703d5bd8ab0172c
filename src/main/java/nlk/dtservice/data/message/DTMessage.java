package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Vector;

/**
 * A message of a discussion thread: its header, its text and its attachments (references to
 * stored resources, kept as Serializable objects).
 */
public class DTMessage implements Serializable
{
	public DTMessage(MessageHeader header, String message, Vector attachments)
	{
		_header = header;
		// A null text becomes "" and null attachments become an empty Vector, so the getters never
		// return null for these.
		_message = message == null ? "" : message;
		_attachments = attachments == null ? new Vector() : attachments;
	}

	public MessageHeader getHeader()
	{
		return _header;
	}

	public String getMessage()
	{
		return _message;
	}

	public Vector getAttachments()
	{
		// Returns the Vector this message holds, not a copy, so changes to it change the message.
		return _attachments;
	}

	public String toString()
	{
		return _header == null ? _message : _header.getSubject();
	}

	private final MessageHeader _header;
	private final String _message;
	private final Vector _attachments;
}
