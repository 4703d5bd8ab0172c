package core.event;

/**
 * Sent when a window has been closed (destroyed).
 */
public class WndClosedEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndClosedEvt()
    {
        super();
    }
}
