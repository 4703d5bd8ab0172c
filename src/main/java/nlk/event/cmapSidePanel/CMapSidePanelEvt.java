package nlk.event.cmapSidePanel;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;

//=============================================================================
/** Base of the events about the side panel of a map window: the window and its side panel.
 */

public class CMapSidePanelEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CMapSidePanelEvt()
    {
        // Resolves to the one-argument constructor, so the sender, window and panel are all null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CMapSidePanelEvt(Module from)
    {
        // The window and panel stay null; subclasses may set the protected fields directly.
        super(from);
    }

    //=========================================================================

    /** Creates the event for the side panel of a map window.
     *  @param from The sender of the event.
     *  @param ownerCMapWnd The map window that owns the side panel.
     *  @param cmapSidePanel The side panel.
     */
    public CMapSidePanelEvt(Module from, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel)
    {
        // This is the only constructor that sets the window and panel; the other two leave them
        // null.
        super(from);
        _ownerCMapWnd = ownerCMapWnd;
        _cmapSidePanel = cmapSidePanel;
    }

    //=========================================================================

    /** Returns the map window that owns the side panel. */
    public CMapWnd getOwnerCMapWnd()
    {
        // May return null when the event was built without a window.
        return _ownerCMapWnd;
    }

    //=========================================================================

    /** Returns the side panel. */
    public CMapSidePanel getCMapSidePanel()
    {
        // May return null when the event was built without a panel.
        return _cmapSidePanel;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The map window that owns the side panel. */
    protected CMapWnd _ownerCMapWnd;

    /** The side panel. */
    protected CMapSidePanel _cmapSidePanel;
}
