package edu.uwf.net;

import java.io.Serializable;

/**
 * The address of a server: host, port of its own protocol, port of its
 * web server and the connection method ("normal", "ssl" or "pki").
 */
public class HostConnectionInfo implements Serializable
{
    /**
     * The connection method is "normal", a plain socket.
     */
    public HostConnectionInfo(String host, int port, int webPort)
    {
        this(host, port, webPort, "normal");
    }

    public HostConnectionInfo(String host, int port, int webPort, String connectionMethod)
    {
        if (host == null)
            throw new NullPointerException("host");
        _host = host;
        _port = port;
        _webPort = webPort;
        // A null method means "normal", so isSecure never meets a null.
        _connectionMethod = (connectionMethod == null ? "normal" : connectionMethod);
    }

    public String getHost() { return _host; }
    public int getPort() { return _port; }
    public int getWebPort() { return _webPort; }
    public String getConnectionMethod() { return _connectionMethod; }

    /** True when the connection uses SSL (plain or PKI). */
    public boolean isSecure()
    {
        // These are case-sensitive substring tests. Any method containing "ssl" or "pki" counts as
        // secure; "SSL" does not.
        return _connectionMethod.indexOf("ssl") >= 0 || _connectionMethod.indexOf("pki") >= 0;
    }

    public String toString()
    {
        return _host + ":" + _port + " (" + _connectionMethod + ")";
    }

    private String _host;
    private int _port;
    private int _webPort;
    private String _connectionMethod;
    static final private long serialVersionUID = 1L;
}
