// Stand-in for the LDAP directory of a server's users: the principals come from the properties file named by the
// system property ldap.principals.file, one "userId=full name" a line.
package nlk.resio;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import nlk.acl.directory.ldap.LDAPPrincipal;

/**
 * Looks up the principals of the users of a server.
 */
public class Resources
{
    /**
     * The LDAP principals of the given user ids (those the directory knows), authenticated with
     * the given (account, password) pairs.
     */
    public static Vector getLDAPPrincipals(Vector userIds, Vector accountPasswordPairs)
    {
        Vector principals = new Vector();
        String file = System.getProperty("ldap.principals.file");
        if (file == null)
            return principals;
        Properties users = new Properties();
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                users.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.out.println("Resources::getLDAPPrincipals: " + e);
        }
        for (int i = 0; i < userIds.size(); i++) {
            String name = users.getProperty((String)userIds.elementAt(i));
            if (name != null)
                principals.addElement(new LDAPPrincipal((String)userIds.elementAt(i), name));
        }
        return principals;
    }
}
