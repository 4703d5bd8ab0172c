package core.event;

/**
 * Sent when a popup menu is closed.
 */
public class PopupClosingEvt extends PopupEvt
{
    /**
     * _corePopup stays null until it is assigned after construction.
     */
    public PopupClosingEvt()
    {
        super();
    }
}
