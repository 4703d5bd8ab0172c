package nlk.acl;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;
import nlk.resio.PrivServer;

/**
 * Checks permissions against the ACLs of the folders of the server's store.
 * <p><pre>
 * The accounts are given as a Vector of (account, password) Vectors. An
 * account counts when the ACL of the folder has an entry for it whose
 * password is the one given; entries that apply to everybody ("guest",
 * "everyone") count for all. The "admin" permission grants every other one.
 * </pre>
 */
public class NewCmapACLManager
{
    /** Code of the ResioXcp thrown when the permission is not granted. */
    public static final int PERMISSION_DENIED = 55;

    /**
     * Returns the principal (account) granted the permission in the folder;
     * throws a ResioXcp (code 55) when none of the accounts has it.
     */
    public static Principal checkPermission(Vector accountsPasswords, String permission, ObjectId folderId)
        throws ResioXcp
    {
        // A null permission is refused here, before any server lookup is done.
        if (permission == null)
            throw new NullPointerException("permission");
        // Without a server no ACL can be read, so this fails with code 50 rather than
        // PERMISSION_DENIED.
        PrivServer ps = PrivServer.getPrivServer();
        if (ps == null)
            throw new ResioXcp(50, "no server");
        ProjectAclInfo acl = ps.getProjectAclInfo(folderId);
        Vector candidates = new Vector();
        if (accountsPasswords != null) {
            for (int i = 0; i < accountsPasswords.size(); i++) {
                Object o = accountsPasswords.elementAt(i);
                // Entries that are not Vectors, or that hold fewer than two elements, are skipped
                // without an error.
                if (!(o instanceof Vector) || ((Vector)o).size() < 2)
                    continue;
                // String.valueOf turns a null account or password into the text "null", so the
                // candidate is still tried.
                String account = String.valueOf(((Vector)o).elementAt(0));
                String password = String.valueOf(((Vector)o).elementAt(1));
                candidates.addElement(new String[] { account, password });
            }
        }
        // Guest is always tried last, with a null password. The accounts given are checked first,
        // in their order, and the first that is granted wins.
        candidates.addElement(new String[] { "guest", null });
        for (int i = 0; i < candidates.size(); i++) {
            String[] ap = (String[])candidates.elementAt(i);
            Vector who = new Vector();
            // An account counts only when the folder has an ACL whose entry for it matches the
            // password. With no ACL, only the guest candidate can reach the permission check.
            if (ap[1] != null) {
                if (acl == null || !passwordMatches(acl, ap[0], ap[1]))
                    continue;
                who.addElement(ap[0]);
            }
            // For guest, who stays empty, so the check names no account.
            EffectivePermissions ep = new EffectivePermissions(who, acl);
            // "admin" grants every permission, so an admin entry passes any check.
            if (ep.hasPermission(permission) || ep.hasPermission("admin"))
                return new AccountPrincipal(ap[0]);
        }
        // This is reached only when no candidate, guest included, holds the permission or "admin".
        throw new ResioXcp(PERMISSION_DENIED, permission + " " + folderId);
    }

    /**
     * The account must have an entry in the ACL. An entry with no password accepts any password
     * given.
     */
    private static boolean passwordMatches(ProjectAclInfo acl, String account, String password)
    {
        Hashtable perms = acl.getPermissions();
        if (perms == null || !perms.containsKey(account))
            return false;
        String p = acl.getPasswordForEntry(account);
        return p == null || p.equals(password);
    }

    /** A principal named by an account. */
    public static class AccountPrincipal implements Principal, Serializable
    {
        public AccountPrincipal(String name) { _name = name; }
        public String getName() { return _name; }
        public boolean equals(Object o)
        {
            // Principals are equal when their account names are equal. hashCode uses the same
            // name, so it agrees with equals.
            return (o instanceof AccountPrincipal) && String.valueOf(_name).equals(((AccountPrincipal)o)._name);
        }
        public int hashCode() { return String.valueOf(_name).hashCode(); }
        public String toString() { return _name; }
        private String _name;
        static final private long serialVersionUID = 1L;
    }
}
