package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The access control list of a folder: each entry (an account name with its
 * password, or a Principal of a user directory) has a Vector of permissions
 * (e.g. "read", "write", "admin"). A folder may inherit the entries of its
 * parent, and may give the ACLs its new sub-folders get (level 1: its
 * children, level 2: their children). The account manager table tells who
 * manages which accounts (AccountManagerInfo text to a Vector of accounts).
 */
public class ProjectAclInfo implements Serializable
{
	/**
	 * Creates an ACL with no entries, no inheritance, no sub-folder ACLs and no account manager
	 * table.
	 */
	public ProjectAclInfo( )
	{
	}

	/**
	 * Creates an ACL with one account entry.
	 */
	public ProjectAclInfo( String account, String password, Vector permissions, boolean bInherit )
	{
		addEntry( account, password, permissions );
		_bInherit = bInherit;
	}

	//
	// entries
	//

	/** adds (or replaces) the entry of an account */
	public void addEntry( String account, String password, Vector permissions )
	{
		if( null == account )throw new NullPointerException( "account" );
		// The Vector is copied, so later changes to the caller's Vector do not change this ACL;
		// null permissions become an empty Vector.
		_permissions.put( account, copy( permissions ) );
		// The password record is replaced together with the permissions, so an account always has
		// one current password here.
		_passwords.put( account, new AccountPassword( account, password ) );
	}

	/** adds (or replaces) the entry of a principal */
	public void addEntry( Principal p, Vector permissions )
	{
		if( null == p )throw new NullPointerException( "p" );
		// A Principal gets no password record; only String accounts are in the password table.
		_permissions.put( p, copy( permissions ) );
	}

	/** removes the entry of an account; returns its permissions, null if there was none */
	public Vector removeEntry( String account )
	{
		// Both tables are cleared, so no password outlives the account's permissions.
		_passwords.remove( account );
		return (Vector)_permissions.remove( account );
	}

	/** removes the entry of a principal; returns its permissions, null if there was none */
	public Vector removeEntry( Principal p )
	{
		return (Vector)_permissions.remove( p );
	}

	/**
	 * gives the permissions of an account to another account (with its
	 * password), removing the first one
	 */
	public void replaceEntry( String oldAccount, String newAccount, String newPassword )
	{
		Vector v = removeEntry( oldAccount );
		// An old account with no entry still yields an entry for the new account, with no
		// permissions.
		addEntry( newAccount, newPassword, null == v ? new Vector( 0 ) : v );
	}

	/** returns every entry (account String or Principal) with its Vector of permissions */
	public Hashtable getPermissions( ) { return _permissions; }

	/**
	 * Returns the held Vector itself, so changes to it change this ACL.
	 */
	public Vector getPermissionsForEntry( String account ) { return (Vector)_permissions.get( account ); }

	public void setPermissionsForEntry( String account, Vector permissions )
	{
		// Only the permissions are set; no password record is made, so an admin account added this
		// way is reported with a null password.
		_permissions.put( account, copy( permissions ) );
	}

	/** returns the entries having the permission, with their permissions */
	public Hashtable getAllEntriesContainingPermission( String permission )
	{
		Hashtable ht = new Hashtable( 5 );
		Enumeration en = _permissions.keys();
		while( en.hasMoreElements() )
		{
			Object k = en.nextElement();
			Vector v = (Vector)_permissions.get( k );
			// The returned table holds the ACL's own Vectors, not copies.
			if( null != v && v.contains( permission ) )ht.put( k, v );
		}
		return ht;
	}

	public String getPasswordForEntry( String account )
	{
		AccountPassword ap = (AccountPassword)_passwords.get( account );
		return null == ap ? null : ap._password;
	}

	public AccountPassword getAccountPasswordForEntry( String account )
	{
		return (AccountPassword)_passwords.get( account );
	}

	/** returns the accounts with their passwords */
	public AccountsPasswords getAccountsPasswords( )
	{
		AccountsPasswords ap = new AccountsPasswords();
		ap.putAll( _passwords );
		return ap;
	}

