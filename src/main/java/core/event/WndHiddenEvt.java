package core.event;

/**
 * Sent when a window is hidden.
 */
public class WndHiddenEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndHiddenEvt()
    {
        super();
    }
}
