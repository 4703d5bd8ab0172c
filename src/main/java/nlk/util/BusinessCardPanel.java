package nlk.util;

/**
 * What the user's business card (name, organization, e-mail, account) must hold.
 */
public class BusinessCardPanel
{
	private BusinessCardPanel()
	{
	}

	/**
	 * @return whether the account name is usable: not empty and without blanks
	 */
	public static boolean isAccountValid(String account)
	{
		if (account == null)
			return false;
		String s = account.trim();
		// The check runs after trimming, so " bob " is valid but "bo b" is not.
		return s.length() > 0 && !s.matches(".*\\s.*");
	}
}
