package core.event;

/**
 * Sent when a window is shown for the first time.
 */
public class WndOpenedEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndOpenedEvt()
    {
        super();
    }
}
