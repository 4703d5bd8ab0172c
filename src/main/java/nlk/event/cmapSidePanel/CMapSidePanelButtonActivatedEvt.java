package nlk.event.cmapSidePanel;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;

//=============================================================================
/** Tells the modules that a button was activated in the side panel of a map window.
 */

public class CMapSidePanelButtonActivatedEvt extends CMapSidePanelEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CMapSidePanelButtonActivatedEvt()
    {
        // No button is set this way, so _cmapSidePanelButton, and what the getter returns, stays
        // null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CMapSidePanelButtonActivatedEvt(Module from)
    {
        // Leaves the window, panel and button unset; only the sender is recorded.
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param ownerCMapWnd The map window that owns the side panel.
     *  @param cmapSidePanel The side panel.
     *  @param cmapSidePanelButton The button.
     */
    public CMapSidePanelButtonActivatedEvt
    (
        Module from,
        CMapWnd ownerCMapWnd,
        CMapSidePanel cmapSidePanel,
        CMapSidePanelButton cmapSidePanelButton
    )
    {
        // The parent keeps the window and panel; only the button is stored here.
        super(from, ownerCMapWnd, cmapSidePanel);
        _cmapSidePanelButton = cmapSidePanelButton;
    }

    //=========================================================================

    /** Returns the button activated. */
    public CMapSidePanelButton getActivatedCMapSidePanelButton()
    {
        // Returns the public field, so a later assignment to it changes what this returns.
        return _cmapSidePanelButton;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The button. */
    public CMapSidePanelButton _cmapSidePanelButton;
}
