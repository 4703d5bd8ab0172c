package us.quadenia.net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts an SSL connection when the host name matches the server's
 * certificate (the default check). A host named by its address must
 * also be named by the certificate.
 */
public class CustomHostnameVerifier implements HostnameVerifier
{
    public boolean verify(String hostname, SSLSession session)
    {
        // Gives the default verifier's answer.
        if (_default.verify(hostname, session))
            return true;
        return false;
    }

    /**
     * Taken at construction, so a later change to the default verifier doesn't affect this
     * instance.
     */
    private HostnameVerifier _default = HttpsURLConnection.getDefaultHostnameVerifier();
}
