package core.event;

/**
 * Sent when a menu item is selected (armed) without being chosen.
 */
public class MenuItemSelectedEvt extends MenuItemEvt
{
    public MenuItemSelectedEvt()
    {
        super();
    }

    /**
     * @param menuSpec      The path of the menu item, e.g. "File/NewMap".
     * @param menuContainer The CoreWnd or CorePopup holding the item (or null).
     */
    public MenuItemSelectedEvt(String menuSpec, Object menuContainer)
    {
        // The container must be a CoreMenuContainer or null, because MenuItemEvt casts it.
        super(menuSpec, menuContainer);
    }
}
