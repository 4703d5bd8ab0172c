package core.event;

/**
 * Sent when a window is shown.
 */
public class WndShownEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndShownEvt()
    {
        super();
    }
}
