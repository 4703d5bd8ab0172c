package edu.uwf.net.proxy;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections through the proxy the ProxyManager chooses for them.
 */
public class URLProxyConn
{
    public static URLConnection openConnection(URL url) throws IOException
    {
        ProxyManager pm = ProxyManager.getInstance();
        // Before ProxyManager.init there is no manager, and the default ProxySelector decides the
        // proxy.
        if (pm == null)
            return url.openConnection();
        return url.openConnection(pm.selectProxy(url));
    }
}
