package core.event;

/**
 * Sent when the title of a window changed.
 */
public class WndTitleChangedEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndTitleChangedEvt()
    {
        super();
    }
}
