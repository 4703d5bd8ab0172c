package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/**
 * Base class of the window events the Core sends to the modules registered for a window type
 * (Core.registerForWndEvt) or for all windows (Core.registerForAllWndEvts).
 */
public class WndEvt extends BaseEvt
{
    /**
     * _coreWnd starts null. It is a public field assigned after construction.
     */
    public WndEvt()
    {
        super();
    }

    /** The window the event is about. */
    public CoreWnd _coreWnd = null;
}
