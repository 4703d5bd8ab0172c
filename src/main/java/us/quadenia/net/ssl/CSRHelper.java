package us.quadenia.net.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.PKCS7SignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Gets certificates for the user: downloads CA certificates, makes a key
 * pair and a certificate signing request (PKCS#10), and submits the request
 * to a certification authority's web server, which answers with the signed
 * certificate chain (PKCS#7).
 */
public class CSRHelper
{
    /** The answer of a web server was not what was expected; its message is the answer. */
    public static class InvalidResponseException extends Exception
    {
        public InvalidResponseException(String response)
        {
            super(response);
        }

        static final private long serialVersionUID = 1L;
    }

    static {
        // Registered once per JVM. generateCSR asks for the provider named "BC".
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    /** The bytes found at the URL (CA certificates). */
    public static byte[] downloadCertificates(String url) throws IOException, InvalidResponseException
    {
        URLConnection c = new URL(url).openConnection();
        byte[] b = readAll(c.getInputStream());
        String type = c.getContentType();
        // An HTML answer is taken as an error page and its text becomes the message. ISO-8859-1
        // maps every byte to a character, so decoding cannot fail.
        if (type != null && type.toLowerCase().startsWith("text/html"))
            throw new InvalidResponseException(new String(b, "ISO-8859-1"));
        return b;
    }

    /** A new 2048-bit RSA key pair. */
    public static KeyPair generateKeyPair()
    {
        try {
            // Every Java platform must provide RSA key pair generation, so the catch is not
            // expected to run.
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** A certificate signing request for the subject (an X.500 name) and the key pair. */
    public static PKCS10CertificationRequest generateCSR(String subject, KeyPair keyPair)
    {
        try {
            // No request attributes. A bad subject name or a missing provider becomes an
            // IllegalArgumentException.
            return new PKCS10CertificationRequest("SHA1withRSA", new X500Principal(subject),
                                                  keyPair.getPublic(), null, keyPair.getPrivate(), "BC");
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot make the request: " + e);
        }
    }

    /**
     * Posts the request (DER) to the URL, with the URL parameters given
     * ("a=b&c=d"), and returns the signed certificate chain of the answer.
     */
    public static PKCS7SignedData submitCSR(PKCS10CertificationRequest csr, URL url, String urlParams)
        throws IOException, InvalidResponseException
    {
        URL target = (urlParams == null || urlParams.length() == 0) ? url
            : new URL(url.toString() + (url.getQuery() == null ? "?" : "&") + urlParams);
        HttpURLConnection c = (HttpURLConnection)target.openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/pkcs10");
        OutputStream os = c.getOutputStream();
        os.write(csr.getEncoded());
        // The body must be complete before the answer is read.
        os.close();
        byte[] answer = readAll(c.getInputStream());
        try {
            return new PKCS7SignedData(answer);
        } catch (Exception e) {
            // An answer that isn't a PKCS#7 chain is returned as the exception's text.
            throw new InvalidResponseException(new String(answer, "ISO-8859-1"));
        }
    }

    private static byte[] readAll(InputStream is) throws IOException
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0)
                baos.write(buf, 0, n);
            return baos.toByteArray();
        } finally {
            // The stream is closed even when reading fails.
            is.close();
        }
    }
}
