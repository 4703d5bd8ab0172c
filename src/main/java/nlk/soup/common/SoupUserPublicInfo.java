package nlk.soup.common;

import java.io.Serializable;

/**
 * What others see of a soup user: the user id in the soup, the name and the account the user has
 * on the server.
 */
public class SoupUserPublicInfo implements Serializable
{
	public SoupUserPublicInfo(String userid, String username, String account)
	{
		// Ids and names are trimmed and null becomes ""; the account is kept as given, null
		// included.
		_userid = userid == null ? "" : userid.trim();
		_username = username == null ? "" : username.trim();
		_account = account;
	}

	public String getUserid()
	{
		return _userid;
	}

	public String getUsername()
	{
		return _username;
	}

	public String getAccount()
	{
		return _account;
	}

	public boolean equals(Object o)
	{
		// Users are the same when their ids match ignoring case, for example "u7" and "U7";
		// hashCode lower-cases the id to agree.
		return (o instanceof SoupUserPublicInfo) && ((SoupUserPublicInfo)o)._userid.equalsIgnoreCase(_userid);
	}

	public int hashCode()
	{
		return _userid.toLowerCase().hashCode();
	}

	public String toString()
	{
		return _username.length() > 0 ? _userid + " (" + _username + ")" : _userid;
	}

	private final String _userid;
	private final String _username;
	private final String _account;
	private static final long serialVersionUID = 1L;
}
