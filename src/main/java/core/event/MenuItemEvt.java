package core.event;

import core.base.BaseEvt;
import core.base.CoreMenuContainer;

/**
 * Base class of the menu item events: which menu item (menuSpec, its path such as "File/NewMap")
 * of which container (a CoreWnd, or a CorePopup, or null for an application menu item).
 */
public class MenuItemEvt extends BaseEvt
{
    /**
     * Leaves menuSpec and menuContainer null.
     */
    public MenuItemEvt()
    {
        super();
    }

    /**
     * @param menuSpec      The path of the menu item, e.g. "File/NewMap".
     * @param menuContainer The CoreWnd or CorePopup holding the item (or null).
     */
    public MenuItemEvt(String menuSpec, Object menuContainer)
    {
        super();
        this.menuSpec = menuSpec;
        // The cast throws ClassCastException when menuContainer is not a CoreMenuContainer. A null
        // passes through unchanged.
        this.menuContainer = (CoreMenuContainer)menuContainer;
    }

    /** The window or popup whose menu item the event is about. */
    public CoreMenuContainer menuContainer = null;

    /** The path of the menu item, e.g. "File/NewMap". */
    public String menuSpec = null;
}
