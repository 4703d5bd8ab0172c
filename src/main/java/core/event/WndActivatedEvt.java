package core.event;

/**
 * Sent when a window becomes the active window.
 */
public class WndActivatedEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndActivatedEvt()
    {
        super();
    }
}
