package us.quadenia.net.ssl;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Makes the initial contexts of JNDI: LDAP contexts that reach their servers
 * over SSL with the given private and CA certificates (the ldapMode
 * "ssl"/"tls" asks for SSL; otherwise plain LDAP). The provider URLs added
 * are tried when the environment gives none.
 */
public class SSLInitialContextFactory implements InitialContextFactory
{
    public SSLInitialContextFactory(String privateCert, String privateCertPassword, String caCert,
                                    String ldapMode)
        throws NamingException
    {
        _privateCert = privateCert;
        _privateCertPassword = privateCertPassword;
        _caCert = caCert;
        _ldapMode = ldapMode;
        // The last factory constructed replaces the one before, for the whole JVM.
        _current = this;
    }

    /** The factory made last, whose certificates the LDAP sockets use. */
    static SSLInitialContextFactory getCurrent()
    {
        return _current;
    }

    /** Adds an LDAP URL to try when the environment names none. */
    public synchronized void addProviderURL(String url)
    {
        // Null and duplicate URLs are ignored. The order of addition is kept.
        if (url != null && !_providerURLs.contains(url))
            _providerURLs.addElement(url);
    }

    /** Forgets the provider URLs added. */
    public synchronized void removeAll()
    {
        _providerURLs.removeAllElements();
    }

    public Context getInitialContext(Hashtable environment) throws NamingException
    {
        // Works on a copy, so the caller's environment is left unchanged.
        Hashtable env = (environment == null) ? new Hashtable() : (Hashtable)environment.clone();
        synchronized (this) {
            // A URL set in the environment always wins over the ones added. The added URLs are
            // joined by spaces, a list the JNDI LDAP provider tries in order.
            if (env.get(Context.PROVIDER_URL) == null && !_providerURLs.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < _providerURLs.size(); i++)
                    sb.append(i == 0 ? "" : " ").append(_providerURLs.elementAt(i));
                env.put(Context.PROVIDER_URL, sb.toString());
            }
        }
        // A case-insensitive substring test, so "LDAPS" and "starttls" both ask for SSL.
        if (_ldapMode != null && (_ldapMode.toLowerCase().indexOf("ssl") >= 0
                                  || _ldapMode.toLowerCase().indexOf("tls") >= 0))
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        try {
            // Loaded by name, as the JDK's LDAP factory class is not public API.
            Class c = Class.forName("com.sun.jndi.ldap.LdapCtxFactory");
            InitialContextFactory f = (InitialContextFactory)c.getDeclaredConstructor().newInstance();
            return f.getInitialContext(env);
        } catch (NamingException ne) {
            // Naming errors pass through unchanged. Other errors are wrapped, with the original as
            // root cause.
            throw ne;
        } catch (Exception e) {
            NamingException ne = new NamingException("No LDAP context factory: " + e);
            ne.setRootCause(e);
            throw ne;
        }
    }

    public String getPrivateCert() { return _privateCert; }
    public String getPrivateCertPassword() { return _privateCertPassword; }
    public String getCACert() { return _caCert; }
    public String getLdapMode() { return _ldapMode; }

    private String _privateCert;
    private String _privateCertPassword;
    private String _caCert;
    private String _ldapMode;
    private Vector _providerURLs = new Vector();
    private static SSLInitialContextFactory _current;
}
