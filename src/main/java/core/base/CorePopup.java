package core.base;

import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;

//=============================================================================
/**
 * A popup menu of a registered popup type, made by Core.createPopup for a component of a window
 * (and view). The modules registered for its PopupOpeningEvt vote on the enabling of its items
 * before it is built; its chosen menu items go to the handlers registered for the popup type.
 */
public class CorePopup implements CoreMenuContainer, Core.MenuStateHolder
{
    /**
     * @param core       The Core.
     * @param wnd        The window the popup is for.
     * @param view       The view the popup is for (may be null).
     * @param popupType  The registered popup type.
     * @param popupComp  The component the popup is for.
     */
    public CorePopup(Core core, CoreWnd wnd, CoreView view, String popupType, Component popupComp)
    {
        _core = core;
        _wnd = wnd;
        _view = view;
        _popupType = popupType;
        _popupComp = popupComp;
    }

    public String getContainerType()
    {
        return _popupType;
    }

    public Core getCoreRef()
    {
        return _core;
    }

    /** The window the popup is for. */
    public CoreWnd getComponentsWindow()
    {
        return _wnd;
    }

    /** The view the popup is for. */
    public CoreView getComponentsView()
    {
        return _view;
    }

    /** The component the popup is for. */
    public Component getPopupComponent()
    {
        return _popupComp;
    }

    /** The menu built for this popup (null before it is built). */
    public JPopupMenu getPopupMenu()
    {
        return _menu;
    }

    void setPopupMenu(JPopupMenu menu)
    {
        _menu = menu;
    }

    public boolean isMenuItemEnabled(String path)
    {
        // Without a Core there are no voters, so every item counts as enabled.
        Hashtable voters = (_core == null) ? new Hashtable() : _core.votersFor(this, path);
        // The item is enabled only if every registered voter says true. An empty voter table means
        // enabled.
        for (Enumeration e = voters.keys(); e.hasMoreElements(); ) {
            Object module = e.nextElement();
            Hashtable h = (Hashtable)_votesByPath.get(path);
            // A module's own vote in this popup overrides the default stored in the voter table.
            Boolean vote = (h == null) ? null : (Boolean)h.get(module);
            if (vote == null)
                vote = (Boolean)voters.get(module);
            if (!vote.booleanValue())
                return false;
        }
        return true;
    }

    public boolean getState(String path)
    {
        return Core.menuItemState(_core, this, _states, path);
    }

    public void setState(String path, boolean state)
    {
        Core.putMenuItemState(_core, this, _states, path, state);
    }

    public void setMenuItemEnableVote(Module module, String path, boolean enable)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        Hashtable h = (Hashtable)_votesByPath.get(path);
        if (h == null) {
            // The vote table of a path is created on the first vote for that path.
            h = new Hashtable();
            _votesByPath.put(path, h);
        }
        // Unlike CoreWnd, nothing is refreshed here. The vote only counts the next time
        // isMenuItemEnabled is asked.
        h.put(module, Boolean.valueOf(enable));
    }

    public boolean getMenuItemEnableVote(Module module, String path)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        Hashtable h = (Hashtable)_votesByPath.get(path);
        Boolean vote = (h == null) ? null : (Boolean)h.get(module);
        if (vote == null)
            vote = (Boolean)_core.votersFor(this, path).get(module);
        // A module that is not a registered voter reads as voting true.
        return (vote == null) || vote.booleanValue();
    }

    public void setMenuItemState(Module module, String path, boolean state)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        setState(path, state);
    }

    public boolean getMenuItemState(Module module, String path)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        return getState(path);
    }

    private void checkMenuItem(Module module, String path) throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        if (module == null)
            throw new InvalidModuleXcp("null module");
        // A missing Core or a null path is reported the same way as an unknown item.
        if (_core == null || path == null || !_core.hasMenuEntry(this, path))
            throw new InvalidMenuItemXcp("no menu item " + path + " in popup " + _popupType);
    }

    protected Core _core;
    protected CoreWnd _wnd;
    protected CoreView _view;
    protected String _popupType;
    protected Component _popupComp;
    private JPopupMenu _menu = null;
    private final Hashtable _votesByPath = new Hashtable();
    private final Hashtable _states = new Hashtable();
}
