package nlk.event.autolayout;

import core.base.Module;

import nlk.base.GraphicalConceptMap;
import nlk.event.cmap.CMapChangedEvt;
import nlk.util.CMapComponent;

//=============================================================================
/** Graphical concept map layout event used in negotiating the posting of
 *  a graphical concept map for layout.
 */

public class AutolayoutReqReplyEvt extends CMapChangedEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization.
     */
    public AutolayoutReqReplyEvt ()
    {
        // Used only for deserialization. The "from" is null and both map fields stay unset until
        // they are filled in.
        super(null);
    }

    //=========================================================================

    /** Constructor passing in the module "from" via super, and
     *  the "CMapComponent".
     *  @param from     The "from" of this event.
     *  @param cmapComp The details of the event concerning
     *                  a specific shared component map.
     */
    public AutolayoutReqReplyEvt (Module from,
                                  CMapComponent cmapComp)
    {
        super(from);

        // _cmapComp is not declared here, so it is inherited.
        _cmapComp = cmapComp;

        // get the GCMap from the cmapComp:
        _gcmap = (cmapComp == null)?null:cmapComp.getGraphicalConceptMapRef();
    }

    //=========================================================================

    /** Constructor taking in an actual GCMap and a "from".
     *  @param from     The "from" of this event.
     *  @param gcmap    The graphical concept map.
     */
    public AutolayoutReqReplyEvt (Module from,
                                  GraphicalConceptMap gcmap)
    {
        super(from);

        // _cmapComp is left as it was, so getCMapComp() returns whatever the superclass holds.
        _gcmap = gcmap;
    }

    //=========================================================================

    /** Getter for the GraphicalConceptMap.
     */
    public GraphicalConceptMap getGraphicalCMap ()
    {
        return _gcmap;
    }

    //=========================================================================

    /** Getter for the CMapComponent.
     */
    public CMapComponent getCMapComp ()
    {
        return _cmapComp;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The graphical concept map layout that this event is concerned with:
     */
    protected GraphicalConceptMap _gcmap = null;
}
