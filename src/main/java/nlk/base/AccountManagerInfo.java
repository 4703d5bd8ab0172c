package nlk.base;

import java.io.Serializable;

/**
 * Who manages accounts of a folder's ACL: name, account and e-mail. Its text
 * form (toString, read back by the String constructor) is
 * "name<account>email" and is used as the key of the account manager table
 * of an ACL.
 */
public class AccountManagerInfo implements Serializable
{
	public String _name;
	public String _account;
	public String _email;

	public AccountManagerInfo( String name, String account, String email )
	{
		_name = name;
		_account = account;
		_email = email;
	}

	/** reads the text form */
	public AccountManagerInfo( String s )
	{
		// The name ends at the first '<' and the e-mail starts after the last '>', so the account
		// may itself hold '<' or '>'. For example, "a<b>c" gives a, b and c.
		int i = s.indexOf( '<' ), j = s.lastIndexOf( '>' );
		// Without a '<' followed by a '>', the whole text is the name.
		if( i < 0 || j < i )
		{
			_name = s;
			_account = "";
			_email = "";
		}else
		{
			_name = s.substring( 0, i );
			_account = s.substring( i + 1, j );
			_email = s.substring( j + 1 );
		}
	}

	public String toString( ) { return _name + "<" + _account + ">" + _email; }

	public boolean equals( Object o )
	{
		// Equality goes by the text form, matching hashCode.
		return o instanceof AccountManagerInfo && toString().equals( o.toString() );
	}

	public int hashCode( ) { return toString().hashCode(); }

	private static final long serialVersionUID = 1L;
}
