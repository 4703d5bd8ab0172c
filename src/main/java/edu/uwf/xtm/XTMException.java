package edu.uwf.xtm;

/**
 * Thrown when an XTM (XML Topic Maps) document can't be read or built.
 */
public class XTMException extends Exception
{
    public XTMException(String message)
    {
        super(message);
    }

    public XTMException(Throwable cause)
    {
        super(cause == null ? null : cause.toString(), cause);
    }

    static final private long serialVersionUID = 1L;
}
