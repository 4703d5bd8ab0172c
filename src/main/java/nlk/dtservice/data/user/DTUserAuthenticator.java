package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * Identifies a user of a discussion thread: id, password, full name and e-mail address.
 */
public class DTUserAuthenticator implements Serializable
{
	public DTUserAuthenticator(String userId, String password, String fullName, String email)
	{
		_userId = userId;
		_password = password;
		_fullName = fullName;
		_email = email;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String getPassword()
	{
		return _password;
	}

	public String getFullName()
	{
		return _fullName;
	}

	public String getEmail()
	{
		return _email;
	}

	/** @return true when id and password match this user's */
	public boolean authenticates(String userId, String password)
	{
		// The id is matched case-insensitively and the password exactly. A null password counts as
		// "", so null and "" match each other. A null stored id never matches.
		return _userId != null && _userId.equalsIgnoreCase(userId)
			&& (_password == null ? "" : _password).equals(password == null ? "" : password);
	}

	private final String _userId;
	private final String _password;
	private final String _fullName;
	private final String _email;
}
