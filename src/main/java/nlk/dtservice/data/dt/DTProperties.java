package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * The properties of a discussion thread, chosen when it is created: its id, whether users must
 * register to post, how many days the thread and its messages are kept (0: forever) and the kind
 * of e-mail notification its users get.
 */
public class DTProperties implements Serializable
{
	/**
	 * All fields are final, so the settings of a thread cannot change through this object after it
	 * is built.
	 */
	public DTProperties(String id, boolean askForUserRegistration, int dtExpiration,
	                    int messageExpiration, int emailNotification)
	{
		_id = id;
		_askForUserRegistration = askForUserRegistration;
		// Days the thread is kept; 0 keeps it forever.
		_dtExpiration = dtExpiration;
		// Days each message is kept; 0 keeps it forever.
		_messageExpiration = messageExpiration;
		_emailNotification = emailNotification;
	}

	public String getId()
	{
		return _id;
	}

	public boolean isAskForUserRegistration()
	{
		return _askForUserRegistration;
	}

	public int getDTExpiration()
	{
		return _dtExpiration;
	}

	public int getMessageExpiration()
	{
		return _messageExpiration;
	}

	public int getEmailNotification()
	{
		return _emailNotification;
	}

	public String toString()
	{
		return "DTProperties[id=" + _id + ", registration=" + _askForUserRegistration
			+ ", dtExpiration=" + _dtExpiration + ", messageExpiration=" + _messageExpiration
			+ ", emailNotification=" + _emailNotification + "]";
	}

	private final String _id;
	private final boolean _askForUserRegistration;
	private final int _dtExpiration;
	private final int _messageExpiration;
	private final int _emailNotification;
}
