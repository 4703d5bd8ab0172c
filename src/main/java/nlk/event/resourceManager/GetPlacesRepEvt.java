package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

//=============================================================================
/** Reply to a GetPlacesEvt.
 */

public class GetPlacesRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetPlacesRepEvt()
    {
        // Passes a null sender; _places stays null while _exceptions still gets its empty Vector
        // from the initializer.
        super(null);
    }

    //=========================================================================

    /** Creates the reply when every place answered.
     *  @param from The sender of the event.
     *  @param places Information of the places that answered.
     */
    public GetPlacesRepEvt(Module from, Vector places)
    {
        // _exceptions keeps the empty Vector from its initializer, so receivers can iterate it
        // without a null check.
        super(from);
        _places = places;
    }

    //=========================================================================

    /** Creates the reply with the places that could not be reached.
     *  @param from The sender of the event.
     *  @param places Information of the places that answered.
     *  @param exceptions Information of the places that could not be reached; empty when all answered.
     */
    public GetPlacesRepEvt(Module from, Vector places, Vector exceptions)
    {
        super(from);
        _places = places;
        // This replaces the initializer's empty Vector with the argument. Passing null leaves
        // _exceptions null, unlike the two-argument form.
        _exceptions = exceptions;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the places that answered. */
    public Vector _places;

    /** Information of the places that could not be reached; empty when all answered. */
    public Vector _exceptions = new Vector();
}
