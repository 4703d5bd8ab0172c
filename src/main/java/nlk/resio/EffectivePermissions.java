package nlk.resio;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AccountPassword;
import nlk.base.ProjectAclInfo;

/**
 * The permissions that a set of principals (accounts) has in a folder, from
 * the folder's ACL: the union of the permissions of the ACL entries of the
 * accounts and of the entries everybody has ("guest", "everyone").
 */
public class EffectivePermissions implements Serializable
{
    /** Entries of an ACL that apply to everybody. */
    public static final String[] PUBLIC_ENTRIES = { "guest", "everyone" };

    public EffectivePermissions(Vector principals, ProjectAclInfo acl)
    {
        // A null ACL, or one with no permission table, grants nothing.
        Hashtable entries = (acl == null) ? null : acl.getPermissions();
        if (entries == null)
            return;
        // The public entries are granted whatever the principals are, even when there are none.
        for (int i = 0; i < PUBLIC_ENTRIES.length; i++)
            addAll((Vector)entries.get(PUBLIC_ENTRIES[i]));
        if (principals != null) {
            for (int i = 0; i < principals.size(); i++) {
                String name = nameOf(principals.elementAt(i));
                if (name == null)
                    continue;
                // A name is compared with every key ignoring case, so keys that differ only in
                // case all count.
                Enumeration e = entries.keys();
                while (e.hasMoreElements()) {
                    Object k = e.nextElement();
                    if (name.equalsIgnoreCase(String.valueOf(k)))
                        addAll((Vector)entries.get(k));
                }
            }
        }
    }

    private static String nameOf(Object principal)
    {
        if (principal == null)
            return null;
        if (principal instanceof String)
            return (String)principal;
        if (principal instanceof Principal)
            return ((Principal)principal).getName();
        if (principal instanceof AccountPassword)
            return ((AccountPassword)principal)._account;
        // Objects of any other type are matched by their toString.
        return principal.toString();
    }

    private void addAll(Vector v)
    {
        if (v == null)
            return;
        for (int i = 0; i < v.size(); i++) {
            // Permissions are kept lowercase and without duplicates. hasPermission lowercases its
            // argument too, so checks ignore case.
            String p = String.valueOf(v.elementAt(i)).toLowerCase();
            if (!_permissions.contains(p))
                _permissions.addElement(p);
        }
    }

    /** True when the permission (e.g. "read", "add_folder") is granted. */
    public boolean hasPermission(String permission)
    {
        return permission != null && _permissions.contains(permission.toLowerCase());
    }

    /** All permissions granted. */
    public Vector getPermissions()
    {
        // A copy is returned, so callers can't change the granted set.
        return (Vector)_permissions.clone();
    }

    public String toString()
    {
        return "EffectivePermissions" + _permissions;
    }

    private Vector _permissions = new Vector();
    static final private long serialVersionUID = 1L;
}
