package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * Which headers of a thread to return: those of a sender (null: any) that arrived after a time
 * (milliseconds; 0: all).
 */
public class Filter implements Serializable
{
	public Filter(String senderId, long arrivedAfter)
	{
		_senderId = senderId;
		_arrivedAfter = arrivedAfter;
	}

	public String getSenderId()
	{
		return _senderId;
	}

	public long getArrivedAfter()
	{
		return _arrivedAfter;
	}

	/** @return true when the header passes (a null filter passes everything) */
	public boolean accepts(MessageHeader h)
	{
		if (h == null)
			return false;
		// The sender id is matched case-insensitively; a header with no sender fails whenever a
		// sender is asked for.
		if (_senderId != null && (h.getSender() == null || !_senderId.equalsIgnoreCase(h.getSender().getUserId())))
			return false;
		// Strictly later: a header that arrived exactly at arrivedAfter is left out, and one with
		// time 0 never passes.
		return h.getArriveTime() > _arrivedAfter;
	}

	private final String _senderId;
	private final long _arrivedAfter;
}
