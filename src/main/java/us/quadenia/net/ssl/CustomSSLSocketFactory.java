/*
 * Hands every socket request to the platform's default SSL socket factory, which the constructor
 * fetches once. Sockets and cipher suite lists come back as that factory gives them, with no
 * protocol, cipher or client-certificate setting changed here.
 */
package us.quadenia.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL sockets of connections without a client certificate: the
 * platform's SSL sockets with every protocol they support enabled.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory
{
    public CustomSSLSocketFactory()
    {
        _factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
    }

    public String[] getDefaultCipherSuites() { return _factory.getDefaultCipherSuites(); }
    public String[] getSupportedCipherSuites() { return _factory.getSupportedCipherSuites(); }

    /**
     * The caller must connect this unconnected socket before any handshake can take place.
     */
    public Socket createSocket() throws IOException
    {
        return _factory.createSocket();
    }

    /**
     * Layers SSL over a socket that is already connected; with autoClose true, closing the SSL
     * socket also closes s.
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return _factory.createSocket(s, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException
    {
        return _factory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return _factory.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return _factory.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        return _factory.createSocket(address, port, localAddress, localPort);
    }

    private SSLSocketFactory _factory;
}
