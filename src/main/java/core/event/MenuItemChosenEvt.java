package core.event;

/**
 * Sent to the handlers registered for a menu item when the user chooses it.
 */
public class MenuItemChosenEvt extends MenuItemEvt
{
    /**
     * The no-argument form leaves menuSpec and menuContainer null until they are assigned.
     */
    public MenuItemChosenEvt()
    {
        super();
    }

    /**
     * @param menuSpec      The path of the menu item, e.g. "File/NewMap".
     * @param menuContainer The CoreWnd or CorePopup holding the item (or null).
     */
    public MenuItemChosenEvt(String menuSpec, Object menuContainer)
    {
        super(menuSpec, menuContainer);
    }
}
