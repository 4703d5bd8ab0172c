package core.exception;

import java.util.Vector;

/**
 * Thrown by the core after an event was delivered to all its handlers, when one or more of the
 * handlers threw. getXcps() holds the exceptions the handlers threw, in delivery order.
 */
public class EvtHandlersFailedXcp extends Exception
{
    public EvtHandlersFailedXcp()
    {
        super();
    }

    public EvtHandlersFailedXcp(String msg, Vector xcps)
    {
        super(msg);
        // A null vector keeps the empty default, so getXcps then returns an empty Vector, not
        // null.
        if (xcps != null)
            _xcps = xcps;
        // The first handler exception becomes the cause, so this exception's stack trace shows it.
        if (_xcps.size() > 0)
            initCause((Throwable)_xcps.elementAt(0));
    }

    /** The exceptions thrown by the handlers (a Vector of Throwable). */
    public Vector getXcps()
    {
        return _xcps;
    }

    protected Vector _xcps = new Vector();
}
