package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Date;
import nlk.dtservice.data.user.DTUser;

/**
 * The header of a message of a discussion thread: its id, the id of the message it replies to
 * (null for a new topic), sender, subject, arrival time, size and whether it has attachments.
 * Whether the user has read it is kept on the client.
 */
public class MessageHeader implements Serializable
{
	public MessageHeader(String msgId, String replyId, DTUser sender, String subject, Date arriveTime,
	                     int size, boolean hasAttachments)
	{
		_msgId = msgId;
		_replyId = replyId;
		_sender = sender;
		_subject = subject;
		// Kept in milliseconds; a null date is stored as 0.
		_arriveTime = arriveTime == null ? 0L : arriveTime.getTime();
		_size = size;
		_hasAttachments = hasAttachments;
	}

	public String getMsgId()
	{
		return _msgId;
	}

	public String getReplyId()
	{
		return _replyId;
	}

	public DTUser getSender()
	{
		return _sender;
	}

	public String getSubject()
	{
		return _subject;
	}

	/** @return the arrival time in milliseconds */
	public long getArriveTime()
	{
		return _arriveTime;
	}

	public int getSize()
	{
		return _size;
	}

	public boolean hasAttachments()
	{
		return _hasAttachments;
	}

	/**
	 * Not set by the constructor and not sent from the service; the client sets it, and it is
	 * false until then.
	 */
	public boolean getReadStatus()
	{
		return _read;
	}

	public void setReadStatus(boolean read)
	{
		_read = read;
	}

	public String toString()
	{
		return _subject == null ? "" : _subject;
	}

	private final String _msgId;
	private final String _replyId;
	private final DTUser _sender;
	private final String _subject;
	private final long _arriveTime;
	private final int _size;
	private final boolean _hasAttachments;
	/**
	 * The only field that is not final, so that the client can mark a header read after receiving
	 * it.
	 */
	private boolean _read = false;
}
