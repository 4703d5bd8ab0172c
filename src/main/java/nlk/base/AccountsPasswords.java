package nlk.base;

import java.util.Hashtable;

/**
 * Accounts with their passwords: account name to AccountPassword.
 */
public class AccountsPasswords extends Hashtable
{
	public AccountsPasswords( )
	{
		super();
	}

	/** adds (or replaces) the pair under its account */
	public void add( AccountPassword ap )
	{
		// Hashtable refuses a null key, so a pair without an account throws.
		put( ap._account, ap );
	}

	private static final long serialVersionUID = 1L;
}
