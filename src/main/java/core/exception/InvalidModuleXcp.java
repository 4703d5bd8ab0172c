package core.exception;

/**
 * Thrown when a module is not loaded in the core (or is null).
 */
public class InvalidModuleXcp extends Exception
{
    public InvalidModuleXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public InvalidModuleXcp(String msg)
    {
        super(msg);
    }
}
