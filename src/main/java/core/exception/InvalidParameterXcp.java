package core.exception;

/**
 * Thrown when a parameter passed to the core is not valid (null or of the wrong kind).
 */
public class InvalidParameterXcp extends Exception
{
    public InvalidParameterXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public InvalidParameterXcp(String msg)
    {
        super(msg);
    }
}
