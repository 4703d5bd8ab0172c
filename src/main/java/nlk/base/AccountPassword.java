package nlk.base;

import java.io.Serializable;

/**
 * An account and its password; _isPersisted tells whether the pair may be
 * kept beyond the session. Two pairs are equal when account and password
 * are.
 */
public class AccountPassword implements Serializable
{
	public String _account;
	public String _password;
	public boolean _isPersisted = false;

	public AccountPassword( String account, String password )
	{
		_account = account;
		_password = password;
	}

	public AccountPassword( String account, String password, boolean bIsPersisted )
	{
		this( account, password );
		_isPersisted = bIsPersisted;
	}

	public boolean equals( Object o )
	{
		if( !( o instanceof AccountPassword ) )return false;
		AccountPassword ap = (AccountPassword)o;
		// _isPersisted is not compared, so pairs differing only in it are equal.
		return eq( _account, ap._account ) && eq( _password, ap._password );
	}

	private static boolean eq( String a, String b ) { return null == a ? null == b : a.equals( b ); }

	/**
	 * The hash comes from the account alone. This stays consistent with equals, since equal pairs
	 * have equal accounts.
	 */
	public int hashCode( ) { return null == _account ? 0 : _account.hashCode(); }

	public String toString( ) { return _account; }

	private static final long serialVersionUID = 1L;
}
