package core.exception;

/**
 * Thrown when a menu item path names no menu item of the container.
 */
public class InvalidMenuItemXcp extends Exception
{
    public InvalidMenuItemXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public InvalidMenuItemXcp(String msg)
    {
        super(msg);
    }
}
