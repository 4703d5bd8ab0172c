// Stand-in for org.bouncycastle.jce.PKCS7SignedData, which the Bouncy Castle
// release in the build (bcprov-jdk16 1.46) no longer has: it reads the
// certificates of a PKCS#7 (DER) structure with the platform's X.509
// CertificateFactory. Only what the program uses is here.
package org.bouncycastle.jce;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;

public class PKCS7SignedData
{
    public PKCS7SignedData(byte[] in) throws CertificateException
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        CertPath path = cf.generateCertPath(new ByteArrayInputStream(in), "PKCS7");
        List l = path.getCertificates();
        _certs = (Certificate[])l.toArray(new Certificate[l.size()]);
    }

    /** The certificates carried, in the order of the structure. */
    public Certificate[] getCertificates()
    {
        return _certs.clone();
    }

    private Certificate[] _certs;
}
