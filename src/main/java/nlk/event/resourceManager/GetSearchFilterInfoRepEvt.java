package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.acl.directory.SearchFilterInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetSearchFilterInfoEvt.
 */

public class GetSearchFilterInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetSearchFilterInfoRepEvt()
    {
        // Sets no sender, and both fields start as null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetSearchFilterInfoRepEvt(Module from)
    {
        // Leaves both _searchFilterInfo and _exception null. A null _exception reads as success
        // here even though no result is carried.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param searchFilterInfo None
     */
    public GetSearchFilterInfoRepEvt(Module from, SearchFilterInfo searchFilterInfo)
    {
        // Sets only the result and leaves _exception null. Another constructor takes ResioXcp in
        // the same position, so a bare null second argument needs a cast to pick one.
        super(from);
        _searchFilterInfo = searchFilterInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetSearchFilterInfoRepEvt(Module from, ResioXcp exception)
    {
        // Sets only the error and leaves _searchFilterInfo null, so a receiver should test
        // _exception before reading the result.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** None */
    public SearchFilterInfo _searchFilterInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
