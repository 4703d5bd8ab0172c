package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * What others see of a user of a discussion thread: id, full name and e-mail address.
 */
public class DTUser implements Serializable
{
	public DTUser(String userId, String fullName, String email)
	{
		_userId = userId;
		_fullName = fullName;
		_email = email;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String getFullName()
	{
		// An empty or null full name falls back to the user id, so the display shows something.
		return (_fullName == null || _fullName.length() == 0) ? _userId : _fullName;
	}

	public String getEmail()
	{
		return _email;
	}

	public String toString()
	{
		return getFullName();
	}

	private final String _userId;
	private final String _fullName;
	private final String _email;
}
