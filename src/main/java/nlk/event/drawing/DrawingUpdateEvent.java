package nlk.event.drawing;

import core.base.Module;
import core.event.ModuleEvt;

import javax.swing.ImageIcon;

import nlk.util.CMapComponent;

//=============================================================================
/** Tells the modules that the free-hand drawing over a map changed.
 */

public class DrawingUpdateEvent extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public DrawingUpdateEvent()
    {
        // Passes no sender; the drawing and map component also stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event for the drawing over the map in cmapComp.
     *  @param from The sender of the event.
     *  @param image The drawing.
     *  @param cmapComp The map component concerned.
     */
    public DrawingUpdateEvent(Module from, ImageIcon image, CMapComponent cmapComp)
    {
        // This is the only constructor that fills the drawing and the map.
        super(from);
        // Keeps the reference, so later changes to the icon are seen by every handler.
        _image = image;
        _cmapComp = cmapComp;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The drawing. */
    public ImageIcon _image;

    /** The map component concerned. */
    public CMapComponent _cmapComp;
}
