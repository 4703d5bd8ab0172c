package core.event;

/**
 * Sent before a popup menu is shown; handlers may vote on its items.
 */
public class PopupOpeningEvt extends PopupEvt
{
    /**
     * _corePopup stays null until it is assigned after construction.
     */
    public PopupOpeningEvt()
    {
        super();
    }
}
