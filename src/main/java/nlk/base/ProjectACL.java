package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The access control list of a folder in its older form: account to the
 * Vector of permissions (e.g. "read", "write", "admin") it has.
 */
public class ProjectACL implements Serializable
{
	public ProjectACL( )
	{
	}

	/**
	 * A null list is stored as an empty Vector, so the account stays listed with no permissions; a
	 * null account throws NullPointerException, as Hashtable rejects null keys.
	 */
	public void setPermissions( String account, Vector v ) { _entries.put( account, null == v ? new Vector( 0 ) : v ); }
	/**
	 * Returns the stored Vector itself, so changing it changes the account's permissions.
	 */
	public Vector getPermissions( String account ) { return (Vector)_entries.get( account ); }
	public Vector removeAccount( String account ) { return (Vector)_entries.remove( account ); }
	public Enumeration getAccounts( ) { return _entries.keys(); }

	/** whether the account has the permission */
	public boolean hasPermission( String account, String permission )
	{
		Vector v = getPermissions( account );
		// An unknown account has no permission; names are matched with equals, so case counts.
		return null != v && v.contains( permission );
	}

	private Hashtable _entries = new Hashtable( 5 );
	private static final long serialVersionUID = 1L;
}
