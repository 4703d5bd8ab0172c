package nlk.dtclient;

/**
 * The account and password the client uses with discussion thread services.
 */
public class UserIdPassword
{
	/**
	 * Both values are kept as given, null included, and never change.
	 */
	public UserIdPassword(String userId, String password)
	{
		_userId = userId;
		_password = password;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String getPassword()
	{
		return _password;
	}

	private final String _userId;
	private final String _password;
}
