package nlk.synCollab.common;

import java.io.Serializable;
import nlk.util.storableEvents.Action;

/**
 * One change of a collaborated map on its way through the collaboration service: the storable
 * action and its sequence number (-1 until the service numbers it).
 */
public class Packet implements Serializable
{
	/**
	 * A sequenceNumber of -1 means the service has not numbered the packet yet.
	 */
	public Packet(Action action, long sequenceNumber)
	{
		_action = action;
		_sequenceNumber = sequenceNumber;
	}

	public Action getAction()
	{
		return _action;
	}

	public long getSequenceNumber()
	{
		return _sequenceNumber;
	}

	/**
	 * This is the only field that changes. The number is given after the packet is built.
	 */
	public void setSequenceNumber(long sequenceNumber)
	{
		_sequenceNumber = sequenceNumber;
	}

	private final Action _action;
	private long _sequenceNumber;
}