	/**
	 * returns the entries having the "admin" permission: the AccountPassword
	 * of each account, and each Principal
	 */
	public Vector getAdminAccountsPasswords( )
	{
		Vector v = new Vector( 3 );
		Enumeration en = getAllEntriesContainingPermission( ADMIN_PERMISSION ).keys();
		while( en.hasMoreElements() )
		{
			Object k = en.nextElement();
			if( k instanceof String )
			{
				AccountPassword ap = getAccountPasswordForEntry( (String)k );
				// An account with permissions but no password record is reported with a null
				// password rather than being left out.
				v.add( null == ap ? new AccountPassword( (String)k, null ) : ap );
			}else
				v.add( k );
		}
		return v;
	}

	//
	// inheritance and sub-folders
	//
	public boolean getInherit( ) { return _bInherit; }
	public void setInherit( boolean b ) { _bInherit = b; }

	/** the ACL new sub-folders of the given level (1 or 2) get; null if none */
	public ProjectAclInfo getDefaultProjectAclInfo( int level )
	{
		// Any other level gives null, while the setter throws for it.
		return 1 == level ? _level1 : ( 2 == level ? _level2 : null );
	}

	public void setDefaultProjectAclInfo( int level, ProjectAclInfo pai )
	{
		if( 1 == level )_level1 = pai;
		else if( 2 == level )_level2 = pai;
		else throw new IllegalArgumentException( "level " + level );
	}

	//
	// account managers
	//
	public ExtHashtable getAccountManagerInfoTable( ) { return _accountManagers; }
	public void setAccountManagerInfoTable( ExtHashtable ht ) { _accountManagers = ht; }

	/** two ACLs are equal when entries, passwords, inheritance and sub-folder ACLs are */
	public boolean equals( Object o )
	{
		if( this == o )return true;
		if( !( o instanceof ProjectAclInfo ) )return false;
		ProjectAclInfo p = (ProjectAclInfo)o;
		return _bInherit == p._bInherit && _permissions.equals( p._permissions ) && _passwords.equals( p._passwords )
			&& eq( _level1, p._level1 ) && eq( _level2, p._level2 );
	}

	/**
	 * Null-aware equality: two null sub-folder ACLs are equal, and null never equals an ACL.
	 */
	private static boolean eq( Object a, Object b ) { return null == a ? null == b : a.equals( b ); }

	/** a copy with its own entry tables (the permission vectors copied too) */
	public Object clone( )
	{
		ProjectAclInfo c = new ProjectAclInfo();
		for( java.util.Enumeration e = _permissions.keys(); e.hasMoreElements(); )
		{
			Object k = e.nextElement();
			// Each permission Vector is copied, so changing the clone's permissions leaves this
			// ACL unchanged.
			c._permissions.put( k, copy( (Vector)_permissions.get( k ) ) );
		}
		// The AccountPassword objects are shared with this ACL.
		c._passwords.putAll( _passwords );
		c._bInherit = _bInherit;
		// The sub-folder ACLs and the account manager table are shared, not copied.
		c._level1 = _level1;
		c._level2 = _level2;
		c._accountManagers = _accountManagers;
		return c;
	}

	/**
	 * Only the permissions are hashed; equal ACLs always have equal permission tables, so this
	 * agrees with equals.
	 */
	public int hashCode( ) { return _permissions.hashCode(); }

	private static Vector copy( Vector v ) { return null == v ? new Vector( 0 ) : new Vector( v ); }

	public static final String ADMIN_PERMISSION = "admin";

	private Hashtable _permissions = new Hashtable( 5 );
	private Hashtable _passwords = new Hashtable( 5 );
	private boolean _bInherit = false;
	private ProjectAclInfo _level1 = null, _level2 = null;
	private ExtHashtable _accountManagers = null;
	private static final long serialVersionUID = 1L;
}
