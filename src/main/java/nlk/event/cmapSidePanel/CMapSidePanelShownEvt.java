package nlk.event.cmapSidePanel;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;

//=============================================================================
/** Tells the modules that the side panel of a map window was shown.
 */

public class CMapSidePanelShownEvt extends CMapSidePanelEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CMapSidePanelShownEvt()
    {
        // Passes no sender; the window and panel also stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CMapSidePanelShownEvt(Module from)
    {
        // Only the sender is set; a handler gets null from both getters.
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param ownerCMapWnd The map window that owns the side panel.
     *  @param cmapSidePanel The side panel.
     */
    public CMapSidePanelShownEvt(Module from, CMapWnd ownerCMapWnd, CMapSidePanel cmapSidePanel)
    {
        // Everything is kept by the base event; this event adds no data of its own.
        super(from, ownerCMapWnd, cmapSidePanel);
    }
}
