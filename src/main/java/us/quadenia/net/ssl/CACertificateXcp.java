package us.quadenia.net.ssl;

import java.security.GeneralSecurityException;

/**
 * Thrown when the CA certificates can't be read or are not valid; the
 * original error is its cause.
 */
public class CACertificateXcp extends GeneralSecurityException
{
    public CACertificateXcp()
    {
        super("The CA certificates are not valid.");
    }

    public CACertificateXcp(String message)
    {
        super(message);
    }

    static final private long serialVersionUID = 1L;
}
