package core.exception;

/**
 * Thrown when a window type is not registered with the core.
 */
public class InvalidWndTypeXcp extends Exception
{
    public InvalidWndTypeXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public InvalidWndTypeXcp(String msg)
    {
        super(msg);
    }
}
