package core.exception;

/**
 * Thrown when a window is not one of the core's window instances.
 */
public class InvalidWndXcp extends Exception
{
    public InvalidWndXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public InvalidWndXcp(String msg)
    {
        super(msg);
    }
}
