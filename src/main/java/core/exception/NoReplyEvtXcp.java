package core.exception;

/**
 * Thrown by the EventSynchronizer when the expected reply events did not arrive in time.
 */
public class NoReplyEvtXcp extends Exception
{
    public NoReplyEvtXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public NoReplyEvtXcp(String msg)
    {
        super(msg);
    }
}
