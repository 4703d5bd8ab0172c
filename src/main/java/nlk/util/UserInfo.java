package nlk.util;

import edu.uwf.utils.AppSettings;

/**
 * Who the user is: name, organization, e-mail address, and the account and password of the user's
 * own folders. It is kept in the program's settings.
 */
public class UserInfo implements java.io.Serializable
{
	public static final String NAME_KEY = "user.name";
	public static final String ORGANIZATION_KEY = "user.organization";
	public static final String EMAIL_KEY = "user.email";
	public static final String ACCOUNT_KEY = "user.account";
	public static final String PASSWORD_KEY = "user.password";

	public UserInfo(String name, String organization, String email, String account, String password)
	{
		// Null values become "", so the getters never return null.
		_name = nz(name);
		_organization = nz(organization);
		_email = nz(email);
		_account = nz(account);
		_password = nz(password);
	}

	/**
	 * @return the user info kept in the settings (its values empty when none has been stored yet,
	 *         e.g. before the Welcome dialog is answered), or null when there are no settings
	 */
	public static UserInfo getUserInfo(AppSettings settings)
	{
		if (settings == null)
			return null;
		// Each value becomes "" when the settings give null for it.
		String name = (String)settings.get(NAME_KEY);
		String org = (String)settings.get(ORGANIZATION_KEY);
		String email = (String)settings.get(EMAIL_KEY);
		String account = (String)settings.get(ACCOUNT_KEY);
		String password = (String)settings.get(PASSWORD_KEY);
		return new UserInfo(name, org, email, account, password);
	}

	/**
	 * Stores the user info in the settings.
	 */
	public static void setUserInfo(UserInfo ui, AppSettings settings)
	{
		// The getters never return null, so every key is given a string.
		settings.put(NAME_KEY, ui.getName());
		settings.put(ORGANIZATION_KEY, ui.getOrganization());
		settings.put(EMAIL_KEY, ui.getEmail());
		settings.put(ACCOUNT_KEY, ui.getAccount());
		settings.put(PASSWORD_KEY, ui.getPassword());
	}

	/**
	 * @return whether the address has the form name@domain.part, with no spaces
	 */
	public static boolean isEmailAddressValid(String email)
	{
		if (email == null)
			return false;
		email = email.trim();
		int at = email.indexOf('@');
		// Exactly one '@', with at least one character before it.
		if (at <= 0 || at != email.lastIndexOf('@'))
			return false;
		// Checked after the trim, so outer blanks are allowed but inner spaces are not.
		if (email.indexOf(' ') >= 0)
			return false;
		String domain = email.substring(at + 1);
		int dot = domain.lastIndexOf('.');
		return dot > 0 && dot < domain.length() - 1 && !domain.startsWith(".") && domain.indexOf("..") < 0;
	}

	public String getName() { return _name; }
	public String getOrganization() { return _organization; }
	public String getEmail() { return _email; }
	public String getAccount() { return _account; }
	public String getPassword() { return _password; }

	public void setName(String name) { _name = nz(name); }
	public void setOrganization(String org) { _organization = nz(org); }
	public void setEmail(String email) { _email = nz(email); }
	public void setAccount(String account) { _account = nz(account); }
	public void setPassword(String password) { _password = nz(password); }

	private static String nz(String s)
	{
		return (s == null) ? "" : s;
	}

	protected String _name;
	protected String _organization;
	protected String _email;
	protected String _account;
	protected String _password;
	static final private long serialVersionUID = 1L;
}
