package core.exception;

/**
 * Thrown when a window of a registered type could not be created.
 */
public class WndCreationXcp extends Exception
{
    public WndCreationXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public WndCreationXcp(String msg)
    {
        super(msg);
    }
}
