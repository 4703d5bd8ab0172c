package edu.uwf.net.proxy;

/**
 * Thrown when the proxy settings can't be applied or detected.
 */
public class ProxyManagerException extends Exception
{
    /**
     * The message tells why, e.g. "The system tells no proxy."
     */
    public ProxyManagerException(String message)
    {
        super(message);
    }

    static final private long serialVersionUID = 1L;
}
