/*
 * Builds one SSL server socket factory at construction and hands out its server sockets, each set
 * to demand a client certificate during the handshake. The SSL context comes from the
 * Windows-store certificate name when PKIParams._msCert is set. Otherwise it comes from the PKCS12
 * file, the CA file and the LDAP settings, and every createServerSocket call shares that one
 * factory.
 */
package us.quadenia.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Makes SSL server sockets that present the private certificate of the
 * PKIParams and require the clients to present certificates signed by one of
 * its CA certificates.
 */
public class AuthenticatedServerSocketFactory extends ServerSocketFactory
{
    public AuthenticatedServerSocketFactory(PKIParams params)
        throws IOException, GeneralSecurityException
    {
        // Null params fail here, before any certificate or LDAP work is attempted.
        if (params == null)
            throw new NullPointerException("pkiParams");
        SSLContext ctx = (params._msCert != null)
            ? MSPKIHelper.getSSLContext(params._msCert)
            : AuthenticatedSocketFactory.getSSLContext(params._privateCert, params._privateCertPassword,
                    params._caCert, params._ldapHost, params._ldapPort, params._ldapMode);
        _factory = ctx.getServerSocketFactory();
    }

    /**
     * A socket that is not an SSLServerSocket comes back unchanged. On an SSL one, client
     * authentication becomes required, so a handshake without a client certificate fails.
     */
    private ServerSocket require(ServerSocket s)
    {
        if (s instanceof SSLServerSocket)
            ((SSLServerSocket)s).setNeedClientAuth(true);
        return s;
    }

    public ServerSocket createServerSocket() throws IOException
    {
        return require(_factory.createServerSocket());
    }

    public ServerSocket createServerSocket(int port) throws IOException
    {
        return require(_factory.createServerSocket(port));
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException
    {
        return require(_factory.createServerSocket(port, backlog));
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException
    {
        return require(_factory.createServerSocket(port, backlog, address));
    }

    private SSLServerSocketFactory _factory;
}
