package nlk.acl.directory.ldap;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * A user of a place's user directory: the user id (an email address), the full name, and any
 * further attributes the directory holds for the user (e.g. "activated").
 */
public class LDAPPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private String _userId;

	private String _fullName;

	private Hashtable _extraAttributes;

	public LDAPPrincipal(String userId, String fullName, Hashtable extraAttributes) {
		_userId = userId;
		_fullName = fullName;
		_extraAttributes = extraAttributes;
	}

	public LDAPPrincipal(String userId, String fullName) {
		this(userId, fullName, null);
	}

	public String getName() {
		return _userId;
	}

	public String getUserId() {
		return _userId;
	}

	public String getFullName() {
		return _fullName;
	}

	/** the further attributes (name -> value), or null. */
	public Hashtable getExtraAttributes() {
		return _extraAttributes;
	}

	public boolean equals(Object o) {
		// Equality and hashCode use only the user id; the full name and extra attributes are
		// ignored.
		return o instanceof LDAPPrincipal && String.valueOf(_userId).equals(((LDAPPrincipal) o)._userId);
	}

	public int hashCode() {
		return String.valueOf(_userId).hashCode();
	}

	public String toString() {
		// Gives "Full Name <id>" when a full name is set, and the id alone when it is null or
		// empty.
		return _fullName != null && _fullName.length() > 0 ? _fullName + " <" + _userId + ">" : _userId;
	}
}
