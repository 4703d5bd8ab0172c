package core.base;

import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

/**
 * Something holding menu items built by the Core: a window (CoreWnd) or a popup (CorePopup).
 * Menu item events carry their container (MenuItemEvt.menuContainer).
 */
public interface CoreMenuContainer
{
    /** The window or popup type of the container, e.g. "CMapWnd". */
    public String getContainerType();

    /** The Core the container belongs to. */
    public Core getCoreRef();

    /**
     * Sets the vote of module on the enabling of the menu item at path. The item is enabled when
     * every module registered for voting on it votes true.
     */
    public void setMenuItemEnableVote(Module module, String path, boolean enable)
        throws InvalidModuleXcp, InvalidMenuItemXcp;

    /** Returns the vote of module on the enabling of the menu item at path. */
    public boolean getMenuItemEnableVote(Module module, String path)
        throws InvalidModuleXcp, InvalidMenuItemXcp;

    /** Sets the selection state of a check box or radio button menu item. */
    public void setMenuItemState(Module module, String path, boolean state)
        throws InvalidModuleXcp, InvalidMenuItemXcp;

    /** Returns the selection state of a check box or radio button menu item. */
    public boolean getMenuItemState(Module module, String path)
        throws InvalidModuleXcp, InvalidMenuItemXcp;
}
