package core.event;

/**
 * Sent when the user asks to close a window.
 */
public class WndClosingEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndClosingEvt()
    {
        super();
    }
}
