package core.exception;

/**
 * Thrown when an image cannot be found on the class path.
 */
public class ImageNotFoundXcp extends Exception
{
    public ImageNotFoundXcp()
    {
        super();
    }

    /**
     * msg is what getMessage returns. No cause is attached here.
     */
    public ImageNotFoundXcp(String msg)
    {
        super(msg);
    }
}
