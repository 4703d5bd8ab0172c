package nlk.resio;

import java.util.Vector;

/**
 * Looks up the principals of the users of a server.
 */
public class Resources
{
    /**
     * The LDAP principals of the given user ids, authenticated with the given
     * (account, password) pairs. This server has no LDAP directory of users,
     * so none is found: the Vector returned is empty.
     */
    public static Vector getLDAPPrincipals(Vector userIds, Vector accountPasswordPairs)
    {
        return new Vector();
    }
}
