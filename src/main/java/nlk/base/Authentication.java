package nlk.base;

import java.security.Principal;
import java.util.StringTokenizer;

/**
 * How users of a server authenticate: with its own accounts ("standard") or
 * through a user directory ("ldap"). A server lists the modes it supports
 * (e.g. "standard,ldap"). The user directory of a server that uses one, and
 * the account the server reads it with, are kept here.
 */
public class Authentication
{
	public static final String AUTHENTICATION_STANDARD_STR = "standard";
	public static final String AUTHENTICATION_LDAP_STR = "ldap";

	/**
	 * A user directory: finds and authenticates the users (Principals) it holds.
	 */
	public interface UserDirectory
	{
		/** the user with the given distinguished name, read with the given account */
		public Principal getPrincipalByDN( String dn, String authId, String authPwd ) throws Exception;
		/** the user with the given id and password; throws if they do not match */
		public Principal authenticate( String userId, String password ) throws Exception;
	}

	/** the user directory of this server, null if it uses none */
	public static UserDirectory _ud = null;
	/** the account the server reads the directory with */
	public static String _ldapUserDirectoryAuthId = null;
	/**
	 * These fields are static, so the whole JVM shares one directory and one reading account.
	 */
	public static String _ldapUserDirectoryAuthPwd = null;

	/**
	 * returns whether the list of modes (separated by commas or blanks)
	 * holds the mode (compared ignoring case)
	 */
	public static boolean modeSupported( String modes, String mode )
	{
		// A null list or a null mode is never supported.
		if( null == modes || null == mode )return false;
		// Commas, blanks, semicolons and bars all separate modes, so "standard; LDAP" supports
		// "ldap".
		StringTokenizer st = new StringTokenizer( modes, ", ;|" );
		while( st.hasMoreTokens() )
			if( st.nextToken().trim().equalsIgnoreCase( mode ) )return true;
		return false;
	}

	/**
	 * authenticates a user of the user directory; throws if there is no
	 * directory or the id and password do not match.
	 */
	public static Principal authenticateUser( String userId, String password ) throws Exception
	{
		// Without a directory this throws, even before the id or password is looked at.
		if( null == _ud )throw new IllegalStateException( "no user directory" );
		Principal p = _ud.authenticate( userId, password );
		// A directory that returns null instead of throwing is also treated as a failed login.
		if( null == p )throw new SecurityException( "authentication failed for " + userId );
		return p;
	}
}
