package nlk.event.autolayout;

import core.base.Module;

import edu.uwf.ds.graph.AutolayoutParameters;
import nlk.base.GraphicalConceptMap;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;

//=============================================================================
/** Asks the autolayout module to lay out a graphical concept map with the given parameters; the
 *  reply is an AutolayoutReqReplyEvt.
 */

public class AutolayoutReqEvt extends CMapEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AutolayoutReqEvt()
    {
        // Needed to deserialize the event and to register handlers; the event then has no sender
        // and no map.
        super(null);
    }

    //=========================================================================

    /** Creates the request for the map shown in cmapComp.
     *  @param from The sender of the event.
     *  @param cmapComp The map component concerned.
     *  @param autolayoutParameters The parameters of this layout; null for the current ones.
     */
    public AutolayoutReqEvt
    (
        Module from,
        CMapComponent cmapComp,
        AutolayoutParameters autolayoutParameters
    )
    {
        super(from);
        _cmapComp = cmapComp;
        // The map is taken once, when the event is built. A map the component returns later is not
        // seen by this event, and a null component gives a null map.
        _gcmap = (cmapComp == null) ? null : cmapComp.getGraphicalConceptMapRef();
        _autolayoutParameters = autolayoutParameters;
    }

    //=========================================================================

    /** Returns the parameters of this layout. */
    public AutolayoutParameters getAutolayoutParameters()
    {
        // @return null when the current layout parameters are to be used.
        return _autolayoutParameters;
    }

    //=========================================================================

    /** Returns the map component, or null. */
    public CMapComponent getCMapComp()
    {
        return _cmapComp;
    }

    //=========================================================================

    /** Returns the graphical concept map to lay out. */
    public GraphicalConceptMap getGraphicalCMap()
    {
        return _gcmap;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The graphical concept map to lay out. */
    public GraphicalConceptMap _gcmap;

    /** The parameters of this layout; null for the current ones. */
    public AutolayoutParameters _autolayoutParameters;
}
