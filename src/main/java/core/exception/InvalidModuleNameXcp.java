package core.exception;

/**
 * Thrown when no loaded module has the given name.
 */
public class InvalidModuleNameXcp extends Exception
{
    public InvalidModuleNameXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public InvalidModuleNameXcp(String msg)
    {
        super(msg);
    }
}
