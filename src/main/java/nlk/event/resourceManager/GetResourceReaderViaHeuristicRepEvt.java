package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetResourceReaderViaHeuristicEvt.
 */

public class GetResourceReaderViaHeuristicRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceReaderViaHeuristicRepEvt()
    {
        // No sender is given; _resLocation starts at 0, the same value as a resource found by id.
        super(null);
    }

    //=========================================================================

    /** Creates the reply carrying the reader found.
     *  @param from The sender of the event.
     *  @param resourceReader Reader of the resource.
     *  @param resLocation Which search found the resource: 0 by id, 1 relative to the map, 2 and 3 by name.
     */
    public GetResourceReaderViaHeuristicRepEvt
    (
        Module from,
        ResourceReader resourceReader,
        int resLocation
    )
    {
        // resLocation is stored unchecked; the documented values run from 0 to 3.
        super(from);
        _resourceReader = resourceReader;
        _resLocation = resLocation;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetResourceReaderViaHeuristicRepEvt(Module from, ResioXcp exception)
    {
        // _resLocation stays 0, which also means found by id, so check _exception before trusting
        // it.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Reader of the resource. */
    public ResourceReader _resourceReader;

    /** Which search found the resource: 0 by id, 1 relative to the map, 2 and 3 by name. */
    public int _resLocation;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
