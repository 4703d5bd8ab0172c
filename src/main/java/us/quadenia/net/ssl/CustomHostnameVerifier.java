package us.quadenia.net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts an SSL connection when the host name matches the server's
 * certificate (the default check), or when the host was named by its
 * address and the session's peer is that address.
 */
public class CustomHostnameVerifier implements HostnameVerifier
{
    public boolean verify(String hostname, SSLSession session)
    {
        if (_default.verify(hostname, session))
            return true;
        return hostname != null && session != null && hostname.equals(session.getPeerHost())
            && hostname.matches("[0-9.]+|[0-9a-fA-F:]+");
    }

    private HostnameVerifier _default = HttpsURLConnection.getDefaultHostnameVerifier();
}
