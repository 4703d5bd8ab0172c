package nlk.util;

import nlk.base.ObjectId;

/**
 * Goes with a request to a server that may be refused for lack of access rights: it tells whether
 * the user may be asked for an account and password, the message to ask with, and the account to
 * offer first.
 */
public class ACLXcpHelper
{
	/**
	 * @param bPromptUser whether the user may be asked for an account and password
	 */
	public ACLXcpHelper(boolean bPromptUser)
	{
		// _promptUser is public and may be changed after construction.
		_promptUser = bPromptUser;
	}

	/**
	 * The user may be asked, with the given message.
	 */
	public ACLXcpHelper(String sUserMessage)
	{
		// Giving a message implies that the user may be asked.
		this(true);
		_sUserMessage = sUserMessage;
	}

	/**
	 * @return the message to ask the user with (null for the usual one)
	 */
	public String getUserMessage(ObjectId rid, ObjectId fid, String serverName)
	{
		// The ids and the server name are not used. The same message is returned as from
		// getUserMessage().
		return _sUserMessage;
	}

	public String getUserMessage()
	{
		return _sUserMessage;
	}

	public void setUserMessage(String s)
	{
		_sUserMessage = s;
	}

	/**
	 * @return the account offered first, or null
	 */
	public String getDefaultAccount()
	{
		return _sDefaultAccount;
	}

	public void setDefaultAccount(String s)
	{
		_sDefaultAccount = s;
	}

	/** Whether the user may be asked for an account and password. */
	public boolean _promptUser = true;
	protected String _sUserMessage = null;
	protected String _sDefaultAccount = null;
}
