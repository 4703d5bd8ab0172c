package core.event;

/**
 * Sent after a window was created by Core.createWnd (before it is shown).
 */
public class WndCreatedEvt extends WndEvt
{
    /**
     * _coreWnd stays null until it is assigned after construction.
     */
    public WndCreatedEvt()
    {
        super();
    }
}
