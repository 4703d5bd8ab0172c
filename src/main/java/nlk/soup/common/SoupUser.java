package nlk.soup.common;

import java.io.Serializable;

/**
 * A user of a soup: the public part and the password the soup service checks.
 */
public class SoupUser implements Serializable
{
	public SoupUser(SoupUserPublicInfo publicInfo, String password)
	{
		_publicInfo = publicInfo;
		// Null becomes "", so getPassword never returns null.
		_password = password == null ? "" : password;
	}

	public SoupUserPublicInfo getPublicInfo()
	{
		return _publicInfo;
	}

	public String getPassword()
	{
		return _password;
	}

	public String toString()
	{
		// String.valueOf prints "null" when there is no public part.
		return String.valueOf(_publicInfo);
	}

	private final SoupUserPublicInfo _publicInfo;
	private final String _password;
	private static final long serialVersionUID = 1L;
}
