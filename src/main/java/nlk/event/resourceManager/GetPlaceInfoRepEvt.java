package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.PlaceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetPlaceInfoEvt.
 */

public class GetPlaceInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetPlaceInfoRepEvt()
    {
        // Passes a null sender; both _placeInfo and _xcp stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param placeInfo Information of the place.
     */
    public GetPlaceInfoRepEvt(Module from, PlaceInfo placeInfo)
    {
        super(from);
        // _xcp stays null, which marks this reply as a success.
        _placeInfo = placeInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param xcp The error met while serving the request, or null on success.
     */
    public GetPlaceInfoRepEvt(Module from, ResioXcp xcp)
    {
        // The error field is named _xcp here, not _exception as in the sibling replies.
        super(from);
        // _placeInfo stays null when the error constructor is used.
        _xcp = xcp;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the place. */
    public PlaceInfo _placeInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _xcp;
}
