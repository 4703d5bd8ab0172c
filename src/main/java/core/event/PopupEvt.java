package core.event;

import core.base.BaseEvt;
import core.base.CorePopup;

/**
 * Base class of the popup events the Core sends to the modules registered for a popup type
 * (Core.registerForPopupEvt).
 */
public class PopupEvt extends BaseEvt
{
    /**
     * _corePopup starts null. It is a public field assigned after construction.
     */
    public PopupEvt()
    {
        super();
    }

    /** The popup the event is about. */
    public CorePopup _corePopup = null;
}
